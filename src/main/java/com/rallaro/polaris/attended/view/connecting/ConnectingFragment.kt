/*
 * Shows the connecting screen by building a ComposeView on the fragment's context and setting
 * ConnectingScreenContent.content as its composition, with no layout inflation or view binding.
 */
package com.rallaro.polaris.attended.view.connecting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import connectingui.ConnectingScreenContent

class ConnectingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireContext throws IllegalStateException when the fragment has no host context.
        val ctx = this.requireContext()

        return ComposeView(ctx).apply {
            setContent(content = ConnectingScreenContent.content)
        }
    }
}
