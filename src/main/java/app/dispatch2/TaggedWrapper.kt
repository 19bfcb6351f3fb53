package app.dispatch2

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.app.i_2
import androidx.appcompat.widget.n_2
import androidx.collection.p_2
import androidx.compose.ui.platform.AndroidComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import animation.FloatSpec
import animation.FloatSpecs
import animation.ThresholdFloatSpec
import binding.BindingProvider
import callbacks.Callback
import clock.CurrentTimeSource
import collectors.TaggedCollector
import com.google.android.material.navigation.NavigationBarView
import com.rallaro.R
import com.rallaro.polaris.ui.BaseActivity
import com.quamevio.viewer.RemoteViewer
import connection.ConnectionIssue
import connection.ConnectionRecovered
import connection.Connecting
import connection.CustomerEndedTheSession
import connection.InfoState
import connection.NetworkUnavailable
import connection.NetworkUnstable
import connection.NoCapability
import connection.Reconnecting
import connection.ReconnectingFailed
import connection.ServiceUnavailable
import connection.SessionError
import connection.SessionMode
import connection.SessionNotExists
import connection.SessionReset
import app.session3.SessionState
import app.session3.TechnicalHold
import connection.TechnicianEndedTheSession
import connection.Unauthorized
import construction.InstanceFactory
import user.account.FavoritesState
import user.account.FavoritesViewModel
import dialogs.ActivityDialogListener
import directions.TechnicalHoldDirections
import fallback.FallbackFactory
import flow.ValueCollector
import flow.ValueFlow
import functions.PairFunction
import functions.ValueConsumer
import functions.ValueFunction
import input.PointerEventBatch
import io.sentry.android.core.SentryLogcatAdapter
import issues.ConnectionIssueViewModel
import issues.IssueBanner
import issues.IssueBanners
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.IllegalFormatException
import java.util.Locale
import java.util.Objects
import logging.Logger
import menus.MenuCallback
import menus.MenuModel
import menus.PresenterCallback
import navigation.NavAction
import org.json.JSONException
import org.json.JSONObject
import pointer.PointerChange
import pointer.PointerEventData
import pointer.PointerRecord
import provision.InstanceProvider
import session.DialogHidden
import session.ErrorDialog
import session.InfoDialog
import session.SessionViewModel
import settings.Settings
import settings.SettingsTransform
import upstream.UpstreamFlow
import versioned.VersionedFactory
import viewcompat.ApplyInsetsListener
import viewcompat.InsetsSnapshot

/**
 * Multi-purpose adapter: [kind] selects the behaviour and [target] holds the wrapped object.
 */
class TaggedWrapper: androidx.appcompat.app.b_2, PresenterCallback, n_2, ValueConsumer, InstanceProvider, MenuCallback,
    BindingProvider, ValueFlow, FloatSpecs, ApplyInsetsListener, InstanceFactory, ValueFunction {

    /**
     * kind decides which cast is applied to target, so a kind paired with a target of the wrong
     * type throws ClassCastException at the first call.
     */
    val kind: Int
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(message: String) {
        this.kind = 8
        // The message gets a prefix of the process UID and PID, e.g. "UID: [10123]  PID: [4567]
        // msg", with two spaces before PID.
        this.target = "UID: [" + Process.myUid() + "]  PID: [" + Process.myPid() + "] " + message
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 18 holds a single ThresholdFloatSpec that get() returns for every index.
            18 -> target = ThresholdFloatSpec(0.01f)
            // Kind 28 leaves target null.
            28 -> {}
            29 -> target = p_2<Any?>(null)
            else -> target = HashSet<Any?>()
        }
    }

    constructor(block: Callback) {
        this.kind = 19
        this.target = block
    }

    companion object {

        /**
         * Volatile makes a write from one thread visible to readers on other threads.
         */
        @Volatile
        @JvmField
        var instance: TaggedWrapper? = null

        @JvmStatic
        fun ofCollectionItem(one: Int, two: Int, thr: Int, fou: Int, five: Boolean, six: Boolean): TaggedWrapper {
            return TaggedWrapper(AccessibilityNodeInfo.CollectionItemInfo.obtain(one, two, thr, fou, five, six), 5)
        }

        @JvmStatic
        fun formatLogMessage(tag: String,
                             logFormat: String,
                             vararg params: Any?): String {
            var logMessage = logFormat
            // With no params the format string is returned unformatted, so a '%' in it is left
            // alone. Locale.US keeps number formatting the same on every device.
            if (params.isNotEmpty()) {
                try {
                    logMessage = String.format(Locale.US, logFormat, *params)
                } catch (e: IllegalFormatException) {
                    SentryLogcatAdapter.e("PlayCore", "Unable to format $logFormat", e)
                    // On a bad format the raw text is kept and the params are appended. For
                    // example, tag "T", format "%d items" and param "x" give "T : %d items [x]".
                    logMessage += " [" + TextUtils.join(", ", params) + "]"
                }
            }
            return "$tag : $logMessage"
        }
    }

    override fun accept(param: Any?) {
        when (kind) {
            9 -> {
                val state = param as SessionState
                val sessionViewModel = target as SessionViewModel

                val navigationController = sessionViewModel.dialogEvent
                val sessionStateHandler = sessionViewModel.sessionManager
                val navigation = sessionViewModel.navigationEvent
                val appBarMessage = sessionViewModel.appBarMessage

                // This block only logs. States not listed here produce no log line, and UI updates
                // happen in the next block.
                when (state) {
                    Reconnecting -> Logger.log("SessionViewModel", "Session state: Reconnecting")
                    ReconnectingFailed -> Logger.log("SessionViewModel", "Session state: ReconnectingFailed")
                    is Unauthorized -> Logger.log("SessionViewModel", "Session state: Unauthorized code=${state.code}")
                    NoCapability -> Logger.log("SessionViewModel", "Session state: NoCapability")
                    SessionNotExists -> Logger.log("SessionViewModel", "Session state: SessionNotExists")
                    is SessionError -> Logger.log("SessionViewModel", "Session state: Error reason=${state.reason}")
                    is TechnicalHold -> Logger.log("SessionViewModel", "Session state: TechnicalHold reason=${state.reason}")
                    is TechnicianEndedTheSession -> Logger.log("SessionViewModel", "Session state: TechnicianEndedTheSession sessionId=${state.sessionId}")
                    is CustomerEndedTheSession -> Logger.log("SessionViewModel", "Session state: CustomerEndedTheSession sessionId=${state.sessionId}")
                }

                when (state) {
                    is Connecting -> {
                        appBarMessage.k(null)
                        // Unattended sessions go to a separate connecting destination. Every other
                        // mode uses the regular one.
                        if (sessionStateHandler.mode == SessionMode.Unattended) {
                            navigation.k(NavAction(R.id.action_global_unattendedConnectingFragment))
                        } else {
                            navigation.k(NavAction(R.id.action_global_connectingFragment))
                        }
                    }
                    is TechnicalHold -> navigation.k(TechnicalHoldDirections(state.reason))
                    is SessionReset -> {
                        // A reset restores the default display state and hides any open dialog.
                        sessionViewModel.displayState.k(sessionViewModel.defaultState)
                        navigationController.k(DialogHidden)
                        appBarMessage.k(null)
                    }
                    is TechnicianEndedTheSession -> {
                        appBarMessage.k(null)
                        // Ended sessions clear the app bar message before resetting the session
                        // handler, which matches the order in the customer-ended branch.
                        sessionStateHandler.reset()
                    }
                    is CustomerEndedTheSession -> {
                        appBarMessage.k(null)
                        sessionStateHandler.reset()
                    }
                    Reconnecting -> navigation.k(NavAction(R.id.action_global_reconnectingFragment))
                    is SessionError -> {
                        navigationController.k(ErrorDialog(state.code, state.reason))
                        appBarMessage.k(null)
                    }
                    is InfoState -> navigationController.k(InfoDialog(state.info))
                }

                // Status and detail are published for every state, including states that none of
                // the branches above handle.
                sessionViewModel.sessionStatus.k(state.status)
                sessionViewModel.sessionDetail.k(state.detail)
            }

            15 -> {
                val favorites = param as Set<*>
                val favoritesManager = target as FavoritesViewModel
                favoritesManager.favoritesState.k(FavoritesState(favorites))
            }

            17 -> {
                val showDialog = param as Boolean
                val baseActivity = target as BaseActivity

                if (showDialog) {
                    // At most one dialog is kept. Repeated true values do nothing while it exists,
                    // and false dismisses it and clears the field so the next true builds a fresh
                    // one.
                    if (baseActivity.noInternetDialog == null) {
                        val mdBuilder = androidx.appcompat.app.m_2(baseActivity)
                        val params = mdBuilder.A as i_2
                        params.c = R.drawable.ic_cloud_off
                        params.e = params.a.getText(R.string.dialog_no_internet_title)
                        params.n = false
                        params.g = params.a.getText(R.string.dialog_no_internet_message)
                        // Both buttons report to the same activity and are told apart by kind 0
                        // and kind 1.
                        mdBuilder.o(R.string.dialog_no_internet_positive_button, ActivityDialogListener(baseActivity, 0))
                        mdBuilder.n(R.string.common_cancel, ActivityDialogListener(baseActivity, 1))
                        val dialog = mdBuilder.f()
                        dialog.show()
                        baseActivity.noInternetDialog = dialog
                    }
                } else {
                    baseActivity.noInternetDialog?.let {
                        it.dismiss()
                        baseActivity.noInternetDialog = null
                    }
                }
            }

            else -> {
                val reason = param as ConnectionIssue
                val operator = target as ConnectionIssueViewModel

                when (reason) {
                    is NetworkUnavailable -> {
                        val banner = IssueBanners.networkUnavailable
                        // Banners come from shared IssueBanners instances, and an earlier recovery
                        // may have left recovered true on the same object. It is reset before
                        // publishing.
                        banner.recovered = false
                        operator.banner.k(banner)
                    }
                    is NetworkUnstable -> {
                        val banner = IssueBanners.networkUnstable
                        banner.recovered = false
                        operator.banner.k(banner)
                    }
                    is ServiceUnavailable -> {
                        val banner = IssueBanners.serviceUnavailable
                        banner.recovered = false
                        operator.banner.k(banner)
                    }
                    is ConnectionRecovered -> {
                        // Recovery changes the banner already shown and publishes it again. With
                        // no current banner, nothing is published.
                        val current = operator.banner.d() as IssueBanner?
                        if (current != null) {
                            current.recovered = true
                            operator.banner.k(current)
                        }
                    }
                }
            }
        }
    }

    override fun apply(param: Any?): Any? {
        val values = param as Array<*>
        // The array must hold exactly two elements, which are passed on as the first and second
        // arguments.
        if (values.size != 2) {
            throw IllegalArgumentException("Array of size 2 expected but got " + values.size)
        }
        return (target as PairFunction).apply(values[0], values[1])
    }

    override fun onClose(menu: MenuModel, allMenusAreClosing: Boolean) {
        (target as androidx.appcompat.app.m0_2).s(menu)
    }

    override suspend fun collect(collector: ValueCollector) {
        (target as UpstreamFlow).collect(TaggedCollector(collector, 1))
    }

    override fun onModeChange(menu: MenuModel) {}

    @Throws(JSONException::class)
    fun parseSettings(jsonObject: JSONObject): Settings {
        val SettingsVersion: Int = jsonObject.getInt("settings_version")
        val f: SettingsTransform

        // Only version 3 uses VersionedFactory. Any other version is logged and falls back to
        // default values. A missing "settings_version" key throws JSONException before this point.
        if (SettingsVersion != 3) {
            SentryLogcatAdapter.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform" +
                    " for settings version " + SettingsVersion + ". Using default settings values.", null)
            f = FallbackFactory(14)
        } else {
            f = VersionedFactory(15)
        }
        return f.transform(target as CurrentTimeSource, jsonObject)
    }

    override fun e(typeface: Typeface?) {
        val textHelper = target as com.google.android.material.internal.c_2
        if (textHelper.m(typeface)) {
            textHelper.i(false)
        }
    }

    fun error(e: RemoteException, format: String, vararg params: Any?) {
        // Both formatting and logging are skipped unless the "PlayCore" tag is loggable at ERROR.
        // The target string is used as the message prefix.
        if (Log.isLoggable("PlayCore", Log.ERROR)) {
            SentryLogcatAdapter.e("PlayCore", formatLogMessage(target as String, format, *params), e)
        }
    }

    fun debug(format: String, vararg params: Any?) {
        if (Log.isLoggable("PlayCore", Log.DEBUG)) {
            Log.d("PlayCore", formatLogMessage(target as String, format, *params))
        }
    }

    fun info(format: String, vararg params: Any?) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatLogMessage(target as String, format, *params))
        }
    }

    override fun provide(): Any {
        // A null from the wrapped provider becomes a NullPointerException, so this never returns
        // null.
        val aum: com.google.android.play.core.appupdate.f_2? = (target as BindingProvider).provide() as com.google.android.play.core.appupdate.f_2?
        return aum ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    override fun get(index: Int): FloatSpec {
        // The index is ignored.
        return target as ThresholdFloatSpec
    }

    override fun r(i: Int) {
        val add_ch = target as Activity
        add_ch.actionBar?.setHomeActionContentDescription(0)
    }

    fun removeChildAt(index: Int) {
        val remov = target as RecyclerView
        val remo = remov.getChildAt(index)
        remo?.let {
            remov.o(remo)
            it.clearAnimation()
        }
        remov.removeViewAt(index)
    }

    // Builds the pointer changes for an event and remembers the last data of every pressed pointer.
    fun produce(event: PointerEventBatch, view: AndroidComposeView): PointerEventBatch {
        val previousData = target as p_2<Any?>
        val pointers = event.pointers as List<*>
        val changes = p_2<Any?>(pointers.size)
        for (i in 0 until pointers.size) {
            val data = pointers[i] as PointerEventData
            val id = data.id
            val previous = previousData.c(id) as PointerRecord?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            // A pointer with no record reports itself as its own previous sample: same uptime,
            // same position, previousDown false. Its first event therefore shows no movement.
            if (previous == null) {
                previousUptime = data.uptime
                previousPosition = data.position
                previousDown = false
            } else {
                previousUptime = previous.uptime
                previousDown = previous.down
                // The record holds positionOnScreen, not the local position, and is converted
                // through the view when read.
                previousPosition = view.D(previous.positionOnScreen)
            }
            changes.f(data.id, PointerChange(data.id, data.uptime, data.position, data.down, data.pressure,
                previousUptime, previousPosition, previousDown, data.type, data.historical, data.scrollDelta,
                data.originalPosition))
            val down = data.down
            // Only pressed pointers keep a record. A released pointer's record is dropped, so if
            // its id comes back later it starts over with previousDown false.
            if (down) {
                previousData.f(id, PointerRecord(data.uptime, data.positionOnScreen, down))
            } else {
                previousData.g(id)
            }
        }
        return PointerEventBatch(changes, event)
    }

    override fun onApplyInsets(view: View?, insets: InsetsSnapshot): InsetsSnapshot {
        val impl = insets.impl
        val coordin_layout = target as CoordinatorLayout

        // When the insets equal the stored ones nothing changes and no layout is requested.
        if (!Objects.equals(coordin_layout.F0, insets)) {
            coordin_layout.F0 = insets
            val d = insets.topInset() > 0
            coordin_layout.G0 = d
            // The view draws only while there is a top inset or a background.
            coordin_layout.setWillNotDraw(!d && coordin_layout.background == null)
            if (!impl.isConsumed()) {
                val childCount: Int = coordin_layout.childCount
                for (i in 0 until childCount) {
                    val child = coordin_layout.getChildAt(i)
                    if (child.fitsSystemWindows
                        && (child.layoutParams as androidx.coordinatorlayout.widget.c_2).a != null
                        && impl.isConsumed()) {
                        break
                    }
                }
            }
            coordin_layout.requestLayout()
        }
        return insets
    }

    override fun p(): Drawable? {
        val ap = f()
        val toto = intArrayOf(android.R.attr.homeAsUpIndicator)
        // The up indicator is read from the action bar style in the themed context from f(). The
        // TypedArray is recycled after the single read.
        val a_attrs = ap.obtainStyledAttributes(null, toto,
            android.R.attr.actionBarStyle, 0)
        val result = a_attrs.getDrawable(0)
        a_attrs.recycle()
        return result
    }

    override fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val bottom_nav = target as NavigationBarView
        return false
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val pre_s = target as androidx.appcompat.app.m0_2
        pre_s.A0.callback?.onMenuOpened(108, menu)
        // This always reports that the submenu open was handled.
        return true
    }

    override fun l(): Boolean {
        val activitypeg = target as Activity
        val ctra = activitypeg.actionBar
        // This is true only when an action bar exists and DISPLAY_HOME_AS_UP is set.
        return ctra != null && (ctra.displayOptions and ActionBar.DISPLAY_HOME_AS_UP) != 0
    }

    override fun n(drawable: Drawable?, description: Int) {
        val ctra = target as Activity
        ctra.actionBar?.apply {
            setHomeAsUpIndicator(drawable)
            setHomeActionContentDescription(description)
        }
    }

    override fun f(): Context {
        val po = target as Activity
        val actionBar = po.actionBar
        // Without an action bar the activity itself serves as the context.
        return if (actionBar != null) actionBar.themedContext else po
    }

    fun setHotSpotType(i: Int) {
        val unulizer = target as RemoteViewer
        unulizer.controller.setPrecisionControlHotSpotType(i)
    }

    override fun construct(): Any {
        val d = target as Constructor<*>
        try {
            // Failures are rethrown unchecked. For InvocationTargetException the exception thrown
            // by the constructor itself becomes the cause, and IllegalAccessException is treated
            // as impossible.
            return d.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $d with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke $d with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }
}
