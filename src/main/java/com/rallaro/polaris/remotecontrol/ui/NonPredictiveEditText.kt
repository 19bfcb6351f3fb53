package com.rallaro.polaris.remotecontrol.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import remotesession.FallbackInputConnection

/**
 * An edit text that turns off auto-correction, auto-completion and suggestions, and shows the soft keyboard when touched.
 */
open class NonPredictiveEditText: AppCompatEditText {
	
	/* Construction and initialization: */
	
	constructor(context: Context?): super(context!!) {
		// Clear auto-correction, auto-completion and related flags, and request no suggestions:
		inputType = inputType and 0x190b1.inv() or 0x80000
	}
	
	constructor(context: Context?, attrs: AttributeSet?): super(context!!, attrs) {
		inputType = inputType and 0x190b1.inv() or 0x80000
	}
	
	constructor(context: Context?, attrs: AttributeSet?, defStyle: Int): super(context!!, attrs, defStyle) {
		inputType = inputType and 0x190b1.inv() or 0x80000
	}
	
	/* Function overriding: */
	
	final override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
		val connection: InputConnection? = super.onCreateInputConnection(outAttrs)
		// The input method always gets a connection; FallbackInputConnection is used when the base
		// class returns null.
		return connection ?: FallbackInputConnection(this)
	}

	final override fun onTouchEvent(event: MotionEvent): Boolean {
		val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		// Every touch asks for the soft keyboard before normal touch handling. The override is
		// final, so subclasses cannot drop this.
		imm.showSoftInput(this, 0)
		return super.onTouchEvent(event)
	}

}
