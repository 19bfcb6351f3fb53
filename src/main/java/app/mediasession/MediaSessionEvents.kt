package app.mediasession

import app.session2.JsonTokenSentinel
import app.session2.SessionError
import com.mivilin.mediaclientlibjava.ErrorCode
import com.mivilin.mediaclientlibjava.MediaSessionListener
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The media session's listener: publishes its state (app.session2.SessionEvent) on stateRelay, which
 * MediaSessionController observes. kind is the value its one caller passes and selects nothing.
 */
class MediaSessionEvents(val kind: Int) : MediaSessionListener {
    val stateRelay: BehaviorSubject<Any> = BehaviorSubject.create()

    override fun onConnected() {
        stateRelay.onNext(JsonTokenSentinel.INSTANCE)
    }

    override fun onError(code: ErrorCode, message: String) {
        stateRelay.onNext(SessionError(code, message))
    }
}
