/*
 * Shows the fragment_support_rc screen. onCreateView inflates it, checks its three required
 * children in order, and keeps them in a binding that lives until onDestroyView. onViewCreated
 * then fills the stepper from two string arrays, observes the activity-scoped RcViewModel state,
 * and wires the cancel and request-again buttons. The binding must be set before onViewCreated
 * runs, because that method dereferences it with !!.
 */
package com.rallaro.polaris.attended.view.gaf.rc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.rallaro.R
import app.common.ActivityHost
import app.update.ActivitySessionBinding
import moe.feng.common.stepperview.VerticalStepperView
import observers.RcStateObserver
import observers.RcStateObserverFactory
import rcui.RcButtonClickListener
import rcui.RcViewModel
import viewutil.ViewLookup

class RcFragment : Fragment() {
    /**
     * Scoped to the host activity, so other fragments that request RcViewModel through
     * activityViewModels get this same instance and state.
     */
    private val viewModel: RcViewModel by activityViewModels()

    /**
     * Non-null only between a successful onCreateView and onDestroyView.
     */
    private var binding: ActivitySessionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_support_rc, container, false)
        // Id of the view being looked up, reported if it is missing
        var id = R.id.cancelButton
        // The lookups are nested so the first missing child stops the chain while id still names
        // it; for example, a missing rcSteps leaves id at R.id.rcSteps.
        val cancelButton = ViewLookup.findChildViewById(R.id.cancelButton, view) as MaterialButton?
        if (cancelButton != null) {
            id = R.id.rcSteps
            val rcSteps = ViewLookup.findChildViewById(R.id.rcSteps, view) as VerticalStepperView?
            if (rcSteps != null) {
                id = R.id.requestAgainButton
                val requestAgainButton = ViewLookup.findChildViewById(R.id.requestAgainButton, view) as MaterialButton?
                if (requestAgainButton != null) {
                    // The cast assumes the layout root is a ConstraintLayout; any other root
                    // throws ClassCastException.
                    val root = view as ConstraintLayout
                    binding = ActivitySessionBinding(root, cancelButton, rcSteps, requestAgainButton, 18)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (binding!!.rcSteps as VerticalStepperView).apply {
            val titles = this@RcFragment.resources.getStringArray(R.array.starting_rc_titles)
            val summaries = this@RcFragment.resources.getStringArray(R.array.starting_rc_summaries)
            setStepperAdapter(ActivityHost(28, titles, summaries, false))
        }

        // The observer is tied to viewLifecycleOwner, so it stops receiving updates once the view
        // is destroyed, even though the view model outlives the fragment.
        viewModel.state.observe(viewLifecycleOwner, RcStateObserver(RcStateObserverFactory(this, 4), 1))

        (binding!!.cancelButton as MaterialButton).setOnClickListener(RcButtonClickListener(this, 0))

        (binding!!.requestAgainButton as MaterialButton).setOnClickListener(RcButtonClickListener(this, 1))
    }
}
