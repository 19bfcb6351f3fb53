/*
 * Watches activity lifecycle callbacks to decide when to cover the app with UnlockActivity. Pauses
 * record lastPauseTime. Each resume launches a main-thread coroutine that calls isUnlockNeeded,
 * which also refreshes loggedIn, and runs isRootOrEmulatorDetected on the IO dispatcher. If either
 * returns true and the resumed screen is not UnlockActivity itself, it starts UnlockActivity with
 * extras that name the reasons. The root and emulator result is computed at most once per
 * instance, through rootChecked and rootDetected.
 */
package app.lock

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.account.AccountManager
import app.logging.LogHelper
import com.rallaro.R
import com.rallaro.polaris.biometrics.UnlockActivity
import com.rallaro.views.LoginActivity
import com.scottyab.rootbeer.RootBeer
import com.scottyab.rootbeer.util.QLog as DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Scanner

/**
 * Only the pause and resume callbacks carry logic; the rest are empty.
 */
class ForegroundWatcher(private val account: AccountManager) : ActivityLifecycleCallbacks {

    /**
     * The Main dispatcher keeps lifecycle work and startActivity on the UI thread, and
     * SupervisorJob keeps one failed resume job from cancelling later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Written only by isUnlockNeeded, which runs before the resume code reads this value for the
     * offerLogout extra.
     */
    private var loggedIn = false
    /**
     * Once set true it is never cleared, so every later check that reaches the cached path reports
     * detection.
     */
    private var rootDetected: Boolean = false
    /**
     * Set after the first full scan whatever its outcome, so the RootBeer and shell probes run
     * once per instance.
     */
    private var rootChecked: Boolean = false
    /**
     * Compared against a 12-hour window in isRootOrEmulatorDetected; a value inside that window
     * skips the check and returns false.
     */
    @JvmField
    var lastCheckTime: Long = 0L

    /**
     * Records app background time for use in deciding whether to show unlock
     * activity.
     */
    var lastPauseTime: Long = 0

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Leaving from LoginActivity, or from an UnlockActivity whose leavingApp is set, keeps the
     * older pause time, so the next resume still measures from before those screens.
     */
    override fun onActivityPaused(activity: Activity) {
        LogHelper.verbose(TAG, "onActivityPaused($activity)")

        // Don't write pause time if we're leaving the app from LoginActivity or
        // UnlockActivity.
        if (activity !is LoginActivity) {
            val unlockActivity = activity as? UnlockActivity
            if (unlockActivity != null) {
                if (unlockActivity.leavingApp) {
                    return
                }
            }
            LogHelper.debug(TAG, "Recording pause time.")
            lastPauseTime = System.currentTimeMillis()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        LogHelper.verbose(TAG, "onActivityResumed($activity)")
        // The root scan is moved to the IO dispatcher because it spawns processes and reads their
        // output.
        scope.launch {
            var isUnlockNeeded = isUnlockNeeded()
            var isRootOrEmulatorDetected = withContext(Dispatchers.IO) { isRootOrEmulatorDetected(activity) }
            // Excluding UnlockActivity stops it from relaunching itself each time it resumes.
            if (activity !is UnlockActivity && (isUnlockNeeded || isRootOrEmulatorDetected)) {
                LogHelper.debug(TAG, "Starting unlock activity.")
                val intent = Intent(activity, UnlockActivity::class.java)
                if (loggedIn) intent.putExtra("offerLogout", true)
                if (isUnlockNeeded) intent.putExtra("biometrics", true)
                if (isRootOrEmulatorDetected) intent.putExtra("rootAlert", true)
                // CLEAR_TOP closes activities above an UnlockActivity already in the task instead
                // of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.startActivity(intent)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    /**
     * Determines whether unlock is needed or not by also updating the logged in status.
     * Return false when unlock is not needed; otherwise return true.
     */
    private fun isUnlockNeeded(): Boolean {
        LogHelper.verbose(TAG, "isUnlockNeeded()")

        // Counts as logged in whenever account info is present; nothing else is checked here.
        loggedIn = account.accountInfo != null
        LogHelper.debug(TAG, "Probably logged in = $loggedIn")

        // The lock counts only after more than 5000 ms in the background. For example, a pause at
        // 10,000 and a resume at 16,000 give 10,000 < 11,000, which is expired; a resume at 14,000
        // is not expired. While lastPauseTime is still 0, the first resume always counts as
        // expired.
        val expired = lastPauseTime < (System.currentTimeMillis() - 5000)
        return if (!expired) {
            false
        } else if (!loggedIn) {
            LogHelper.debug(TAG, "Returning false.")
            false
        } else if (account.settingsDataStore.getBoolean(
                    account.context.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX),
                    false
                )
        ) {
            LogHelper.debug(TAG, "Unlock feature is turned ON.")
            LogHelper.debug(TAG, "Returning true.")
            true
        } else {
            LogHelper.debug(TAG, "Unlock feature is turned OFF.")
            LogHelper.debug(TAG, "Returning false.")
            false
        }
    }

    /**
     * Runs the root and emulator checks once and remembers the outcome.
     */
    private fun isRootOrEmulatorDetected(activity: Activity): Boolean {
        // 12 hours in milliseconds, which is 43,200,000.
        val tAgo = 12 * 3600 * 1000L
        val t = System.currentTimeMillis() - tAgo
        // A check time within the last 12 hours returns false without consulting rootDetected.
        // With lastCheckTime at 0, the window has always passed.
        if (lastCheckTime >= t) {
            return false
        }
        if (!rootChecked) {
            val rootChecker = RootBeer(activity)

            // Each later probe runs only while rooted is still false, so the first positive result
            // ends the chain.
            var rooted = rootChecker.detectRootManagementApps()

            if (!rooted) {
                rooted = rootChecker.detectPotentiallyDangerousApps()
            }

            if (!rooted) rooted = rootChecker.checkForBinary("su")

            // Look for system properties that indicate a debuggable or insecure build.
            if (!rooted) {
                val checks = hashMapOf(
                    "ro.debuggable" to "1",
                    "ro.secure" to "0"
                )
                // Reads all getprop output. An IOException, or an empty stream that raises
                // NoSuchElementException, yields null and skips the property scan.
                val result: Array<String>? = try {
                    Runtime.getRuntime()
                        .exec("getprop")
                        .let { proc ->
                            try {
                                proc.inputStream
                                    ?.let {
                                        // The \A delimiter makes the whole stream one token, which
                                        // is then split into lines with trailing empty lines
                                        // dropped.
                                        Scanner(it).useDelimiter("\\A").use { sc -> sc.next() }.split("\n")
                                            .dropLastWhile { line -> line.isEmpty() }.toTypedArray()
                                    }
                            } finally {
                                proc.destroy()
                            }
                        }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                    null
                }

                // A line matches when it holds both the key and the bracketed value. For example,
                // "[ro.debuggable]: [1]" contains "ro.debuggable" and "[1]".
                result?.forEach { line ->
                    for (key in checks.keys) {
                        if (line.contains(key)) {
                            val checkedProp = "[${checks[key]}]"
                            if (line.contains(checkedProp)) {
                                DebugLog.v("$key = $checkedProp detected!")
                                rooted = true
                            }
                        }
                    }
                }
            }

            // Look for system paths that are mounted writable.
            if (!rooted) rooted = rootChecker.checkForRWPaths()
            // test-keys in the build tags marks a build signed with test keys rather than release
            // keys.
            if (!rooted) rooted = Build.TAGS != null && Build.TAGS.contains("test-keys")
            if (!rooted) {
                var process: Process? = null
                rooted = try {
                    // Any line printed by which su counts as rooted; any Throwable, including a
                    // missing which command, counts as not rooted.
                    process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                    val `in` = process.inputStream
                    val reader = BufferedReader(InputStreamReader(`in`))
                    reader.readLine() != null
                } catch (e: Throwable) {
                    false
                } finally {
                    process?.destroy()
                }
            }

            if (!rooted) {
                // The native su check over the library's su paths; it logs when the native
                // library can't be loaded.
                rooted = rootChecker.checkForRootNative()

                if (!rooted) {
                    rooted = rootChecker.checkForBinary("magisk")
                }
            }

            // An emulator is handled the same as root and also sets rootDetected.
            if (rooted || isEmulator()) {
                LogHelper.logError(TAG, "ROOT OR EMULATOR DETECTED!", null)
                rootDetected = true
            }
            rootChecked = true
        }

        return rootDetected
    }

    /**
     * Matches substrings of lower-cased Build fields. The brand test needs the device to start
     * with generic as well.
     */
    private fun isEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT.lowercase(Locale.getDefault());
        return fingerprint.contains("generic") || fingerprint.contains("unknown")
                || Build.MODEL.lowercase(Locale.getDefault()).contains("google_sdk")
                || Build.MODEL.lowercase(Locale.getDefault()).contains("emulator")
                || Build.MODEL.lowercase(Locale.getDefault()).contains("android sdk")
                || Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("genymotion")
                || (Build.BRAND.lowercase(Locale.getDefault()).startsWith("generic")
                && Build.DEVICE.lowercase(Locale.getDefault()).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT, ignoreCase = true);
    }

    /**
     * Used as the tag on every LogHelper message from this class.
     */
    companion object {
        private const val TAG = "ForegroundWatcher"
    }

}
