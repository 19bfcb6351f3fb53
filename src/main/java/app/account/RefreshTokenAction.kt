package app.account

import app.logging.LogHelper
import io.sentry.Sentry
import retrofit2.HttpException
import java.net.HttpURLConnection

class RefreshTokenAction(private val session: AccountManager, private val refreshToken: String) {

    // Refreshes the access token unless a refresh is already running
    suspend fun run(scope: Any) {

        // `sessionActive` marks a refresh in progress. Both the success and failure paths reset
        // it, or later refreshes would never run.
        if (session.sessionActive)
            return
        // A refresh token is good for one exchange: one refresh at a time, and none with a token
        // already exchanged, or the service's 401 for it would sign out.
        synchronized(session) {
            if (session.sessionActive || refreshToken != session.refreshToken) return
            session.sessionActive = true
        }

        @Suppress("TooGenericExceptionCaught")
        try {
            // Call with refresh token.
            session.sessionActive = true
            val response = session.apiClient.refreshPolarisToken("Bearer $refreshToken")
            val accessToken = response.accessToken
            val newRefreshToken = response.refreshToken
            // The pending flag is cleared as soon as a response arrives, before the tokens are
            // checked.
            session.refreshPending = false

            LogHelper.debug(scope.javaClass.simpleName, "refresh token response received")
            // Set new tokens for subsequent calls
            if (accessToken.length > 0 && newRefreshToken.length > 0) {
                session.saveSession(accessToken, newRefreshToken)
                val mSessionState = session.sessionState
                mSessionState.emit(AuthEvent(session.accountInfo!!))
            } else {
                val message = "RefreshSynapseToken : got empty accessToken/refreshToken, so -> logout"
                LogHelper.error(scope.javaClass.simpleName, message, null)
                session.clearSession(false)
            }
            session.sessionActive = false
        } catch (e: Exception) {
            session.sessionActive = false
            // A 401 response ends the session
            if (e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                val message = "RefreshSynapseToken : got 401 errorCode, so -> logout"
                LogHelper.error(scope.javaClass.simpleName, message, e)
                session.clearSession(false)
            } else {
                // Any other failure keeps the session and is only logged and reported. Nothing
                // here retries.
                val message = "RefreshSynapseToken : unexpected exception"
                LogHelper.error(scope.javaClass.simpleName, message, e)
                Sentry.captureException(e)
            }
        }
    }
}
