/*
 * Logs connection-state updates and stream errors under one tag, choosing the behaviour by kind.
 * Kind 0 logs the state's class name at debug level and kind 1 logs a state-stream error. Kinds 2
 * and 3 and any other value log an error and also report it to Sentry. The companion holds shared
 * instances for kinds 0 to 3.
 */
package app.websocket

import app.logging.LogHelper
import io.sentry.Sentry
import io.reactivex.rxjava3.functions.Consumer

private const val TAG = "ReconnectingWebsocketConnection"

class ConnectionStateLogger(
    private val kind: Int
) : Consumer<Any> {

    // The session is not used; this variant reports failed connection state updates.
    constructor(connection: WebsocketSession) : this(4)

    override fun accept(t: Any) {
        when (kind) {
            0 -> {
                // Each branch casts its argument, so a value of the wrong type throws
                // ClassCastException.
                val state = t as ConnectionState
                LogHelper.debug(TAG, state::class.java.simpleName)
            }
            1 -> {
                val error = t as Throwable
                LogHelper.logError(TAG, "Error in state stream: ", error)
            }
            2 -> {
                val error = t as Throwable
                LogHelper.logError(TAG, "Error in websocket messages stream: ", error)
                Sentry.captureException(error)
            }
            3 -> {
                val error = t as Throwable
                LogHelper.logError(TAG, "Error in websocket messages stream during reconnect: ", error)
                Sentry.captureException(error)
            }
            else -> {
                val error = t as Throwable
                LogHelper.logError(TAG, "Cannot handle web socket connection state update: ", error)
                Sentry.captureException(error)
            }
        }
    }

    companion object {
        val stateLogger = ConnectionStateLogger(0)
        val stateErrorLogger = ConnectionStateLogger(1)
        val messageErrorLogger = ConnectionStateLogger(2)
        val reconnectErrorLogger = ConnectionStateLogger(3)
    }
}
