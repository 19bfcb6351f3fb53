package observers

import android.view.View
import app.session3.ErrorEvent2
import app.session3.RemoteAccessGranted
import app.session3.RemoteControlPermissionDenied
import app.session3.RemoteControlPermissionRequested
import app.session3.StartEvent
import com.rallaro.R
import com.rallaro.polaris.attended.view.gaf.rc.RcFragment
import moe.feng.common.stepperview.VerticalStepperView

/**
 * Shows a remote-control request state in [fragment]'s steps (request sent, waiting for approval,
 * starting remote control); [kind] is the form it was built in. Other states leave the steps as
 * they are.
 */
class RcStateObserverFactory(private val fragment: RcFragment, val kind: Int) : (Any?) -> Any? {
    override fun invoke(state: Any?): Any? {
        val view = fragment.view ?: return Unit
        val steps = view.findViewById<VerticalStepperView>(R.id.rcSteps)!!
        val requestAgain = view.findViewById<View>(R.id.requestAgainButton)!!
        when (state) {
            // The request is out: the customer, or the user at the computer, is asked.
            is RemoteAccessGranted, is RemoteControlPermissionRequested -> {
                steps.setErrorText(1, null)
                steps.setCurrentStep(1)
                requestAgain.visibility = View.GONE
            }
            // Allowed: remote control starts.
            is StartEvent -> steps.setCurrentStep(2)
            is ErrorEvent2, is RemoteControlPermissionDenied -> {
                steps.setErrorText(1, fragment.getString(R.string.rc_request_denied))
                requestAgain.visibility = View.VISIBLE
            }
        }
        return Unit
    }
}
