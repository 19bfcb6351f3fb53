/*
 * Passes view attach and detach events to one of several owners, picking the behaviour by the
 * integer f and casting the object s to the type that branch needs. On attach, only values 0, 1
 * and 4 act, and each adds accessibility listeners. On detach, 0, 1 and 4 call the matching remove
 * methods. Values 2 and 3 drop a global layout listener and unregister this listener, 5 disposes a
 * compose view's state unless a pooling-container tag is found, and any other value unregisters
 * this listener and cancels a Task. The casts are unchecked, so f must match the runtime type of s
 * or a ClassCastException is thrown.
 */
package com.google.android.material.search

import android.view.View
import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.view.accessibility.b_2
import com.rallaro.R
import coroutines.Task
import platform.AccessibilityTracker
import popup.LayoutListenerPopup
import popup.TreeObserverPopup
import sequences.SequenceUtils
import viewcompat.ParentLookup

// Attach-state listener shared by several owners; f selects how the owner held in s is handled.
class a_2(@JvmField val s: Any, @JvmField val f: Int) :
    View.OnAttachStateChangeListener
{
    override fun onViewAttachedToWindow(v: View)
    {
        when (f)
        {
            0 ->
            {
                val searchBar = s as SearchBar
                searchBar.H1
                    .addTouchExplorationStateChangeListener(b_2(searchBar.I1))
            }
            1 ->
            {
                val adapter = s as com.google.android.material.textfield.l_2
                val accessibilityManager = adapter.K0
                // Registration happens only when L0 and K0 are non-null and the view is attached;
                // if any condition fails, the attach event is ignored.
                if (adapter.L0 != null && accessibilityManager != null &&
                    adapter.isAttachedToWindow
                ) {
                    accessibilityManager.addTouchExplorationStateChangeListener(b_2(adapter.L0))
                }
            }
            4 ->
            {
                val horizonHeaderViewHolder = s as AccessibilityTracker
                val accessibilityManager2 = horizonHeaderViewHolder.accessibilityManager
                // The detach branch for 4 removes these same two listener objects, read from the
                // same fields.
                accessibilityManager2.addAccessibilityStateChangeListener(
                    horizonHeaderViewHolder.enabledStateListener
                )
                accessibilityManager2.addTouchExplorationStateChangeListener(
                    horizonHeaderViewHolder.touchExplorationListener
                )
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View)
    {
        when (f)
        {
            0 ->
            {
                val searchBar = s as SearchBar
                searchBar.H1
                    .removeTouchExplorationStateChangeListener(b_2(searchBar.I1))
            }
            1 ->
            {
                val searchBar = s as com.google.android.material.textfield.l_2
                // Removal skips the isAttachedToWindow check that the attach branch applies.
                if (searchBar.L0 != null && searchBar.K0 != null
                ) {
                    searchBar.K0
                        ?.removeTouchExplorationStateChangeListener(b_2(searchBar.L0))
                }
            }
            2 ->
            {
                val adapter = s as TreeObserverPopup
                val viewTreeObserver = adapter.treeObserver
                // With a null treeObserver no layout listener removal is attempted, but this
                // attach-state listener is still unregistered below.
                if (viewTreeObserver != null)
                {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException when
                    // used, so the stored one is first replaced by the view's current observer.
                    if (!viewTreeObserver.isAlive)
                    {
                        adapter.treeObserver = v.viewTreeObserver
                    }
                    adapter.treeObserver.removeGlobalOnLayoutListener(adapter.globalLayoutListener)
                }
                // Unregistering from v makes this cleanup one-shot: a later attach and detach of
                // the same view does not run it again.
                v.removeOnAttachStateChangeListener(this)
            }
            3 ->
            {
                val slideDetector = s as LayoutListenerPopup
                val onGlobalLayoutListener = slideDetector.treeObserver
                if (onGlobalLayoutListener != null)
                {
                    // Same steps as branch 2, applied to a LayoutListenerPopup.
                    if (!onGlobalLayoutListener.isAlive)
                    {
                        slideDetector.treeObserver = v.viewTreeObserver
                    }
                    slideDetector.treeObserver.removeGlobalOnLayoutListener(slideDetector.globalLayoutListener)
                }
                v.removeOnAttachStateChangeListener(this)
            }
            4 ->
            {
                val horizonHeaderViewHolder = s as AccessibilityTracker
                // The pending runnable is cancelled before the listeners are removed, so it cannot
                // run after the view has left the window.
                horizonHeaderViewHolder.handler
                    .removeCallbacks(horizonHeaderViewHolder.pendingRunnable)
                val accessibilityManager = horizonHeaderViewHolder.accessibilityManager
                accessibilityManager.removeAccessibilityStateChangeListener(
                    horizonHeaderViewHolder.enabledStateListener
                )
                accessibilityManager.removeTouchExplorationStateChangeListener(
                    horizonHeaderViewHolder.touchExplorationListener
                )
            }
            5 ->
            {
                val abstractComposeView = s as AbstractComposeView
                var z = false
                // Iterates the sequence SequenceUtils.generate builds from ParentLookup.instance
                // and the view's parent; elements that are not Views are skipped.
                loop@ for (parent in SequenceUtils.generate(ParentLookup.instance,
                    abstractComposeView.parent))
                {
                    if (parent is View)
                    {
                        val view = parent
                        // Only a tag that is the Boolean true counts. A missing or non-Boolean tag
                        // gives false and the loop continues, while an element tagged true stops
                        // the loop with z set to true.
                        z = when (val tag = view.getTag(R.id.is_pooling_container_tag))
                        {
                            null -> false
                            is Boolean -> tag
                            else -> false
                        }
                        if (z)
                        {
                            break@loop
                        }
                    }
                }
                // When no element carried a true pooling-container tag, A is disposed if present,
                // cleared, and a layout is requested; otherwise nothing is touched.
                if (!z)
                {
                    abstractComposeView.A?.dispose()
                    abstractComposeView.A = null
                    abstractComposeView.requestLayout()
                }
            }
            else ->
            {
                // Any f outside 0 to 5 lands here, so s must be a Task; the listener is removed
                // before the task is cancelled with a null cause.
                v.removeOnAttachStateChangeListener(this)
                (s as Task).cancel(null)
            }
        }
    }
}
