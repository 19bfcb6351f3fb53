/*
 * Shows the unavailable screen from fragment_support_unavailable and picks its message from a
 * state carried by UnavailableViewModel. The init block sets up an ArgsLazy whose value, produced
 * through UnavailableViewModelInitializer with this fragment, is read in onViewCreated.
 * onCreateView requires the progress ComposeView and the progressInfo TextView, keeps them in the
 * binding until onDestroyView, and renders UnavailableScreenContent.content into progress;
 * onViewCreated then sets the text of progressInfo.
 */
package com.rallaro.polaris.attended.view.unavailable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.rallaro.R
import common.ArgsLazy
import app.telemetry.MultiTaskHandler
import unavailableui.UnavailableScreenContent
import unavailableui.UnavailableViewModel
import unavailableui.UnavailableViewModelInitializer
import viewutil.ViewLookup

class UnavailableFragment : Fragment() {
    /**
     * Despite its name, this holds the ArgsLazy, not the view model; its value is cast to
     * UnavailableViewModel when read.
     */
    private val viewModel: ArgsLazy

    private var binding: MultiTaskHandler? = null

    init {
        // Lazily resolves the screen's arguments from this fragment
        val argsLazy = ArgsLazy()
        argsLazy.argsClass = UnavailableViewModel::class
        argsLazy.argumentProducer = UnavailableViewModelInitializer(this)
        viewModel = argsLazy
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_support_unavailable, container, false)
        // Id of the view being looked up, reported if it is missing
        var id = R.id.progress
        val progress = ViewLookup.findChildViewById(R.id.progress, view) as ComposeView?
        if (progress != null) {
            id = R.id.progressInfo
            val progressInfo = ViewLookup.findChildViewById(R.id.progressInfo, view) as TextView?
            if (progressInfo != null) {
                this.binding = MultiTaskHandler(view as ConstraintLayout, progress, progressInfo)
                progress.setContent(content = UnavailableScreenContent.content)
                // binding was set just above, so the !! cannot fail here.
                return binding!!.root as ConstraintLayout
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
        // Only the exact string ClientPerformingReboot selects the rebooting message; any other
        // state, including an unknown one, shows the customer-unavailable text.
        when ((viewModel.value as UnavailableViewModel).state) {
            "ClientPerformingReboot" ->
                (binding!!.progressInfo as TextView).text = getString(R.string.support_session_rebooting)
            else ->
                (binding!!.progressInfo as TextView).text = getString(R.string.support_flow_customer_unavailable)
        }
    }
}
