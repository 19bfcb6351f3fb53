package app.session3

import android.annotation.SuppressLint
import com.rallaro.polaris.session.protocol.Messages
import java.time.Instant
import kd.c_2

class RemoteAccessEventConsumer(private val controller: MediaSessionController) :
    c_2<Messages.FromBackend.SessionEvent.RemoteAccessEvent> {
    /**
     * CheckResult is suppressed because the values returned by the calls below are ignored.
     */
    @SuppressLint("CheckResult")
    override fun accept(p0: Messages.FromBackend.SessionEvent.RemoteAccessEvent) {
        val permissionStates = controller.permissionStates

        // Type strings must match exactly, including case. Any other value, such as "Ended", adds
        // nothing to permissionStates here.
        when (p0.eventDetails.type) {
            "Initiated" -> permissionStates.l(
                RemoteAccessGranted(
                    p0.eventDetails.remoteAccessType
                )
            )
            "Denied" -> permissionStates.l(
                StartEvent()
            )
            "Started" -> permissionStates.l(
                ErrorEvent2()
            )
            "MediaPeersConnected" -> permissionStates.l(
                TimedAccess(
                    p0.eventDetails.remoteAccessType,
                    Instant.now().epochSecond
                )
            )
            "Paused" -> permissionStates.l(
                CancelEvent()
            )
            "Resumed" -> permissionStates.l(
                FinishEvent()
            )
            else -> {
            }
        }

        val s = controller.remoteControlStates
        // This runs for every event, after the permission step above. Only RemoteControl access
        // changes remoteControlStates.
        when (p0.eventDetails.remoteAccessType) {
            CustomerActionType.RemoteControl ->
                when (p0.eventDetails.type) {
                    "Started", "Resumed" -> s.l(IdleState)
                    "Paused" -> s.l(PausedState)
                    "Ended" -> {
                        // "Ended" updates both: remoteControlStates first, then StopEvent goes to
                        // permissionStates.
                        s.l(PausedState)
                        permissionStates.l(StopEvent())
                    }
                    else -> {
                    }
                }
            CustomerActionType.Unknown -> {
            }
        }
    }
}
