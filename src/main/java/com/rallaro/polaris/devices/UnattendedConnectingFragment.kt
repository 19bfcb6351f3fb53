/*
 * Shows a screen whose only wired child is a Compose progress view: onCreateView inflates the
 * layout, throws if that view is missing, sets its Compose content and keeps layout and view in
 * binding until onDestroyView.
 */
package com.rallaro.polaris.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.rallaro.R
import databinding.ComponentHolder
import ui.HotSpotTexture

class UnattendedConnectingFragment : Fragment() {
	var binding: ComponentHolder? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_unattended_connecting, container, false)
		val progress: ComposeView? = ViewBindings.findChildViewById(
			view,
			R.id.progress
		)
		// findChildViewById returns null when the layout has no child with that id, and the
		// exception message then names that id's resource name.
		if (progress == null) {
			val resourceName = view.resources.getResourceName(R.id.progress)
			throw NullPointerException("Missing required view with ID: ".plus(resourceName))
		}

		binding = ComponentHolder(view as ConstraintLayout, progress)
		progress.setContent(HotSpotTexture.content)
		val root = binding!!.root as ConstraintLayout
		return root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// binding stays null from here until the next onCreateView.
		binding = null
	}
}
