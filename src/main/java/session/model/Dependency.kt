/*
 * Pairs a session mutex with an optional, replaceable dependency subscriber.
 */
package session.model

import locking.SessionMutex
import subscribers.DependencySubscriber

data class Dependency(
        val mutex: SessionMutex,
        var subscriber: DependencySubscriber? = null,
)
