package rcui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.rallaro.R
import com.rallaro.polaris.attended.view.gaf.rc.RcFragment

/** The remote-control request screen's buttons: kind 0 cancels, 1 requests again. */
class RcButtonClickListener(private val fragment: RcFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Giving up the request ends the session, after the same question as the toolbar's button.
            0 -> fragment.findNavController().navigate(R.id.action_global_endSessionDialog)
            else -> ViewModelProvider(fragment.requireActivity())[RcViewModel::class.java].requestAgain()
        }
    }
}
