/*
 * Shows a dialog of key-combination buttons for a remote session and turns each tap into key
 * events sent through RemoteControlInputController. onCreateDialog reads the applet type and
 * attended flag from the fragment arguments, inflates the layout, labels or hides the desktop and
 * Android button groups, and registers the fragment as the click listener for both the buttons and
 * the cancel button. onClick(View) then sends the chosen combination and closes the dialog.
 */
package com.rallaro.polaris.remotecontrol.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.binding.BindingRegistry
import com.rallaro.R
import com.rallaro.polaris.session.protocol.AppletType
import app.keyboard.RemoteControlInputController
import remotecontrol.RemoteControlBindingBase

class ComboKeysDialogFragment:
	Hilt_ComboKeysDialogFragment(), // Included Dagger injections
	DialogInterface.OnClickListener, View.OnClickListener {
	
	/**
	 * Not assigned in this class; it must be set before any button is tapped, because onClick
	 * reads it first.
	 */
	lateinit var remoteKeyAndMotionEventHandler: RemoteControlInputController
	
	var binding: RemoteControlBindingBase? = null
	var appletType: AppletType = AppletType.Unknown
	var attended = false
	
	override fun onClick(v: View) {
		// Modifier flags: 0x10 = Cmd/Win, 0x20 = Shift, 0x80 = Alt. Key codes are Windows virtual-key codes
		// (9 = Tab, 16 = Shift, 18 = Alt, 81 = Q, 91 = left Win/Cmd, 112 to 118 = F1 to F7).
		val modifierFlags = remoteKeyAndMotionEventHandler.buildModifierFlags()
		val handler = remoteKeyAndMotionEventHandler
		when (v.id) {
			R.id.btnAltTabOrCmdTab -> if (appletType == AppletType.Mac) {
				// A Cmd the user already holds is not pressed or released again; e.g. with flags
				// 0x10 only Tab down and up are sent.
				val commandDown = modifierFlags and 0x10 != 0
				if (!commandDown) handler.sendKey(91, true)
				handler.sendKey(9, true)
				handler.sendKey(9, false)
				if (!commandDown) handler.sendKey(91, false)
			} else {
				val altDown = modifierFlags and 0x80 != 0
				if (!altDown) handler.sendKey(18, true)
				handler.sendKey(9, true)
				handler.sendKey(9, false)
				if (!altDown) handler.sendKey(18, false)
			}
			// The Mac branch wraps Q in Shift and then Cmd, and releases them in reverse order,
			// skipping any modifier already set; other applets call sendFullRefresh.
			R.id.btnCtrlAltDelOrShiftCmdQ -> if (appletType == AppletType.Mac) {
				val shiftDown = modifierFlags and 0x20 != 0
				val commandDown = modifierFlags and 0x10 != 0
				if (!shiftDown) handler.sendKey(16, true)
				if (!commandDown) handler.sendKey(91, true)
				handler.sendKey(81, true)
				handler.sendKey(81, false)
				if (!commandDown) handler.sendKey(91, false)
				if (!shiftDown) handler.sendKey(16, false)
			} else {
				handler.sendFullRefresh()
			}
			R.id.btnAndroidF1 -> handler.sendKeyPress(112)
			R.id.btnAndroidF2 -> handler.sendKeyPress(113)
			R.id.btnAndroidF3 -> handler.sendKeyPress(114)
			R.id.btnAndroidF4 -> handler.sendKeyPress(115)
			R.id.btnAndroidF5 -> handler.sendKeyPress(116)
			R.id.btnAndroidF6 -> handler.sendKeyPress(117)
			R.id.btnAndroidF7 -> handler.sendKeyPress(118)
		}
		// Every tap closes the dialog, including a tap on a view whose id matches no branch.
		dismiss()
	}
	
	/**
	 * Only the cancel button is registered with this listener in onCreateDialog.
	 */
	override fun onClick(dialog: DialogInterface, which: Int) {
		when (which) {
			DialogInterface.BUTTON_NEGATIVE -> dismiss()
			else -> Unit
		}
	}
	
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Core definitions & data:
		appletType = requireArguments().getSerializable("_to") as AppletType
		attended = requireArguments().getBoolean("_attended")
		
		// View:
		val builder = AlertDialog.Builder(requireActivity())
		val inflater = LayoutInflater.from(context)
		binding = BindingRegistry.mapper.bind(inflater.inflate(R.layout.dlg_combokeys, null, false)) as RemoteControlBindingBase?
		binding!!.clickListener = this
		builder.setNegativeButton(getString(R.string.common_cancel), this)
		
		// Applet types other than Windows, Mac and Android keep every button group visible.
		when (appletType) {
			AppletType.Windows, AppletType.Mac -> {
				binding!!.firstKeyButton.text = if (appletType == AppletType.Mac) "Cmd+Tab" else "Alt+Tab"
				// On Windows the second button shows Ctrl+Alt+Del only when the session is not
				// attended and is hidden otherwise; on Mac it always shows Shift+Cmd+Q.
				if (!attended || appletType == AppletType.Mac) binding!!.secondKeyButton.text = if (appletType == AppletType.Mac) "Shift+Cmd+Q" else "Ctrl+Alt+Del" else binding!!.secondKeyButton.visibility = View.GONE
				binding!!.shortcutsForAndroid.visibility = View.GONE
			}
			AppletType.Android -> {
				binding!!.comboKeysForDesktops.visibility = View.GONE
			}
			else -> Unit
		}
		
		builder.setView(binding!!.root)
		return builder.create()
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Cleared so the inflated views are not held after the view is destroyed.
		binding = null
	}
	
}
