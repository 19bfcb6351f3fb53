/*
 * Relays text typed into an edit field to the remote machine as key events. The field is kept
 * filled with spaces and the cursor at the end; onTextChanged compares each change with lastText,
 * sends one backspace per deleted character and passes each inserted character to sendText.
 * sendText maps a character to a key code plus Shift or Alt presses, or sends the character itself
 * when no mapping applies. Hardware keys first go through handleKeyEvent for function, modifier
 * and navigation keys. suppressTextChange is set before text is changed in code so that the
 * resulting onTextChanged sends nothing, and lastText is refreshed after every change because the
 * diff depends on it.
 */
package com.rallaro.polaris.remotecontrol.ui

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.text.Selection
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.polaris.session.protocol.AppletType
import device.DeviceUtils
import events.KeyStateEvent
import app.input.SingletonAction
import app.keyboard.CodeTables
import app.keyboard.KeyEventTranslator
import app.keyboard.MappedKey
import app.keyboard.RemoteControlInputController
import protocol.InputMessage
import app.session3.IdleState
import kotlin.math.min

class InputConnectionRelayer:
	NonPredictiveEditText,
	View.OnFocusChangeListener
{
	/* Secondary references: */
	
	lateinit var remoteKeyAndMotionEventHandler: RemoteControlInputController
	
	/* Data: */
	
	var lastText: String? = null
	// onTextChanged sets this back to false after every call, so it only ever skips one change.
	var suppressTextChange = true
	
	/* Construction and initialization: */
	
	constructor(context: Context?): super(context) {
		initialize()
	}
	
	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
		initialize()
	}
	
	constructor(context: Context?, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
		initialize()
	}
	
	fun initialize() {
		// Core references:
		var context: Context = context
		// Unwraps one ContextWrapper level; the handler is only taken when the resulting context
		// is a SessionActivity, otherwise it stays unassigned.
		if (context is ContextWrapper) context = context.baseContext
		when (context) {
			is SessionActivity -> remoteKeyAndMotionEventHandler = context.remoteKeyAndMotionEventHandler
		}
		
		// Events & data:
		onFocusChangeListener = this
		resetText()
		// Set again because the onTextChanged caused by resetText's replace has already cleared
		// it; lastText then holds the field's text as the baseline for the first diff.
		suppressTextChange = true
		append(" ")
		lastText = text.toString()
	}
	
	/* General input: */
	
	fun sendText(text: String?) {
		val type = remoteKeyAndMotionEventHandler.appletType
		// Null or empty text sends nothing.
		if (!TextUtils.isEmpty(text)) {
			val modifierFlags = remoteKeyAndMotionEventHandler.buildModifierFlags()
			// Characters are handled one UTF-16 unit at a time, so a surrogate pair means two
			// separate lookups.
			for (i in 0 until text!!.length) {
				var ch = text[i]
				
				// On Macs, look the character up in the Unicode table first:
				val mappedKey = if (type == AppletType.Mac)
					(KeyEventTranslator.unicodeKeys[ch.code] ?: KeyEventTranslator.asciiKeys[ch.code]) as MappedKey?
				else
					KeyEventTranslator.asciiKeys[ch.code] as MappedKey?
				
				// Send the mapped key together with the modifiers it needs (0x20 = Shift, 0x80 = Alt; 16 and 18 are their virtual-key codes; 1 = down, 0 = up):
				if (mappedKey != null) {
					val shifted = mappedKey.shifted
					val keyCode = mappedKey.keyCode
					val altered = mappedKey.boolArg
					// Only mappings with nullArg set are sent from the table; any other character
					// falls through to the raw path below.
					if (mappedKey.nullArg) {
						// Shift is wrapped around the key only when the key needs it and the user
						// does not already hold it; e.g. a shifted key with flags 0x20 gets no
						// extra Shift events.
						val shiftStillActive = shifted && (modifierFlags and 0x20 != 0)
						if (shifted && !shiftStillActive) remoteKeyAndMotionEventHandler.sendKeyEvent(1, 16, 0, modifierFlags)
						val altStillActive = altered && (modifierFlags and 0x80 != 0)
						if (altered && !altStillActive) remoteKeyAndMotionEventHandler.sendKeyEvent(1, 18, 0, modifierFlags)
						// No need to send the Unicode or an invalid character for core control keys (0-31 and 127-159):
						if (keyCode != 0 && (ch in '\u0000'..'\u001F' || ch in '\u007F'..'\u009F')) {
							remoteKeyAndMotionEventHandler.sendKeyEvent(1, keyCode, 0, modifierFlags)
							remoteKeyAndMotionEventHandler.sendKeyEvent(0, keyCode, 0, modifierFlags)
						} else {
							remoteKeyAndMotionEventHandler.sendKeyEvent(1, keyCode, ch.code, modifierFlags)
							remoteKeyAndMotionEventHandler.sendKeyEvent(0, keyCode, ch.code, modifierFlags)
						}
						// Modifiers are released in reverse order of pressing: Alt, then Shift.
						if (altered && !altStillActive) remoteKeyAndMotionEventHandler.sendKeyEvent(0, 18, 0, modifierFlags)
						if (shifted && !shiftStillActive) remoteKeyAndMotionEventHandler.sendKeyEvent(0, 16, 0, modifierFlags)
						continue
					}
				}
				
				// No translation was available - send the character itself:
				if (remoteKeyAndMotionEventHandler.connectionState is IdleState) {
					// Attempt to update the character to match the soft modifiers:
					val flags = remoteKeyAndMotionEventHandler.buildModifierFlags()
					// Unmapped characters are only sent while the connection is in IdleState. Only
					// letters are uppercased, using a fresh read of the flags; e.g. 'a' with 0x20
					// set becomes 'A', while '1' stays '1'.
					if (ch.isLetter() && (flags and 0x20 != 0)) ch = ch.uppercaseChar()
					// Mac and Windows receive the character code with key code 0 and flags 256, as
					// a down and then an up event; other applets get the events of the device's
					// virtual key map.
					if (type == AppletType.Mac || type == AppletType.Windows) {
						// Send key presses based on the modified character (Unicode):
						remoteKeyAndMotionEventHandler.sendKeyEvent(1, 0, ch.code, 256)
						remoteKeyAndMotionEventHandler.sendKeyEvent(0, 0, ch.code, 256)
					} else {
						// Send key presses based on the modified character (ASCII/KeyEvent based - deprecated):
						val translator = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
						// getEvents returns null when the character has no key sequence on that
						// map, and then nothing is sent.
						@Suppress("DEPRECATION") val events = translator.getEvents(ch.toString().toCharArray())
						if (events != null) for (event in events) {
							val pressed = event.action == KeyEvent.ACTION_DOWN
							val localKeyCode = event.keyCode
							// A local key code with no entry in CodeTables.secondaryTable is sent
							// as it is.
							val protocolKeyCode = CodeTables.secondaryTable[localKeyCode] ?: localKeyCode.toShort()
							remoteKeyAndMotionEventHandler.session.sessionKeeper.sendRemoteControlEvent(InputMessage(5.toByte(), KeyStateEvent().also {
								it.keyCode = protocolKeyCode
								it.releaseFlag = (if (!pressed) 1 else 0).toByte()
							}))
						}
					}
				}
			}
		}
	}
	
	/* Actions: */
	
	// Forwards special and modifier keys as Windows virtual-key codes; modifier flags: 0x10 = Meta, 0x20 = Shift, 0x40 = Ctrl, 0x80 = Alt
	fun handleKeyEvent(event: KeyEvent): Boolean {
		val down = event.action == KeyEvent.ACTION_DOWN
		// KEYCODE_F1 is 131, so subtracting 19 gives 112 for F1 and 123 for F12.
		if (event.keyCode >= KeyEvent.KEYCODE_F1 && event.keyCode <= KeyEvent.KEYCODE_F12) {
			// F1 to F12 map to virtual-key codes 112 to 123:
			remoteKeyAndMotionEventHandler.sendKey(event.keyCode - 19, down)
			return true
		}
		var handled = true
		val modifierFlags = remoteKeyAndMotionEventHandler.buildModifierFlags()
		when (event.keyCode) {
			// A modifier is toggled only when the key's state differs from its flag: pressing Alt
			// with 0x80 clear sets it, and releasing it with 0x80 set clears it. A repeated down
			// changes nothing but still counts as handled.
			KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> if (down && modifierFlags and 0x80 == 0 || !down && modifierFlags and 0x80 != 0) remoteKeyAndMotionEventHandler.toggleModifier(0x80) else handled = true
			KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> if (down && modifierFlags and 0x20 == 0 || !down && modifierFlags and 0x20 != 0) remoteKeyAndMotionEventHandler.toggleModifier(0x20) else handled = true
			KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> if (down && modifierFlags and 0x40 == 0 || !down && modifierFlags and 0x40 != 0) remoteKeyAndMotionEventHandler.toggleModifier(0x40) else handled = true
			KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_META_RIGHT -> if (down && modifierFlags and 0x10 == 0 || !down && modifierFlags and 0x10 != 0) remoteKeyAndMotionEventHandler.toggleModifier(0x10) else handled = true
			KeyEvent.KEYCODE_TAB -> remoteKeyAndMotionEventHandler.sendKey(9, down)
			KeyEvent.KEYCODE_ESCAPE -> remoteKeyAndMotionEventHandler.sendKey(27, down)
			// Forward delete is consumed even when DeviceUtils reports that it is handled locally;
			// in that case nothing is sent.
			KeyEvent.KEYCODE_FORWARD_DEL -> if (!DeviceUtils.handlesForwardDelLocally(context)) remoteKeyAndMotionEventHandler.sendKey(46, down)
			KeyEvent.KEYCODE_MOVE_HOME -> remoteKeyAndMotionEventHandler.sendKey(36, down)
			KeyEvent.KEYCODE_MOVE_END -> remoteKeyAndMotionEventHandler.sendKey(35, down)
			KeyEvent.KEYCODE_INSERT -> remoteKeyAndMotionEventHandler.sendKey(45, down)
			else -> handled = false
		}
		// False lets onKeyDown and onKeyUp pass the event to the text field, whose text changes
		// are then relayed through onTextChanged.
		return handled
	}
	
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (!handleKeyEvent(event)) {
			val copy = SingletonAction.copyKeyEvent(event)
			// Backspace is consumed even when the text field did not handle it:
			if (!super.onKeyDown(keyCode, copy) && copy.keyCode != KeyEvent.KEYCODE_DEL) return false
		}
		return true
	}
	
	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		return if (handleKeyEvent(event)) true else when (keyCode) {
			// Enter is sent only on key up, as a newline through sendText, and the field is then
			// reset.
			KeyEvent.KEYCODE_ENTER -> {
				sendText("\n")
				resetText()
				true
			}
			else -> {
				super.onKeyUp(keyCode, SingletonAction.copyKeyEvent(event))
			}
		}
	}
	
	override fun onFocusChange(v: View, hasFocus: Boolean) {
		// When the field loses focus during an active session, the fragment's toolbar is shown
		// again on the UI thread.
		if (remoteKeyAndMotionEventHandler.isSessionActive && !hasFocus) {
			val fragment = remoteKeyAndMotionEventHandler.fragment
			if (fragment != null) {
				fragment.requireActivity().runOnUiThread { fragment.animateToolbarVisibility(true) }
			}
		}
	}

	override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
		if (text == null) return
		// Skip the change caused by a reset:
		if (!suppressTextChange) {
			// Extract changes based on start, length before and length after:
			val routineEnd = min(lengthBefore, lengthAfter) + start
			var matchingChars = 0
			for (i in start until routineEnd) if (lastText!![i] == text[i]) matchingChars++ else break
			val deleted = lengthBefore - matchingChars
			val inserted = lengthAfter - matchingChars
			
			// Send the changes one by one:
			if (deleted != 0 || inserted != 0) {
				// Each deletion becomes one backspace through the controller; onKeyUp follows only
				// when onKeyDown accepted it.
				for (i in 0 until deleted) {
					val event = backspaceKeyEvent
					val keyCode = event.keyCode
					if (remoteKeyAndMotionEventHandler.onKeyDown(keyCode, event)) {
						remoteKeyAndMotionEventHandler.onKeyUp(keyCode, event)
					}
				}
				for (i in start + matchingChars until start + lengthAfter) {
					sendText("" + text[i])
				}
			}
			
			// Reset when the text is empty or the last inserted character is a space:
			val last = start + lengthAfter - 1
			// The reset is posted to run after this change completes, and is skipped when handler
			// is null. E.g. a space typed at index 4 gives last 4, and text[4] is ' ', so the
			// field is reset; a deletion at start 0 gives last -1.
			if (text.isEmpty() || last < 0 || last < text.length && text[last] == ' ') handler?.post { resetText() }
		}
		// lastText is updated even for a skipped change, so the next diff starts from the current
		// text.
		suppressTextChange = false
		lastText = text.toString()
		super.onTextChanged(text, start, lengthBefore, lengthAfter)
	}
	
	override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
		// Same setup as in initialize: the field is reset before it gains focus, so older typing
		// is not part of the next diff.
		resetText()
		suppressTextChange = true
		append(" ")
		lastText = text.toString()
		return super.requestFocus(direction, previouslyFocusedRect)
	}
	
	/* Reset: */
	
	fun resetText() {
		val text = text ?: return
		// The text is replaced only when it is not exactly three spaces, so a field already in
		// that state causes no change; the cursor is always moved to the end.
		if (text.length != 3 || text.toString() != "   ") {
			suppressTextChange = true
			text.replace(0, text.length, "   ")
		}
		Selection.setSelection(text, text.length)
	}
	
	// backspaceKeyEvent is a single shared ACTION_DOWN event for KEYCODE_DEL with down and event
	// time 1, used in onTextChanged for both onKeyDown and onKeyUp.
	companion object {
		
		/* Helpers: */
		
		@JvmField
		val backspaceKeyEvent = KeyEvent(1, 1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0)
		
	}
	
}
