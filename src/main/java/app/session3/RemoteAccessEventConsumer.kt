/*
 * Maps each backend remote-access event onto the controller in two separate passes: by event type
 * into permissionStates, then, for remote-control access only, into remoteControlStates.
 */
package app.session3

import android.annotation.SuppressLint
import com.rallaro.polaris.session.protocol.Messages
import java.time.Instant
import io.reactivex.rxjava3.functions.Consumer

class RemoteAccessEventConsumer(private val controller: MediaSessionController) :
    Consumer<Messages.FromBackend.SessionEvent.RemoteAccessEvent> {
    @SuppressLint("CheckResult")
    override fun accept(p0: Messages.FromBackend.SessionEvent.RemoteAccessEvent) {
        val permissionStates = controller.permissionStates

        // MediaPeersConnected stamps TimedAccess with the current epoch second; "Ended" and
        // unknown types emit nothing in this pass.
        when (p0.eventDetails.type) {
            "Initiated" -> permissionStates.onNext(
                RemoteAccessGranted(
                    p0.eventDetails.remoteAccessType
                )
            )
            "Denied" -> permissionStates.onNext(
                ErrorEvent2()
            )
            "Started" -> permissionStates.onNext(
                StartEvent()
            )
            "MediaPeersConnected" -> permissionStates.onNext(
                TimedAccess(
                    p0.eventDetails.remoteAccessType,
                    Instant.now().epochSecond
                )
            )
            "Paused" -> permissionStates.onNext(
                CancelEvent()
            )
            "Resumed" -> permissionStates.onNext(
                FinishEvent()
            )
            else -> {
            }
        }

        val s = controller.remoteControlStates
        // For example, a RemoteControl "Started" event yields StartEvent on permissionStates and
        // IdleState on remoteControlStates.
        when (p0.eventDetails.remoteAccessType) {
            CustomerActionType.RemoteControl ->
                when (p0.eventDetails.type) {
                    "Started", "Resumed" -> s.onNext(IdleState.INSTANCE)
                    "Paused" -> s.onNext(PausedState.PAUSED)
                    "Ended" -> {
                        // PAUSED is emitted before StopEvent, so remote-control observers see it
                        // first.
                        s.onNext(PausedState.PAUSED)
                        permissionStates.onNext(StopEvent())
                    }
                    else -> {
                    }
                }
            CustomerActionType.Unknown -> {
            }
        }
    }
}
