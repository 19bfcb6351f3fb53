/*
 * Wraps a window's existing Window.Callback so that each window event is logged and then passed to
 * that callback, while touch events also go to a gesture detector. Each override forwards to
 * originalCallback and returns its answer. When originalCallback is null, Boolean methods return
 * false, View and ActionMode methods return null, and the rest do nothing. Only two methods add
 * behavior of their own. dispatchTouchEvent hands a copy of each non-null touch to gestureDetector
 * after the original callback has handled it. onDetachedFromWindow invokes removeWindowFromList
 * with windowId before forwarding.
 */
package sdk.pendo.io.ui

import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import pe.ParamDescriptor
import sdk.pendo.io.logging.PendoLogger

/**
 * originalCallback is a public val, so code holding this wrapper can read the callback it
 * delegates to; windowId is used only as the argument passed to removeWindowFromList when the
 * window detaches.
 */
internal class PendoWindowCallback(
    val originalCallback: Window.Callback?,
    private val gestureDetector: GestureDetector,
    private val windowId: Int,
    private val removeWindowFromList: ParamDescriptor
) : Window.Callback {
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyEvent $event")
        // The ?: false fallback is the pattern for the Boolean overrides here: with no original
        // callback, the event is reported as not handled.
        return originalCallback?.dispatchKeyEvent(event) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyShortcutEvent $event")
        return originalCallback?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTouchEvent $event, originalCallback ${this.originalCallback}")
        // result starts false and is set only from the original callback, so the value returned is
        // the app's own consumption decision, never the gesture detector's.
        var result : Boolean = false
        event?.let {
            result = this.originalCallback?.dispatchTouchEvent(it) ?: false

            // The gesture detector gets its own copy of the event after the original callback handled it
            val eventCopy = MotionEvent.obtain(event)
            // An Exception thrown by the gesture detector is logged and swallowed, so it neither
            // propagates to the window nor changes result.
            try {
                gestureDetector.onTouchEvent(eventCopy)
            } catch (e: Exception) {
                PendoLogger.e(TAG, "Error processing touch event in gestureDetector", e)
            }
        }
        ?: return originalCallback?.dispatchTouchEvent(null) ?: false

        return result
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTrackballEvent $event")
        return originalCallback?.dispatchTrackballEvent(event)?: false
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchGenericMotionEvent $event")
        return originalCallback?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchPopulateAccessibilityEvent $event")
        return originalCallback?.dispatchPopulateAccessibilityEvent(event)?: false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        PendoLogger.d(TAG, "onCreatePanelView $featureId")
        // Unlike the Boolean methods, a missing original callback yields null here, which
        // Window.Callback treats as a request for the default panel view.
        return originalCallback?.onCreatePanelView(featureId)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onCreatePanelMenu $featureId $menu")
        return originalCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onPreparePanel $featureId $view $menu")
        return originalCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onMenuOpened $featureId $menu")
        return originalCallback?.onMenuOpened(featureId, menu)?: false
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        PendoLogger.d(TAG, "onMenuItemSelected $featureId $item")
        return originalCallback?.onMenuItemSelected(featureId, item)?: false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        PendoLogger.d(TAG, "onWindowAttributesChanged $params")
        originalCallback?.onWindowAttributesChanged(params)
    }

    override fun onContentChanged() {
        PendoLogger.d(TAG, "onContentChanged")
        originalCallback?.onContentChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        PendoLogger.d(TAG, "onWindowFocusChanged $hasFocus, originalCallback $originalCallback")
        originalCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onAttachedToWindow() {
        PendoLogger.d(TAG, "onAttachedToWindow ")
        originalCallback?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        PendoLogger.d(TAG, "onDetachedFromWindow ")
        // Removal runs before the original callback's onDetachedFromWindow, so the window is
        // dropped from the list even if that callback throws.
        removeWindowFromList.invoke(windowId)
        originalCallback?.onDetachedFromWindow()
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        PendoLogger.d(TAG, "onPanelClosed $featureId $menu")
        originalCallback?.onPanelClosed(featureId, menu)
    }

    override fun onSearchRequested(): Boolean {
        PendoLogger.d(TAG, "onSearchRequested ")
        return originalCallback?.onSearchRequested() ?: false
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        PendoLogger.d(TAG, "onSearchRequested $searchEvent")
        return originalCallback?.onSearchRequested(searchEvent) ?: false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback")
        return originalCallback?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback $type")
        return originalCallback?.onWindowStartingActionMode(callback, type)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeStarted $mode")
        originalCallback?.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeFinished $mode")
        originalCallback?.onActionModeFinished(mode)
    }

    companion object {
        private const val TAG = "PendoWindowCallback"
    }
}
