/*
 * Shows the reconnecting screen from fragment_support_reconnecting. onCreateView requires an info
 * TextView and a progress ComposeView, stores the root and progress in the binding, and renders
 * ReconnectingScreenContent.content into the progress view. onDestroyView clears the binding. Hilt
 * injection comes through the generated Hilt_ReconnectingFragment base.
 */
package com.rallaro.polaris.attended.view.reconnect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.rallaro.R
import dagger.hilt.android.AndroidEntryPoint
import app.remotecontrol.Dispatcher
import reconnectingui.ReconnectingScreenContent
import viewutil.ViewLookup

@AndroidEntryPoint
class ReconnectingFragment : Hilt_ReconnectingFragment() {
    private var binding: Dispatcher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_support_reconnecting, container, false)
        // Id of the view being looked up, reported if it is missing
        var id = R.id.info
        // The info view is only checked for presence and is not kept in the binding.
        if (ViewLookup.findChildViewById(R.id.info, view) as TextView? != null) {
            id = R.id.progress
            val progress = ViewLookup.findChildViewById(R.id.progress, view) as ComposeView?
            if (progress != null) {
                binding = Dispatcher(view as ConstraintLayout, progress)
                progress.setContent(content = ReconnectingScreenContent.content)
                return binding!!.root as ConstraintLayout
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Reached when either child is missing; id names the first one not found.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
