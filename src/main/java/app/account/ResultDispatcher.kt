@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.account

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.ActionOnlyNavDirections
import app.computerlist.ViewClickHandler
import app.connection.SessionViewModel
import app.reactive.Reporter
import app.session3.CustomerActionType
import app.session3.FinishEvent
import app.session3.RemoteAccessGranted
import app.session3.SessionEvent
import app.session3.SessionType
import app.session3.StartEvent
import app.session3.StopEvent
import app.session3.TimedAccess
import app.websocket.BackendMessageListener
import app.websocket.ConnectionStateForwarder
import app.websocket.ConnectionStateLogger
import app.websocket.WebsocketSession
import com.rallaro.R
import com.rallaro.polaris.session.websocket.WebsocketConnection
import com.rallaro.utils.CommonUtils
import com.rallaro.utils.OperationListener
import com.rallaro.views.MyComputersFragment
import com.rallaro.views.SettingsBaseAccountFragment
import com.quamevio.viewer.JediScreen
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.rxjava3.internal.functions.Functions
import kotlinx.coroutines.CancellableContinuationImpl
import java.util.concurrent.atomic.AtomicInteger

/**
 * One adapter serving many callback interfaces. `kind` picks the behaviour where a method
 * branches, and each method casts `target` to the type it needs, so calling a method on an
 * instance built with a different target throws ClassCastException.
 */
class ResultDispatcher(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : Reporter<Any>,
    ViewClickHandler,
    OperationListener,
    OnCompleteListener<Any?> {

    constructor(v: ViewGroup) : this(v.overlay, 11) { }

    /**
     * Kind 18 gets no counter (target is null). Every other kind starts with an AtomicInteger at
     * 0.
     */
    constructor(kind: Int) : this(if (kind == 18) null else AtomicInteger(0), kind)


    /**
     * Only the first flag is kept, in slot 0 of the caller's array, which must have at least one
     * element. `z1` and `s` are ignored.
     */
    fun onResult(
        z: Boolean,
        z1: Boolean,
        s: String?
    ) {
        (target as Array<Boolean>)[0] = z
    }

    override fun onOperationDone(
        isForceLogout: Boolean,
        success: Boolean,
        errorMessage: String?
    ) {
        // A force-logout flips the biometrics setting, and the toast names the new state. If it
        // was enabled, the message says "disabled".
        val fragment = target as SettingsBaseAccountFragment

            if (isForceLogout) {
                val isEnabled = CommonUtils.isBiometricsEnabled()
                CommonUtils.setBiometricsEnabled(!isEnabled)
                fragment.updateBiometricsRow()
                var statusMessage = "Biometric Authentication ${if (isEnabled)"disabled"else "enabled"} successfully."
                Toast.makeText(
                    fragment.activity.applicationContext,
                    statusMessage, Toast.LENGTH_SHORT
                ).show()
            } else if (success){
                Toast.makeText(
                    fragment.activity.applicationContext,
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
    }

    /**
     * An exception takes priority over cancellation. A cancelled task with no exception goes to
     * cancel(null), and only a normal completion resumes with the task result.
     */
    override fun onComplete(task: Task<Any?>) {
        with (target as CancellableContinuationImpl<Any?>) {
            val exception = task.exception

                if (exception == null) {
                    if (task.isCanceled) {
                        cancel(null)
                    } else {
                        resumeWith(Result.success(task.result))
                    }
                } else {
                    resumeWith(Result.failure(exception))
                }
        }
    }

    override fun onViewClick(view: View) {
        MyComputersFragment.onlineHostItemOnClick(target as MyComputersFragment, view)
    }

    /**
     * Kind 0: a refresh asked for before the manager is ready waits in `refreshPending`. It runs
     * once readiness becomes true, and the flag is cleared first so it runs only once.
     */
    override fun accept(value: Any) {
        when (this.kind) {
            0 -> {
                val ready = value as Boolean
                with (target as AccountManager) {
                    this.ready = ready
                    if (ready && this.refreshPending) {
                        this.refreshPending = false
                        scheduleRefresh()
                    }
                }

            }
            // Kind 7 opens a fresh connection. Both streams are subscribed before connect() so the
            // listeners are in place when the connection starts.
            7 -> {
               (target as WebsocketSession).apply {
                    val connection = WebsocketConnection(uri, host)
                    websocketConnection = connection
                    timeoutTask = connection.observableMessages.subscribe(BackendMessageListener(this),
                        ConnectionStateLogger.reconnectErrorLogger,
                        Functions.EMPTY_ACTION)

                    reconnectTask = websocketConnection.observableEvents
                        .subscribe(ConnectionStateForwarder(this@apply, 9),
                        ConnectionStateLogger(this@apply),
                        Functions.EMPTY_ACTION)

                    websocketConnection.connect()
                    // Starting a new connection disposes any outstanding retry subscription.
                    // `retryCount` grows by one on each attempt.
                    retrySubscription?.let {
                        if (!it.isDisposed())
                            it.dispose()
                    }
                    retryCount++
                }
            }
            else -> {
                // All other kinds expect a SessionViewModel target and a SessionEvent value. Any
                // other value throws ClassCastException.
                val event = value as SessionEvent
                (target as SessionViewModel).let {
                    val sessionState = it.session
                    val action = it.navigation
                    if (event is RemoteAccessGranted) {
                        // Only RemoteControl customer actions navigate. Other action types are
                        // ignored.
                        when (event.remoteAccessType) {
                            CustomerActionType.RemoteControl ->
                                action.postValue(ActionOnlyNavDirections(R.id.action_global_rcFragment))
                            else -> {}
                        }
                    } else if (event is StartEvent) {
                        // A start event navigates only in unattended mode.
                        if (sessionState.sessionMode == SessionType.Unattended) {
                            action.postValue(ActionOnlyNavDirections(R.id.action_global_streamStartingFragment))
                        }
                    } else if (event is TimedAccess) {
                        it.onSessionConnected(event.deadline)
                    } else if (event is FinishEvent) {
                        // A finish passes null where TimedAccess passes its deadline.
                        it.onSessionConnected(null)
                    } else if (event !is StopEvent && event is TimedAccess) {
                        val agentMode = sessionState.sessionMode
                    }
                }
            }
        }
    }

    fun sendHint(
        percentage: Int,
        direction: Int,
        snappingOrientation: Int
    ) {
        with(target as JediScreen) {
            this.renderer.performHint(
                percentage, direction,
                snappingOrientation
            )
        }
    }

}
