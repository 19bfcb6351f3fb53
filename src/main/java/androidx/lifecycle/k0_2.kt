/*
 * Runs one of many unrelated callbacks as a Runnable. The constructor pairs a target s with a
 * selector f, and run() switches on f, casts s to the type that branch expects and calls into it.
 * Every branch casts, so a selector posted with the wrong kind of target fails with
 * ClassCastException when it runs. Any selector outside 0 to 28 treats s as a RemoteViewRenderer.
 * The branches with several steps are the preference write-back in a(), the pause/stop logic in
 * branch 0 and the font load in branch 16.
 */
package androidx.lifecycle

import a9.t1_2
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Trace
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidComposeView
import androidx.preference.SwitchPreference
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import com.rallaro.R
import com.rallaro.polaris.biometrics.UnlockActivity
import com.rallaro.polaris.remotecontrol.ui.InputConnectionRelayer
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer
import com.rallaro.polaris.settings.SettingsFragment
import com.rallaro.utils.CommonUtils
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.core.internal.modules.AssetsModulesLoader
import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.RootViewsSpy
import io.sentry.android.replay.WindowRecorder
import io.sentry.logger.LoggerBatchProcessor
import java.nio.MappedByteBuffer
import java.util.ArrayDeque
import sdk.pendo.io.Pendo
import sdk.pendo.io.PendoInternal
import sdk.pendo.io.actions.GuideTapOnManager
import sdk.pendo.io.views.custom.PendoFloatingVisualGuideView
import sdk.pendo.io.views.listener.FloatingListenerButton
import viewer.RemoteViewer

/** Posted action; [f] selects which of the merged actions runs on [s]. */
class k0_2(@JvmField val s: Any?, @JvmField val f: Int) : Runnable {

    /**
     * The fragment argument is not kept. Only the preference is stored, with selector 2, so run()
     * passes CommonUtils.isBiometricsEnabled() to its D.
     */
    constructor(fragment: SettingsFragment, s: SwitchPreference) : this(s, 2)

    /** Writes the queued items back to preferences, each followed by the separator. */
    @Suppress("UNCHECKED_CAST")
    private fun a() {
        val queue = s as b1_2
        // The deque's monitor is held for the whole loop, so other code that locks the same deque
        // cannot change it mid-iteration. The separator follows the last item too: items "a" and
        // "b" with separator ";" are stored as "a;b;". commit() writes before the lock is
        // released.
        synchronized(queue.X as ArrayDeque<*>) {
            val editor = (queue.f as SharedPreferences).edit()
            val key = queue.s as String
            val builder = StringBuilder()
            for (item in queue.X as ArrayDeque<String>) {
                builder.append(item)
                builder.append(queue.A as String)
            }
            editor.putString(key, builder.toString()).commit()
        }
    }

    override fun run() {
        when (f) {
            0 -> {
                val owner = s as ProcessLifecycleOwner
                val registry = owner.Z
                // ON_PAUSE goes out only when counter s is zero. ON_STOP goes out only when f is
                // also zero and A records a pause. With both counters at zero, ON_PAUSE therefore
                // precedes ON_STOP in a single run. With s at 1 and A false, nothing is sent.
                if (owner.s == 0) {
                    owner.A = true
                    registry.f(o_2.ON_PAUSE)
                }
                if (owner.f == 0 && owner.A) {
                    registry.f(o_2.ON_STOP)
                    owner.X = true
                }
            }

            1 -> {
                val fragment = s as SettingsFragment
                // A missing key reads as false, so the balloon shows until the onboarding flag is
                // stored as true.
                if (CommonUtils.preferences.getBoolean("POLARIS_SETTING_ON_BOARDING_FLOW", false).not()) {
                    fragment.showOnboardingBalloon()
                }
            }

            2 -> (s as SwitchPreference).D(CommonUtils.isBiometricsEnabled())
            3 -> (s as wa.d_2).N(true)
            4 -> (s as com.google.android.material.textfield.c_2).t(true)
            5 -> (s as com.google.android.material.textfield.h_2).run {
                // The same popup state is passed to t and cached in m, so the two agree.
                val isDropDownPopupActive: Boolean = h_3.isPopupShowing()
                t(isDropDownPopupActive)
                m = isDropDownPopupActive
            }

            6 -> (s as TextInputLayout).f0.requestLayout()
            7 -> FirebaseInstallations.d(s as FirebaseInstallations)
            8 -> (s as CarouselLayoutManager).W0()
            9 -> AssetsModulesLoader.a(s as AssetsModulesLoader)
            10 -> ReplayIntegration.b(s as ReplayIntegration)
            11 -> RootViewsSpy.Companion.a(s as RootViewsSpy)
            12 -> WindowRecorder.a(s as WindowRecorder)
            13 -> LoggerBatchProcessor.a(s as LoggerBatchProcessor)
            14 -> (s as UnlockActivity).run {
                setBiometricText(getString(R.string.settings_biometrics_title))
            }

            15 -> RemoteViewer.onTextInputEvent(s as RemoteViewer)
            16 -> {
                val loader = s as l4.m_2
                // The lock guards only the check of h. With h null, the load is skipped and b() is
                // not called.
                synchronized(loader.d) {
                    if (loader.h == null) {
                        return
                    }
                }

                try {
                    val fontInfo = loader.c()
                    val resultCode = fontInfo.e
                    // Any non-zero result, 2 included, ends in the RuntimeException below. The
                    // outer catch turns it into a report through h.M, followed by b().
                    if (resultCode == 2) {
                        synchronized(loader.d) { }
                    }
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val metadataRepo: ya.b_2 = try {
                        // Each endSection sits in a finally, so sections are closed even when
                        // typeface creation or buffer mapping throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.a
                        val fonts = arrayOf(fontInfo)
                        cg.a_2.g("TypefaceCompat.createFromFontInfo")
                        val typeface: Typeface? = try {
                            n3.f_2.a.l(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer: MappedByteBuffer? = t1_2.P(loader.a, fontInfo.a)
                        // A missing buffer or typeface also counts as a failure and reaches the
                        // catch below.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            ya.b_2(typeface, za.b_2.M(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // h is read again under the lock, and if it is null by then, delivery is
                    // skipped.
                    synchronized(loader.d) {
                        loader.h?.N(metadataRepo)
                    }
                    loader.b()
                } catch (throwable: Throwable) {
                    synchronized(loader.d) {
                        loader.h?.M(throwable)
                    }
                    loader.b()
                }
            }

            17 -> (s as r6.l_2).run {
                (d as s6.j_2).f(b7.h_2(this, 20))
            }

            18 -> PendoInternal.j(s as Pendo.PendoOptions)
            19 -> sdk.pendo.io.aa.b0_2.c(s as Activity)
            20 -> GuideTapOnManager.a(s as ViewGroup)
            21 -> PendoFloatingVisualGuideView.c(s as PendoFloatingVisualGuideView)
            22 -> FloatingListenerButton.a(s as FloatingListenerButton)
            23 -> {
                val view = s as AndroidComposeView
                view.N1 = false
                // H1 must be non-null, or !! throws, and must still hold an ACTION_HOVER_EXIT
                // event (action 10). N1 is cleared first, so it is already false if either check
                // throws.
                val event: MotionEvent = view.H1!!
                if (event.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                view.E(event)
            }

            24 -> {
                val delegate = s as u1.t_2
                Trace.beginSection("measureAndLayout")
                // F is cleared only after layout and the semantics check both finish. If either
                // throws, F stays true.
                try {
                    delegate.a.s(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    delegate.d()
                } finally {
                    Trace.endSection()
                }
                delegate.F = false
            }

            25 -> a()
            26 -> {
                val request = s as u9.e0_2
                SentryLogcatAdapter.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + request.a.getAction() + " finishing."
                )
                // trySetResult does not throw if the task was already completed, so this timeout
                // path is harmless after a normal finish.
                request.b.trySetResult(null)
            }

            27 -> {
                val tracker = s as v7.d_2
                tracker.b = false
                val behavior: SideSheetBehavior<*> = tracker.d
                val viewDragHelper: androidx.customview.widget.a_2? = behavior.x0
                // b is cleared first. If the drag helper's h() returns true, the tracker calls its
                // own a with the same value again; otherwise behavior.x runs only when w0 equals
                // 2.
                if (viewDragHelper != null && viewDragHelper.h()) {
                    tracker.a(tracker.a)
                } else if (behavior.w0 == 2) {
                    behavior.x(tracker.a)
                }
            }

            28 -> (s as InputConnectionRelayer).d()
            else -> (s as RemoteViewRenderer).requestLayout()
        }
    }
}
