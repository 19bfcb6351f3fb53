/*
 * Routes callbacks from many unrelated sources through one object: every method casts the shared
 * target field to the one type it needs, so an instance only works with the methods that match
 * what it was built around, and any other call fails with a ClassCastException. kind is read only
 * by accept, where it chooses between updating an AccountManager's ready flag, opening a websocket
 * connection, and turning session events into navigation and connection updates. The other methods
 * are adapters over target: JSON encoding, Retrofit conversion into Optional, Task completion into
 * a coroutine continuation, toasts, clicks, renderer hints and draw-scope transforms.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.account

import android.view.View
import androidx.compose.ui.geometry.Size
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.encoders.DataEncoder
import io.reactivex.rxjava3.internal.functions.Functions
import kotlinx.coroutines.CancellableContinuationImpl
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.Type
import java.util.Optional
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.ResponseBody
import retrofit2.Converter

/** The converter a kind-wrapped Optional converter delegates to. */
private typealias BodyConverter = Converter<ResponseBody, *>
/** The draw scope's context whose canvas and size the inset, scale and translate helpers change. */
private typealias Toolkit = androidx.compose.ui.graphics.drawscope.DrawContext

class ResultDispatcher(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : Reporter<Any>,
    ViewClickHandler,
    OperationListener,
    OnCompleteListener<Any?>,
    Converter<Any?, Any?> {

    /**
     * Uses the group's overlay as target, with kind 11.
     */
    constructor(v: ViewGroup) : this(v.overlay, 11) { }

    /**
     * Kind 18 leaves target null; any other kind gets a fresh AtomicInteger starting at 0.
     */
    constructor(kind: Int) : this(if (kind == 18) null else AtomicInteger(0), kind)


    /**
     * `target` must be the JSON encoder that JsonDataEncoderBuilder builds. An IOException is
     * swallowed and whatever text was written up to that point is returned.
     */
    fun serialize(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            // The encoder writes the value and flushes its writer before the StringWriter is read;
            // a null value is the JSON literal null.
            (target as DataEncoder).encode(value ?: return "null", stringWriter)
        } catch (ignored: IOException) {
        }
        return stringWriter.toString()
    }

    override fun convert(value: Any?): Any? {
        // The delegate converter's result is wrapped, so a null body result becomes
        // Optional.empty() instead of null.
        return Optional.ofNullable((target as BodyConverter).convert(value as ResponseBody))
    }

    fun responseType(): Type {
        return target as Type
    }

    /**
     * Only z is stored, in index 0 of the Boolean array held in target; the array must have at
     * least one element.
     */
    fun onResult(
        z: Boolean,
        z1: Boolean,
        s: String?
    ) {
        (target as Array<Boolean>)[0] = z
    }

    override fun onOperationDone(
        success: Boolean,
        showError: Boolean,
        errorMessage: String?
    ) {
        // A success flips the biometrics setting, and the toast names the new state. If it
        // was enabled, the message says "disabled".
        val fragment = target as SettingsBaseAccountFragment

            if (success) {
                val isEnabled = CommonUtils.isBiometricsEnabled()
                CommonUtils.setBiometricsEnabled(!isEnabled)
                fragment.updateBiometricsRow()
                var statusMessage = "Biometric Authentication ${if (isEnabled)"disabled"else "enabled"} successfully."
                Toast.makeText(
                    fragment.activity.applicationContext,
                    statusMessage, Toast.LENGTH_SHORT
                ).show()
            } else if (showError){
                // A failure shows errorMessage only when showError is set; without it nothing is
                // shown, and on any failure the biometrics setting is left unchanged.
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
        // task.result is read only on the path with no exception and no cancellation, because
        // Task.getResult throws for a failed task.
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
        // Passes both the fragment and the clicked view to the static handler.
        MyComputersFragment.onlineHostItemOnClick(target as MyComputersFragment, view)
    }

    override fun accept(value: Any) {
        when (this.kind) {
            // A refresh that was deferred while not ready is scheduled as soon as true arrives.
            // refreshPending is cleared first, so a second true value does not schedule another
            // refresh unless the flag is set again.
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
            7 -> {
               (target as WebsocketSession).apply {
                    // The incoming value is ignored here; a new connection is built from the
                    // session's uri and host and replaces websocketConnection.
                    val connection = WebsocketConnection(uri, host)
                    websocketConnection = connection
                    // Both subscriptions are in place before connect() is called. Messages go to
                    // BackendMessageListener and are stored in timeoutTask; connection events go
                    // to ConnectionStateForwarder and are stored in reconnectTask.
                    timeoutTask = connection.observableMessages.subscribe(BackendMessageListener(this),
                        ConnectionStateLogger.reconnectErrorLogger,
                        Functions.EMPTY_ACTION)

                    reconnectTask = websocketConnection.observableEvents
                        .subscribe(ConnectionStateForwarder(this@apply, 9),
                        ConnectionStateLogger(this@apply),
                        Functions.EMPTY_ACTION)

                    websocketConnection.connect()
                    // A pending retry is disposed only if it is still live. retryCount then rises
                    // by one on every pass through this branch.
                    retrySubscription?.let {
                        if (!it.isDisposed())
                            it.dispose()
                    }
                    retryCount++
                }
            }
            else -> {
                // Any kind other than 0 or 7 lands here, and value must be a SessionEvent.
                val event = value as SessionEvent
                (target as SessionViewModel).let {
                    val sessionState = it.session
                    val action = it.navigation
                    if (event is RemoteAccessGranted) {
                        when (event.remoteAccessType) {
                            // Only the RemoteControl access type navigates; any other type is
                            // accepted without effect.
                            CustomerActionType.RemoteControl ->
                                action.postValue(ActionOnlyNavDirections(R.id.action_global_rcFragment))
                            else -> {}
                        }
                    } else if (event is StartEvent) {
                        // A start navigates to the stream-starting screen only in Unattended mode.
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
            // The three ints are forwarded unchanged to the renderer.
            this.renderer.performHint(
                percentage, direction,
                snappingOrientation
            )
        }
    }

    fun getHeight(): Int {
        // This is the value from the last measure pass, not the laid-out height.
        return (target as ExtendedFloatingActionButton).getMeasuredHeight()
    }

    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val helper = target as Toolkit
        val transform = helper.canvas
        val width = helper.size.width - (right + left)
        val height = helper.size.height - (bottom + top)
        // Width goes in the high 32 bits and height in the low 32 bits. For a 100x50 size with
        // insets left 10, top 5, right 20, bottom 5, this packs width 70 and height 40.
        val packed = (height.toRawBits().toLong() and 0xffffffffL) or (width.toRawBits().toLong() shl 32)
        // NaN fails the >= check too. Because the throw comes before the size is changed, a
        // rejected inset leaves the size as it was: left plus right of 120 on width 100 gives -20
        // and throws.
        if (!(Float.fromBits((packed shr 32).toInt()) >= 0.0f && Float.fromBits((packed and 0xffffffffL).toInt()) >= 0.0f)) {
            throw IllegalArgumentException("Width and height must be greater than or equal to zero")
        }
        helper.size = Size(Float.fromBits((packed shr 32).toInt()), Float.fromBits((packed and 0xffffffffL).toInt()))
        // Shifting the canvas by left and top puts the origin at the inset corner that matches the
        // shrunken size.
        transform.translate(left, top)
    }

    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val transform = (target as Toolkit).canvas
        // The pivot packs x in the high 32 bits and y in the low 32 bits as raw float bits.
        val pivotX = (pivot shr 32).toInt()
        val pivotY = (pivot and 0xffffffffL).toInt()
        // Translating to the pivot, scaling, then translating back keeps the pivot fixed. With
        // pivot (50, 50) and scale 2, that point stays put and (60, 50) lands at (70, 50).
        transform.translate(Float.fromBits(pivotX), Float.fromBits(pivotY))
        transform.scale(scaleX, scaleY)
        transform.translate(-Float.fromBits(pivotX), -Float.fromBits(pivotY))
    }

    fun translate(tx: Float, ty: Float) = (target as Toolkit).let {
        // Only the canvas moves; unlike inset, the size is left unchanged.
        it.canvas.translate(tx, ty)
    }

    fun layoutParams(): ViewGroup.LayoutParams {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        return ViewGroup.LayoutParams(-2, -2)
    }
}
