/*
 * Runs a media-client session on top of a backend websocket session. startSession creates the
 * shared media client once per application, builds a bridge and session, subscribes consumers to
 * backend events, then connects; stopSession releases all of it and clears the subscriptions.
 * Incoming endpoint messages arrive as Base64 flatbuffers, are decoded by type and pushed into
 * BehaviorSubjects or posted to the main thread; sendRemoteControlEvent encodes outgoing input
 * messages the reverse way. Video frames are posted to the main thread and handed to whichever
 * sink onVideoFrameSinkChange last installed.
 */
package app.session3

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.rallaro.RallaRoApplication
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import com.rallaro.polaris.session.protocol.Messages
import com.mivilin.mediaclientlibjava.AudioOptions
import com.mivilin.mediaclientlibjava.IEndpointMessageListener
import com.mivilin.mediaclientlibjava.IVideoCaptureListener
import com.mivilin.mediaclientlibjava.IVideoFrameListener
import com.mivilin.mediaclientlibjava.IVideoFrameSink
import com.mivilin.mediaclientlibjava.MediaClientLibFactory
import com.mivilin.mediaclientlibjava.MediaSession
import com.mivilin.mediaclientlibjava.SessionFeatures
import com.mivilin.mediaclientlibjava.SessionVideoConstraint
import com.google.flatbuffers.FlatBufferBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.endpoint.MessageContainer
import app.extras.AppEventHandler
import session.LogoutHandler
import protocol.InputMessage
import app.logging.LogHelper
import app.media.MediaEventMessage
import app.messages.NodeHolder
import app.media.TogglePayload
import app.mediasession.MediaSessionEvents
import app.remoteaccess.RemoteAccessEventMessage
import app.task.DispatchTask
import app.websocket.WebsocketSession
import java.nio.ByteBuffer
import org.webrtc_lmi.VideoFrame

/**
 *
 * A Controller for the Session using the media client library
 */
class MediaSessionController(val context: Context) : IEndpointMessageListener,
    IVideoFrameListener, IVideoCaptureListener {
    /**
     * Set from outside; type-4 endpoint messages reach it only if it is non-null when the posted
     * block runs.
     */
    var remoteControlFragment: RemoteControlFragment? = null

    /**
     * Frames are dropped while this is null.
     */
    private var videoFrameSink: IVideoFrameSink? = null
    /**
     * Created in startSession and nulled in stopSession; MediaMessageConsumer forwards backend
     * media only while it is set.
     */
    var mediaBridge: BackendMediaNetwork? = null
    /**
     * A non-null value marks a running session and makes startSession a no-op.
     */
    var mediaSession: MediaSession? = null
        private set

    /**
     * clear() in stopSession disposes the startSession subscriptions but keeps the container
     * usable for the next start.
     */
    protected val subscriptions = CompositeDisposable()
    private val mainHandler = Handler(Looper.getMainLooper())

    val sessionStates = BehaviorSubject.create<Any>()
    /**
     * Each Copy property is the same subject instance, not a snapshot, so onNext through either
     * name reaches every subscriber.
     */
    val sessionStatesCopy: BehaviorSubject<Any> = sessionStates

    /**
     * Fed by RemoteAccessEventConsumer for remote-control access events.
     */
    val remoteControlStates = BehaviorSubject.create<Any>()
    val remoteControlStatesCopy: BehaviorSubject<Any> = remoteControlStates
    /** The remote-control states as the settings screen reads them (IdleState while control runs). */
    val remoteControlState: Observable<RemoteControlState> = remoteControlStates.ofType(RemoteControlState::class.java)

    /**
     * Receives decoded type-5 endpoint payloads.
     */
    private val remoteAccessStates = BehaviorSubject.create<Any>()
    val remoteAccessStatesCopy: BehaviorSubject<Any> = remoteAccessStates

    /**
     * Receives decoded type-8 endpoint payloads.
     */
    private val mediaStates = BehaviorSubject.create<Any>()
    val mediaStatesCopy: BehaviorSubject<Any> = mediaStates

    /**
     * Gets QuickAccessMenuState on start, SessionKind.REMOTE on stop, and remote-access states
     * from RemoteAccessEventConsumer.
     */
    val permissionStates = BehaviorSubject.create<Any>()
    val permissionStatesCopy: BehaviorSubject<Any> = permissionStates
    /** The session events the session screen follows: the permission states. */
    val eventSubject: BehaviorSubject<Any> = permissionStates

    /**
     * This is for handling messages received from the host on the media channel from the
     * calling peer.
     */
    override fun OnEndpointMessage(base64Message: String, from: String) {
        // Invalid Base64 makes decode throw IllegalArgumentException, which is not caught here.
        val buf = ByteBuffer.wrap(Base64.decode(base64Message, Base64.DEFAULT))

        val msg = MessageContainer.getRootAsMessageContainer(buf)

        val type = msg.type().toInt()
        LogHelper.debug("MediaSessionController", "Endpoint message arrived: $type")

        // Every payload is read; only types 4, 5, 6 and 8 are acted on.
        when (msg.type().toInt()) {
            // A type outside 1–8 matches no branch and is only logged.
            1 ->
                msg.payload(MessageContainer())
            2 ->
                msg.payload(MessageContainer())
            3 ->
                msg.payload(MessageContainer())
            4 ->
                NodeHolder().let {
                    msg.payload(it)
                    // The host's monitor list, for the remote-control screen while its view exists
                    mainHandler.post { remoteControlFragment?.let { fragment -> AppEventHandler(fragment, 4).accept(it) } }
                }

            5 -> {
                RemoteAccessEventMessage().let {
                    msg.payload(it)
                    remoteAccessStates.onNext(it)
                }
            }

            6 -> {
                msg.payload(MessageContainer())
                // Each type-6 message starts a separate thread, so DispatchTask runs off the
                // callback thread.
                Thread(DispatchTask(this,
                 4
                )).start()
            }

            7 ->
                msg.payload(MessageContainer())

            8 -> {
                MediaEventMessage().let {
                    msg.payload(it)
                    mediaStates.onNext(it)
                }
            }
        }
    }

    override fun OnFrame(videoFrame: VideoFrame?, peerId: String?) {
        // The sink is read when the post runs, so a frame queued before a sink change goes to the
        // new sink.
        mainHandler.post {
            videoFrameSink?.OnFrame(videoFrame)
        }
    }

    /**
     * Does nothing while a session exists; call stopSession first to restart.
     */
    fun startSession(
        websocketSession: WebsocketSession,
        sessionId: String
    ) {
        websocketSession.let { session ->
            mediaSession ?: run {
                LogHelper.debug("MediaSessionController", "MediaSession Create")
                val application = context.applicationContext as RallaRoApplication
                // The client lives on the application, so later sessions reuse it instead of
                // creating another.
                if (application.mediaClient == null) {
                    application.mediaClient = MediaClientLibFactory.create(application.applicationContext).apply {
                        setLoggerListener(LogoutHandler(7))
                    }
                }
                val application_ = application.mediaClient!!
                mediaBridge = BackendMediaNetwork(session, sessionId)
                mediaSession = application_.createMSMMediaSession(
                    mediaBridge,
                    SessionFeatures(
                        false,
                        SessionVideoConstraint(),
                        false,
                        true,
                        false,
                        false
                    ),
                    AudioOptions(),
                    "SynapseExpertRemoteSupport",
                )

                // s is both the session listener set below and the source of the state relay; the
                // cast requires stateRelay to be a BehaviorSubject.
                val s = MediaSessionEvents(16)
                subscriptions.addAll(

                    session.events.ofType(
                        Messages.FromBackend.SessionEvent.CustomerEvent::class.java)
                        .subscribe(CustomerEventConsumer(this)),
                    session.events.ofType(
                        Messages.FromBackend.SessionEvent.RemoteAccessEvent::class.java)
                        .subscribe(RemoteAccessEventConsumer(this)),
                    session.events
                        .ofType(
                           Messages.FromBackend.MediaMessage::class.java
                        ).subscribe(MediaMessageConsumer(this)),

                    (s.stateRelay as BehaviorSubject<Any>).subscribe(AppEventHandler(this, 11))
                )

                // Listeners are attached before connect() so they are in place once the session
                // connects.
                mediaSession?.setMediaSessionListener(s)
                mediaSession?.setEndpointMessageListener(this)
                mediaSession?.setRemoteVideoFrameListener(this)
                mediaSession?.connect()
                permissionStates.onNext(QuickAccessMenuState())
            }
        }
    }

    fun stopSession() {
        // The endpoint listener is detached before release(); with no session only the resets
        // below run.
        mediaSession?.let {
            LogHelper.debug("MediaSessionController", "MediaSession Release")
            it.setEndpointMessageListener(null)
            it.release()
        }
        mediaSession = null
        mediaBridge = null
        subscriptions.clear()
        // Emitted on every call, even when no session was running.
        permissionStates.onNext(SessionKind.REMOTE)
    }

    fun sendRemoteControlEvent(message: InputMessage) {
        // Initial capacity only; FlatBufferBuilder grows as the packed message needs.
        val initialSize = 128

        val builder = FlatBufferBuilder(
            initialSize
        ).apply {
            finish(
                message.pack(this)
            )
        }

        try {
            val encoded = Base64.encodeToString(
                builder.dataBuffer().run {
                    // After finish() the buffer's remaining bytes are exactly the encoded message.
                    ByteArray(remaining()).also {
                        get(it)
                    }
                },
                Base64.DEFAULT
            ).replace("\n", "")
            try {
                mediaSession?.sendEndpointMessage(encoded)
            } catch (e: Exception) {
                LogHelper.logError(
                    "HostConnection.MediaSession",
                    "Cannot send RC Event Message", e
                )
            }
        } catch (e: AssertionError) {
            LogHelper.logError("HostConnection.MediaSession", "Cannot encode RC Event Message", e)
        }
    }

    fun sendAudioState(state: Boolean) {
        // Sends two input messages, types 13 and 15, each with the same enabled flag.
        sendRemoteControlEvent(
            InputMessage(
                13,
                TogglePayload(0).apply {
                    enabled = state
                }
            )
        )
        sendRemoteControlEvent(
            InputMessage(
                15,
                TogglePayload(1).apply {
                    enabled = state
                }
            )
        )
    }

    fun stopPlayout(toHost: Boolean) {
        mediaSession?.let {
            // PlayoutStoppedState and the host notification follow only when stopPlayout() reports
            // success.
            if (it.stopPlayout()) {
                sessionStates.onNext(PlayoutStoppedState)
                if (toHost) {
                    sendAudioState(false)
                }
            }
        }
    }

    override fun onVideoFrameSinkChange(c: IVideoFrameSink?) {
        videoFrameSink = c
        LogHelper.info("MediaSessionController", "onVideoFrameSinkChange $c")
    }
}
