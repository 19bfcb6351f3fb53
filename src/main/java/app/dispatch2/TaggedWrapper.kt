/*
 * Wraps one object in target and picks its behaviour by the integer kind, so one class serves as
 * an RxJava Consumer and Function, a javax Provider and a set of plain helpers. accept turns
 * session states (kind 9), feature sets (kind 15) and connectivity flags (kind 17) into posted
 * view-model values or a dialog. apply adapts a two-element array to a wrapped BiFunction, and get
 * unwraps a provided app-update manager. The logging helpers need the message constructor, whose
 * prefixed string becomes their tag. The action-bar helpers need an Activity as target. Nothing
 * checks that kind and target agree, so a mismatched pair fails with a ClassCastException at the
 * first cast.
 */
package app.dispatch2

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.MenuItem
import android.text.TextUtils
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder as MenuModel
import com.google.android.material.navigation.NavigationBarView
import androidx.collection.LongSparseArray
import app.computerlist.UnavailableNavArgs
import app.connection.ErrorEvent
import app.connection.SessionViewModel
import app.session3.CustomerEndedTheSession
import app.session3.DisconnectedState
import app.session3.Error
import app.session3.ForbiddenState
import app.session3.LockedState
import app.session3.PendingState
import app.session3.SessionState
import app.session3.SessionType
import app.session3.TechnicalHold
import app.session3.TechnicianEndedTheSession
import app.session3.TimeoutState
import app.session3.UnauthorizedState
import androidx.navigation.ActionOnlyNavDirections
import com.google.android.play.core.appupdate.AppUpdateManager
import com.quamevio.viewer.JediScreen
import com.rallaro.R
import com.rallaro.polaris.ui.BaseActivity
import dialogs.ActivityDialogListener
import io.reactivex.rxjava3.functions.BiFunction as PairFunction
import io.reactivex.rxjava3.functions.Consumer as ValueConsumer
import io.reactivex.rxjava3.functions.Function as ValueFunction
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.IllegalFormatException
import java.util.Locale
import javax.inject.Provider
import app.logging.LogHelper as Logger
import user.account.StandardUser
import android.os.RemoteException
import app.connection.DisconnectedState as ClosedScreen

/**
 * Multi-purpose adapter: [kind] selects the behaviour and [target] holds the wrapped object.
 * The shrinker merged the app's callbacks here with library ones (AppCompat, Material,
 * CoordinatorLayout, RecyclerView, Compose, Crashlytics settings); the app's are kept: the session
 * states (kind 9), the session's features (kind 15), the no-internet dialog (kind 17) and the
 * viewer's hot spot.
 */
class TaggedWrapper: ValueConsumer<Any>, Provider<Any>, ValueFunction<Any, Any> {

    /**
     * Outside the constructors only accept reads this; every other method ignores it and depends
     * on target's runtime type.
     */
    val kind: Int
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * The prefixed text becomes the tag for debug, info and error, e.g. message "Update" gives
     * "UID: [10123]  PID: [4567] Update".
     */
    constructor(message: String) {
        this.kind = 8
        this.target = "UID: [" + Process.myUid() + "]  PID: [" + Process.myPid() + "] " + message
    }

    /**
     * Kind 28 leaves target null, kind 29 starts an empty LongSparseArray and any other kind
     * starts an empty HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            28 -> {}
            29 -> target = LongSparseArray<Any?>()
            else -> target = HashSet<Any?>()
        }
    }

    companion object {

        /**
         * Volatile so a write on one thread is seen by reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: TaggedWrapper? = null

        /**
         * The six arguments pass through in order to CollectionItemInfo.obtain as row index, row
         * span, column index, column span, heading and selected, and the result is wrapped as kind
         * 5.
         */
        @JvmStatic
        fun ofCollectionItem(one: Int, two: Int, thr: Int, fou: Int, five: Boolean, six: Boolean): TaggedWrapper {
            return TaggedWrapper(AccessibilityNodeInfo.CollectionItemInfo.obtain(one, two, thr, fou, five, six), 5)
        }

        @JvmStatic
        fun formatLogMessage(tag: String,
                             logFormat: String,
                             vararg params: Any?): String {
            var logMessage = logFormat
            // Without params the format string is used as is, so a literal "%" in it is never
            // interpreted.
            if (params.isNotEmpty()) {
                try {
                    // Locale.US keeps numbers and dates from following the device locale.
                    logMessage = String.format(Locale.US, logFormat, *params)
                } catch (e: IllegalFormatException) {
                    // On a mismatch the raw format is kept with the arguments appended, e.g. tag
                    // "T", format "got %d", params ["x"] gives "T : got %d [x]".
                    SentryLogcatAdapter.e("PlayCore", "Unable to format $logFormat", e)
                    logMessage += " [" + TextUtils.join(", ", params) + "]"
                }
            }
            return "$tag : $logMessage"
        }
    }

    override fun accept(param: Any) {
        when (kind) {
            9 -> {
                // Both casts must hold: the param must be a SessionState and the target must be
                // the connection SessionViewModel.
                val state = param as SessionState
                val sessionViewModel = target as SessionViewModel

                // The screen's state (error, closed), its navigation and the session timer. States
                // arrive on the session's threads, so values are posted.
                val navigationController = sessionViewModel.state
                val sessionStateHandler = sessionViewModel.session
                val navigation = sessionViewModel.navigation
                val appBarMessage = sessionViewModel.sessionId

                // This first when only logs. Kotlin takes the first matching branch, so
                // UnauthorizedState(404) must stay above the general is UnauthorizedState branch,
                // or 404 would log as a plain Unauthorized.
                when (state) {
                    // The first 401 of the host lookup locks the session and retries.
                    LockedState.LOCKED -> Logger.log("SessionViewModel", "Session state: Reconnecting")
                    // A 401 while locked gives up with status 0.
                    DisconnectedState(0) -> Logger.log("SessionViewModel", "Session state: ReconnectingFailed")
                    // A 404 of the host lookup: the session is not found (retried once).
                    UnauthorizedState(404) -> Logger.log("SessionViewModel", "Session state: SessionNotExists")
                    is UnauthorizedState -> Logger.log("SessionViewModel", "Session state: Unauthorized code=${state.code}")
                    // Forbidden and unauthorized states have no branch in the second when, so for
                    // them only enabled and visible change.
                    ForbiddenState.FORBIDDEN -> Logger.log("SessionViewModel", "Session state: NoCapability")
                    is Error -> Logger.log("SessionViewModel", "Session state: Error reason=${state.reason}")
                    is TechnicalHold -> Logger.log("SessionViewModel", "Session state: TechnicalHold reason=${state.reason}")
                    is TechnicianEndedTheSession -> Logger.log("SessionViewModel", "Session state: TechnicianEndedTheSession sessionId=${state.sessionId}")
                    is CustomerEndedTheSession -> Logger.log("SessionViewModel", "Session state: CustomerEndedTheSession sessionId=${state.sessionId}")
                }

                // The second when drives the screen. navigationController is the view model's
                // state, and appBarMessage is its session id, which most terminal branches clear.
                when (state) {
                    is PendingState -> {
                        appBarMessage.postValue(null)
                        // An unattended session goes to its own connecting screen, and every other
                        // mode goes to the regular one.
                        if (sessionStateHandler.sessionMode == SessionType.Unattended) {
                            navigation.postValue(ActionOnlyNavDirections(R.id.action_global_unattendedConnectingFragment))
                        } else {
                            navigation.postValue(ActionOnlyNavDirections(R.id.action_global_connectingFragment))
                        }
                    }
                    is TechnicalHold -> navigation.postValue(UnavailableNavArgs(state.reason))
                    is TimeoutState -> {
                        // A reset restores the default display state. The screen's state is left
                        // as it is: the session manager publishes a disconnect just before it
                        // (terminate, requestEnd), and the screen must still get it to close.
                        sessionViewModel.started.postValue(false)
                        appBarMessage.postValue(null)
                    }
                    is TechnicianEndedTheSession -> {
                        appBarMessage.postValue(null)
                        // The session id is posted as null before the session is reset, for both
                        // technician-ended and customer-ended sessions.
                        sessionStateHandler.reset()
                    }
                    is CustomerEndedTheSession -> {
                        appBarMessage.postValue(null)
                        sessionStateHandler.reset()
                    }
                    LockedState.LOCKED -> navigation.postValue(ActionOnlyNavDirections(R.id.action_global_reconnectingFragment))
                    is Error -> {
                        // Errors go to the state value, not to navigation, carrying the title and
                        // reason from the state.
                        navigationController.postValue(ErrorEvent(state.title, state.reason))
                        appBarMessage.postValue(null)
                    }
                    // The screen closes with the status as its result.
                    is DisconnectedState -> navigationController.postValue(ClosedScreen(state.resultCode))
                }

                // This runs for every state after both whens, so enabled and visible follow each
                // state's active and visible flags even when no branch matched.
                sessionViewModel.enabled.postValue(state.active)
                sessionViewModel.visible.postValue(state.visible)
            }

            15 -> {
                // The session's features (the session manager's set) become the view model's state.
                val favorites = param as Set<*>
                val favoritesManager = target as user.account.SessionViewModel
                // The set is wrapped unchanged in a StandardUser and posted as the account view
                // model's state.
                favoritesManager.state.postValue(StandardUser(favorites))
            }

            17 -> {
                val showDialog = param as Boolean
                val baseActivity = target as BaseActivity

                if (showDialog) {
                    // The stored dialog is checked first, so repeated true values never stack a
                    // second dialog.
                    if (baseActivity.progressDialog == null) {
                        val mdBuilder = AlertDialog.Builder(baseActivity)
                            .setIcon(R.drawable.ic_cloud_off)
                            .setTitle(R.string.dialog_no_internet_title)
                            .setCancelable(false)
                            .setMessage(R.string.dialog_no_internet_message)
                        // Each button's listener gets the activity and a code: 0 for the positive
                        // button and 1 for cancel.
                        mdBuilder.setPositiveButton(R.string.dialog_no_internet_positive_button, ActivityDialogListener(baseActivity, 0))
                        mdBuilder.setNegativeButton(R.string.common_cancel, ActivityDialogListener(baseActivity, 1))
                        val dialog = mdBuilder.create()
                        dialog.show()
                        // The dialog is kept on the activity so a later false can dismiss it. It
                        // is not cancelable, so only a button or false closes it.
                        baseActivity.progressDialog = dialog
                    }
                } else {
                    baseActivity.progressDialog?.let {
                        it.dismiss()
                        // The field is cleared so the next true builds a fresh dialog.
                        baseActivity.progressDialog = null
                    }
                }
            }
        }
    }

    override fun apply(param: Any): Any {
        val values = param as Array<*>
        // Exactly two values are required, e.g. arrayOf(a, b) calls target.apply(a, b), while a
        // one-element array throws with "got 1".
        if (values.size != 2) {
            throw IllegalArgumentException("Array of size 2 expected but got " + values.size)
        }
        @Suppress("UNCHECKED_CAST")
        return (target as PairFunction<Any?, Any?, Any>).apply(values[0], values[1])
    }

    /**
     * Logs only when the PlayCore tag is loggable at ERROR. The exception goes to the Sentry
     * logcat adapter along with the formatted message.
     */
    fun error(e: RemoteException, format: String, vararg params: Any?) {
        if (Log.isLoggable("PlayCore", Log.ERROR)) {
            SentryLogcatAdapter.e("PlayCore", formatLogMessage(target as String, format, *params), e)
        }
    }

    /**
     * Android's default level for a tag is INFO, so debug output appears only after the PlayCore
     * tag is lowered to DEBUG.
     */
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

    override fun get(): Any {
        // The wrapped provider must yield an AppUpdateManager or null; a null result is turned
        // into the exception below instead of being returned.
        val aum: AppUpdateManager? = (target as Provider<*>).get() as AppUpdateManager?
        return aum ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    fun r(i: Int) {
        val add_ch = target as Activity
        // Does nothing when the activity has no framework action bar.
        add_ch.actionBar?.setHomeActionContentDescription(i)
    }

    fun p(): Drawable? {
        val ap = f()
        val toto = intArrayOf(android.R.attr.homeAsUpIndicator)
        // The up indicator is read from the action bar style in the context from f(), so the
        // action bar's theme wins over the activity's.
        val a_attrs = ap.obtainStyledAttributes(null, toto,
            android.R.attr.actionBarStyle, 0)
        val result = a_attrs.getDrawable(0)
        // The TypedArray must be recycled after reading. The result is null when the theme defines
        // no indicator.
        a_attrs.recycle()
        return result
    }

    fun l(): Boolean {
        val activitypeg = target as Activity
        val ctra = activitypeg.actionBar
        // E.g. display options DISPLAY_HOME_AS_UP | DISPLAY_SHOW_TITLE (4 | 8 = 12) masked with 4
        // give 4, so true; with no action bar the result is false.
        return ctra != null && (ctra.displayOptions and ActionBar.DISPLAY_HOME_AS_UP) != 0
    }

    fun n(drawable: Drawable?, description: Int) {
        val ctra = target as Activity
        // Indicator and description are set together, and both are skipped when there is no action
        // bar.
        ctra.actionBar?.apply {
            setHomeAsUpIndicator(drawable)
            setHomeActionContentDescription(description)
        }
    }

    fun f(): Context {
        val po = target as Activity
        val actionBar = po.actionBar
        // Falls back to the activity itself when there is no action bar.
        return if (actionBar != null) actionBar.themedContext else po
    }

    fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val bottom_nav = target as NavigationBarView
        return false
    }

    fun onModeChange(menu: MenuModel) {}

    fun setHotSpotType(i: Int) {
        val unulizer = target as JediScreen
        // Forwards the type unchanged to the viewer screen's renderer.
        unulizer.renderer.setPrecisionControlHotSpotType(i)
    }

    fun construct(): Any {
        val d = target as Constructor<*>
        try {
            // Calls the constructor with no arguments, so the target must be a no-argument
            // Constructor.
            return d.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $d with no args", e)
        } catch (e: InvocationTargetException) {
            // The constructor's own exception is unwrapped so the RuntimeException's cause is the
            // real failure.
            throw RuntimeException("Failed to invoke $d with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            // Access errors surface as an AssertionError instead of a RuntimeException.
            throw AssertionError(e)
        }
    }
}
