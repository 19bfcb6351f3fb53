/*
 * Combines network availability and session state into one flag that is true only when the network
 * is unavailable and the session is a TimeoutState, SuspendedState or DisconnectedState.
 */
package app.progress

import io.reactivex.rxjava3.functions.BiFunction
import app.session3.DisconnectedState
import app.session3.SessionState
import app.session3.SuspendedState
import app.session3.TimeoutState

object OfflineStateCombiner : BiFunction<Any, Any, Boolean> {

    override fun apply(isNetworkAvailable: Any, sessionState: Any): Boolean =
        !(isNetworkAvailable as Boolean) && when (sessionState as SessionState) {
            is TimeoutState, is SuspendedState, is DisconnectedState -> true
            else -> false
        }
}
