package rcui

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.computerlist.AppComponent
import app.session3.SessionManager
import com.rallaro.RallaRoApplication
import com.rallaro.polaris.session.protocol.Messages
import io.reactivex.rxjava3.core.Observable

/**
 * The state of the remote-control request screen, shared by the session screen's fragments: the
 * session's states (the pro device's user asked, declined) and its remote-access states (the
 * request initiated, remote control started), in the order they come.
 */
class RcViewModel : ViewModel() {
    private val session =
        (RallaRoApplication.instance.generatedComponent() as AppComponent).sessionManager.get() as SessionManager

    val state = MutableLiveData<Any>()

    /** States come on the session's threads; each is handed on, in order, on the main thread. */
    private val main = Handler(Looper.getMainLooper())

    private val subscription = Observable.merge(session.sessionStateAlias, session.sessionKeeper.eventSubject)
        .subscribe { main.post { state.value = it } }

    /** Asks for remote control of the session's computer once more. */
    fun requestAgain() {
        session.sessionId?.let { session.sendMessage(Messages.ToBackend.RemoteAccessCommand.RemoteControl.Initiate(it).message) }
    }

    override fun onCleared() {
        subscription.dispose()
    }
}
