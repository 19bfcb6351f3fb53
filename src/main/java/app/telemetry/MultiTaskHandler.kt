/*
 * Bundles several unrelated callbacks into one class that acts as an RxJava Consumer and as a
 * ViewBinding. Each constructor fixes kind and fills first and second with the objects that kind
 * needs. accept, getRoot and toString then cast those fields to the types that their branch
 * expects. A handler built by one constructor is only usable through the methods that match its
 * kind.
 */
package app.telemetry

import android.view.View
import android.view.WindowInsetsAnimation
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.viewbinding.ViewBinding

import app.account.AuthEvent
import app.hosts.HostModel
import app.session3.IdleState
import app.session3.RemoteControlState

import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment

import io.reactivex.rxjava3.functions.Consumer

import java.lang.ref.Reference
import java.util.Collections
import java.util.HashMap
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The Firebase component provider kind 12 holds. */
private typealias Provider = com.google.firebase.inject.Provider<*>

/**
 * One class backs several unrelated callbacks. kind picks the branch in accept and toString,
 * and the meaning of first and second depends on it. A mismatched kind fails with
 * ClassCastException.
 */
class MultiTaskHandler : Consumer<Any>, ViewBinding {
    // Selects which of the bundled behaviours this instance performs.
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    // second is taken before first here, and marker only gives this constructor a distinct
    // signature, since its value is ignored.
    constructor(kind: Int, second: Any?, first: Any?, marker: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    // marker is ignored, and first and second stay null.
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    // Kind 1 keeps the root and the text view, but the ComposeView argument is not stored.
    constructor(root: ConstraintLayout, composeView: ComposeView, textView: TextView) {
        kind = 1
        first = root
        second = textView
    }

    // Kind 9 gets two AtomicIntegers, and every other kind gets two empty ConcurrentHashMaps.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> {
                first = AtomicInteger()
                second = AtomicInteger()
            }

            else -> {
                first = ConcurrentHashMap<Any, Any>()
                second = ConcurrentHashMap<Any, Any>()
            }
        }
    }

    // Kind 12 pairs the provider with an empty map that is wrapped for synchronized access.
    constructor(provider: Provider) {
        kind = 12
        second = Collections.synchronizedMap(HashMap<Any, Any>())
        first = provider
    }

    // Kind 2 converts the platform lower and upper bounds to androidx Insets, which toString
    // prints.
    constructor(bounds: WindowInsetsAnimation.Bounds) {
        kind = 2
        first = Insets.toCompatInsets(bounds.lowerBound)
        second = Insets.toCompatInsets(bounds.upperBound)
    }

    override fun accept(p0: Any) {
        when (kind) {
            // The preference is enabled only while the state is IdleState, and the change runs on
            // the UI thread. Nothing happens if the fragment has no activity.
            3 -> {
                val state = p0 as RemoteControlState
                val fragment: Fragment = first as RCSettingsFragment
                val activity = fragment.activity
                if (activity != null) {
                    val preference = second as Preference
                    activity.runOnUiThread { preference.isEnabled = state is IdleState }
                }
            }

            else -> {
                // Any kind other than 3 treats the value as an AuthEvent, so the cast throws for
                // any other value.
                p0 as AuthEvent

                // The weak reference is read again before the dialog is shown. If the activity has
                // been collected, both the dispose step and the dialog step are skipped.
                val weakActivity: Reference<*> = first as WeakReference<*>
                val current = weakActivity.get() as MainActivity?
                if (current != null) {
                    current.pendingRequest?.dispose()
                }
                val activity = weakActivity.get() as MainActivity?
                activity?.showAccessCodeDialog(second as HostModel)
            }
        }
    }

    // Only the kind-1 constructor puts a ConstraintLayout in first.
    override fun getRoot(): View = first as ConstraintLayout

    /** The binding's progress text (UnavailableFragment's progressInfo). */
    val progressInfo: Any?
        get() = second

    override fun toString(): String {
        when (kind) {
            // Only kind 2 formats its fields, and every other kind uses the default Object string.
            2 -> return "Bounds{lower=" + (first as Insets) + " upper=" + (second as Insets) + "}"

            else -> return super.toString()
        }
    }
}
