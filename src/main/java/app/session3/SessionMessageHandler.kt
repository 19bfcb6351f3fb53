/*
 * Turns each backend message into changes on the SessionManager it is given. ConnectionEstablished
 * sends a join request. ConnectToSessionAccepted starts the keeper service, fixes the session id
 * and replays missed events. Later session, customer and device events are each mapped onto
 * sessionState, stateSubject, adminModeSubject or clientStateSubject, or onto keeper start and
 * stop calls. Several branches act only when the event's session id equals the manager's, and
 * message types that are not listed are ignored.
 */
package app.session3

import android.content.Intent
import androidx.core.content.ContextCompat
import app.logging.LogHelper
import app.reactive.Reporter
import com.rallaro.R
import com.rallaro.polaris.session.SessionKeeperService
import com.rallaro.polaris.session.protocol.AppletType
import com.rallaro.polaris.session.protocol.Messages
import com.rallaro.polaris.session.protocol.Messages.FromBackend
import com.rallaro.polaris.session.protocol.Messages.FromBackend.ConnectToSessionAccepted
import com.rallaro.polaris.session.protocol.Messages.FromBackend.ConnectToSessionRejected
import com.rallaro.polaris.session.protocol.Messages.FromBackend.DetachedFromSession
import com.rallaro.polaris.session.protocol.Messages.FromBackend.Heartbeat
import com.rallaro.polaris.session.protocol.Messages.FromBackend.SessionEvent
import com.rallaro.polaris.session.protocol.Messages.ToBackend.DetachFromSession
import com.qualtrics.digital.Qualtrics
import java.time.Instant
import settings.preferences.AdminCredentialsNeeded
import settings.preferences.AdminModeDisabled
import settings.preferences.AdminModeEnabled
import settings.preferences.ScreenBlankingFailure
import settings.preferences.ScreenBlankingSuccess

/**
 * Handles the messages received from the backend for a [SessionManager].
 */
class SessionMessageHandler(private val sessionController: SessionManager): Reporter<FromBackend> {

    override fun accept(message: FromBackend) {
        // Inside this with block, names such as sessionId refer to the manager unless an inner
        // apply or with block rebinds them to the message. That is why some branches qualify
        // sessionController explicitly.
        with(sessionController) {
        LogHelper.debug("Session", "Socket Message: ${message::class.java.simpleName}")

        when (message) {
            // Heartbeats are acknowledged
            is Heartbeat -> sendMessage("{\"Type\":\"Ack\"}")

            // The backend has accepted the token: join the session with the features this app has.
            is FromBackend.ConnectionEstablished -> {
                // Without a session id nothing is sent. The join request carries the manager's
                // supportedFeatures.
                sessionId?.let { sendMessage(Messages.ToBackend.ConnectToSession(it, supportedFeatures).message) }
            }

            is ConnectToSessionAccepted -> {
          val applicationContext = context.applicationContext
          // A failure to start the keeper service is only logged, and handling of the accepted
          // join continues below.
          try {
            ContextCompat.startForegroundService(applicationContext, Intent(applicationContext, SessionKeeperService::class.java))
          } catch (ex: Exception) {
            LogHelper.logError("SessionKeeperService", "Cannot start SessionKeeperService: ${ex::class.java.simpleName} - ${ex.message}", null)
          }

          // Only the first accepted connection assigns the session id
          if (sessionId == null) {
            sessionId = (message as ConnectToSessionAccepted).sessionId
            // The id is also stored as the Qualtrics property GTRSessionId, together with the
            // first assignment.
            sessionId?.let { Qualtrics.instance().properties.setString("GTRSessionId", it) }
          }

          // Process the events that were missed before connecting
          with(message) {
              // A missed Ended event takes priority: onSessionEnded runs, and the inline return
              // leaves accept, which skips client info and state restore.
              missedSessionEvents.find { it is SessionEvent.Ended }?.run { onSessionEnded(this as SessionEvent.Ended); return }

              // Client info from a missed ClientConnected is copied whether or not the state
              // restore below succeeds.
              missedSessionEvents.find { it is SessionEvent.ClientConnected }?.run {
                  (this as SessionEvent.ClientConnected).apply  {
                      sessionController.appletType = appletType
                      sessionController.clientInfo = clientInfo
                  }
              }

              // Only when restoreState returns false are the session mode, platform and pin
              // rebuilt from missed Created and PinGenerated events.
              if (!restoreState()) {
                  missedSessionEvents.find { it is SessionEvent.Created }?.run {
                      (this as SessionEvent.Created).apply {
                          sessionController.sessionMode = sessionType
                          sessionController.platform = supportType
                      }
                  }
                  missedSessionEvents.find { it is SessionEvent.PinGenerated }?.run {
                      sessionState.update(PinGeneratedState((this as SessionEvent.PinGenerated).pin))
                  }
              }
          }
            }

            is ConnectToSessionRejected -> {
          // Rejection stops the keeper and clears subscriptions, then publishes an Error built
          // from string resources.
          sessionKeeper.stopSession()
          subscriptions.clear()
          sessionState.update(Error(context.getString(R.string.dialog_session_error_title), context.getString(R.string.session_rejected)))
            }

            is SessionEvent.PinGenerated -> {
          sessionState.update(PinGeneratedState(message.pin))
            }

            is DetachedFromSession -> { terminate() }

            // Detach from a known session, otherwise disconnect directly
            is SessionEvent.Closed -> {
          // Without a session id there is nothing to detach from, so terminate runs at once.
          sessionId?.let { sendMessage(DetachFromSession(it).message) } ?: terminate()
            }

            is SessionEvent.PutOnTechnicalHold -> if (saveState()) {
          sessionState.update(TechnicalHold((message as SessionEvent.PutOnTechnicalHold).technicalHoldReason))
            }

            is SessionEvent.ReturnedFromTechnicalHold -> { restoreState() }

            is SessionEvent.MediaSessionEvent -> {
          (message as SessionEvent.MediaSessionEvent).apply {
            LogHelper.debug("Session", "Media event type: ${mediaEvent.type}")
            // Here this.sessionId is the event's id. The keeper stops only for a media event of
            // type Closed that belongs to this session.
            if (this.sessionId == sessionController.sessionId && this.mediaEvent.type == "Closed") {
              sessionKeeper.stopSession()
                    }
          }
            }

            is SessionEvent.ConsoleConnected -> {
          (message as SessionEvent.ConsoleConnected).apply {
            if (this.sessionId == sessionController.sessionId) {
              // Announced features accumulate in pendingEvents, and the whole collection is
              // republished on stateSubject.
              pendingEvents.addAll(message.supportedFeatures)
              stateSubject.update(pendingEvents)
                    }
          }
            }

            is SessionEvent.FeaturesEnabled -> {
          (message as SessionEvent.FeaturesEnabled).apply {
            if (this.sessionId == sessionController.sessionId) {
              pendingEvents.addAll(message.features)
              stateSubject.update(pendingEvents)
                    }
          }
            }

            is SessionEvent.FeaturesDisabled -> {
          (message as SessionEvent.FeaturesDisabled).apply {
            if (this.sessionId == sessionController.sessionId) {
              // Each disabled entry removes every element of pendingEvents that equals its wrapped
              // feature.
              this.features.forEach { feature ->
                pendingEvents.removeIf {
                  it == feature.feature
                }
              }
            }
            // stateSubject is republished whether or not the event's id matched.
            stateSubject.update(pendingEvents)
            // Remote view or control is still available, so the session is restored
            if (pendingEvents.contains(SessionFeature.RemoteView) || pendingEvents.contains(SessionFeature.InitiateRemoteControl) || SessionFeature.RemoteControl in pendingEvents) {
              // Example: disabling RemoteControl while RemoteView stays restores the state. The
              // keeper restarts only when both the session id and the connection are set.
              restoreState()
              sessionController.sessionId?.let { id ->
                sessionController.connection?.let {
                  sessionKeeper.startSession(it, id)
                            }
                        }
                    }
                }
            }

            is SessionEvent.ClientConnected -> {
          (message as SessionEvent.ClientConnected).apply {
                  sessionController.appletType = appletType
                  sessionController.clientInfo = clientInfo
                  // Service mode disables admin mode; otherwise admin mode is enabled with a null
                  // reason.
                  adminModeSubject.update(if (isInServiceMode) {
                      AdminModeDisabled
                  } else {
                      AdminModeEnabled(null)
                  })
                  // The first connection time is kept
                  startEpochSecond = startEpochSecond ?: Instant.now().epochSecond

            when (appletType) {
              // An iOS applet gets an Error state and returns early, so CONNECTED is never
              // published for it.
              AppletType.iOS -> {
                sessionState.update(Error(context.getString(R.string.error_title), context.getString(R.string.ios_not_supported)))
                            return
                        }

                // Android applets start the session keeper, but only when the session id and the
                // connection are both known.
                AppletType.Android -> {
              sessionController.sessionId?.let { id ->
                sessionController.connection?.let {
                                sessionKeeper.startSession(it, id)
                            }
                        }
                    }

                // A web app whose OS family is Android, compared ignoring case, triggers a mobile
                // remote access Initiate command for the known session.
                AppletType.WebApp -> {if (clientInfo.osFamily.equals("Android", true)) {sessionController.sessionId?.let { sendMessage(Messages.ToBackend.RemoteAccessCommand.Mobile.Initiate(it).message) }}}
                else -> {}
                        }
                    }
                  // Every applet type except iOS reaches this point and ends in CONNECTED.
                  sessionState.update(ConnectedState.CONNECTED)
                }

            is SessionEvent.SessionPickedUp-> { }

                is SessionEvent.CustomerEvent.AppletDownloadStarted -> {
                  // Each customer step below maps to one fixed state constant; nothing else is
                  // recorded for these events.
                  sessionState.update(StoppedState.STOPPING)
            }

            is SessionEvent.CustomerEvent.AppletDownloadFinished -> {
              sessionState.update(StoppedState.STOPPED)
            }

            is SessionEvent.CustomerEvent.SelectingScreenToShare-> {
              sessionState.update(ClosedState.CLOSING)
            }

            is SessionEvent.CustomerEvent.ScreenBlankingSucceeded -> {
              // The event's blanked value is passed through to the client state subject.
              clientStateSubject.update(ScreenBlankingSuccess((message as SessionEvent.CustomerEvent.ScreenBlankingSucceeded).blanked))
            }

            is SessionEvent.CustomerEvent.ScreenBlankingFailed -> {
              clientStateSubject.update(ScreenBlankingFailure)
            }

            is SessionEvent.CustomerEvent.RedirectingToAppStore -> {
              sessionState.update(PausedState.RESUMING)
            }

            is SessionEvent.CustomerEvent.RemoteControlFailed -> {
              sessionState.update(PausedState.PAUSED)
            }

            is SessionEvent.CustomerEvent.TermsOfServiceAccepted -> {
              sessionState.update(OpenState.OPEN)
            }
            is SessionEvent.CustomerEvent.CameraAccessDenied -> {
              // The OS family comes from the manager's stored clientInfo and is null while no
              // client info has been set.
              sessionState.update(CameraAccessDenied(clientInfo?.osFamily))
            }
            is SessionEvent.Ended -> {
          // Uses the same handler as a missed Ended event replayed during the join.
          onSessionEnded(message as SessionEvent.Ended)
            }

            is SessionEvent.ProDeviceEvent -> {
          when((message as SessionEvent.ProDeviceEvent)) {
            SessionEvent.ProDeviceEvent.RemoteControlPermissionRequested -> {
              // The three pro device events listed here each carry the stored customer host name;
              // other pro device events are ignored.
              sessionState.update(RemoteControlPermissionRequested(clientInfo?.customerHostName))
            }
            SessionEvent.ProDeviceEvent.RemoteControlPermissionDenied -> {
              sessionState.update(RemoteControlPermissionDenied((clientInfo?.customerHostName)))
            }
            SessionEvent.ProDeviceEvent.ProDeviceNoUser -> {
              sessionState.update(ProDeviceNoUser(clientInfo?.customerHostName))
            }
            else -> {}
                    }
                }

            is SessionEvent.CustomerEvent.ServiceElevationEvent.ElevationFailed -> {
              // A failed elevation keeps admin mode enabled, now with the failure reason attached.
              adminModeSubject.update(AdminModeEnabled(message.reason))
            }

            is SessionEvent.CustomerEvent.ServiceElevationEvent.CredentialsNeeded -> {
              adminModeSubject.update(AdminCredentialsNeeded(message.reason))
            }

            else -> {}
          }
        }
    }
}
