/*
 * Starts a session for the view model from an id saved in its SavedStateHandle. The session is
 * reset before the type is checked. An unsupported type or a missing id therefore still leaves it
 * reset, with only an error logged.
 */
package app.connection

import app.logging.LogHelper
import app.session3.SessionPlatform
import app.session3.SessionType

suspend fun loadSession(viewModel: SessionViewModel, sessionType: SessionType, params: SessionPlatform?) {
    val savedStateHandle = viewModel.savedState
    val session = viewModel.session

    val sessionId = savedStateHandle.get<String>("key_session_id")
    val url = savedStateHandle.get<String>("key_url")
    session.reset()
    when (sessionType) {
        // The device list opens an unattended session by its id, as an existing one is joined.
        SessionType.EXISTING, SessionType.Unattended -> {
            // Null, empty or blank ids are logged as errors and no session is started.
            if (sessionId.isNullOrBlank()) {
                LogHelper.logError(
                    "Session",
                    "Missing required params for $sessionType: existingSessionId",
                    null
                )
            } else {
                session.startSession(sessionId)
            }
        }
        else -> {
            LogHelper.logError("Session", "Not supported session type = $sessionType", null)
        }
    }
}
