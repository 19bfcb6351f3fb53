package app.keyboard

import android.view.View
import app.session3.IdleState
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import io.reactivex.rxjava3.functions.Consumer

/**
 * The remote-control screen's reaction to the media session's remote-control states (kind 1): while
 * control is not running (paused, ended) the progress overlay covers the video again; the next
 * frame hides it (RemoteControlFragment.onFrame).
 */
class FragmentEventConsumer(val fragment: RemoteControlFragment, val kind: Int) : Consumer<Any> {
    override fun accept(state: Any) {
        if (state !is IdleState) {
            fragment.binding.progress.visibility = View.VISIBLE
        }
    }
}
