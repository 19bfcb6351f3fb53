package app.session3

import kotlinx.coroutines.delay

/**
 * Waits [delay] milliseconds, then resumes the session of [owner].
 */
suspend fun delayedCloseCoroutine(delay: Long, owner: SessionManager)  {
    // If the coroutine is cancelled during this wait, resumeSession is never called.
    delay(delay)
    owner.resumeSession()
}
