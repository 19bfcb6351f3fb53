package com.rallaro.polaris.biometrics

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.account.AccountManager
import auth.BiometricHelper
import app.helpers.AppHelper
import app.lock.ForegroundWatcher
import app.lock.UnlockClickListener
import app.logging.LogHelper
import app.connection.BackPressedHandler
import app.ui2.BiometricCompatUtils

import com.rallaro.RallaRoApplication
import com.rallaro.R

import dagger.hilt.android.AndroidEntryPoint

import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import java.util.Base64
import java.util.Timer
import java.util.TimerTask

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.inject.Inject

private const val TAG = "UnlockActivity"

@AndroidEntryPoint
class UnlockActivity : Hilt_UnlockActivity() {
    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Requires the application object to be a RallaRoApplication; any other type fails the cast.
     */
    val foregroundWatcher: ForegroundWatcher get() = (application as RallaRoApplication).foregroundWatcher!!

    var biometricHelper: BiometricHelper? = null
    var helperRegistered: Boolean = false
    var timer: Timer? = null // restarts the auth flow after an error
    private var keyStore: KeyStore? = null

    /**
     * 30000 ms, i.e. 30 seconds.
     */
    val timeoutMillis = 30000L

    private var rootAlert: Boolean = false
    @JvmField
    var biometrics: Boolean = false
    @JvmField
    var offerLogout: Boolean = true
    var leavingApp: Boolean = false

    @Inject lateinit var account: AccountManager

    fun finishWithoutLogout() {
        LogHelper.verbose(TAG, "finishLockScreenAndJustLeaveTheApp()")
        leavingApp = true
        foregroundWatcher.lastPauseTime = 0
        finish()
    }

    fun forceLogout2() {
        LogHelper.verbose(TAG, "forceLogout()")
        // Closes every activity in this task, not only the lock screen, before the session is
        // cleared.
        finishAffinity()
        account.clearSession(true)
    }

    fun forceLogoutOrFinish() {
        LogHelper.verbose(TAG, "forceLogoutOrFinishForConfirmation()")
        try {
            // In confirmation mode only this screen closes; otherwise the session ends.
            if (justForConfirmation) {
                finish()
                return
            }
        } catch (e: NullPointerException) {
        }

        forceLogout2()
    }

    fun logoutOrCancelClicked(v: View) {
        LogHelper.verbose(TAG, "logoutOrCancelClicked()")

        forceLogoutOrFinish()
    }

    fun nextSteps2() {
        LogHelper.verbose(TAG, "nextSteps()")

        /*
         * Verify whether the device has enrolled biometrics.
         */
        val biometricHelper = BiometricManager.from(this)

        // Only missing hardware or no enrolled biometric end the lock here. Any other result falls
        // through to the key checks.
        when (biometricHelper.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                /*
                 * The device doesn't have biometrics, or all of them have been removed.
                 * The safest solution is to log the user out.
                 */
                LogHelper.logError(TAG, "There is no biometric registered. Turning off the feature and logging the user out.", null)
                account.setAppLockEnabled(false)
                Toast.makeText(this, "${getString(R.string.applock_no_biometrics)} ${getString(R.string.applock_please_login_and_reenable)}", Toast.LENGTH_LONG).show()
                forceLogoutOrFinish()
                return
            }
        }

        /*
         * Verify and assess key validities.
         */
        // This is a rare situation, should not happen. Log the user out.
        if (keyStore == null) {
            LogHelper.logError(TAG, "No keystore.", null)
            forceLogoutOrFinish()
            return
        }

        // Default mode
        var enable: Boolean = true

        // The !! throws when the intent has no extras; the catch then keeps enable at its default
        // of true.
        if (justForConfirmation) {
            try {
                enable = intent?.extras!!.getBoolean("confirmationTargetValue")
                LogHelper.debug(TAG, "Configuration: confirmation=$justForConfirmation, enable=$enable")
            } catch (e: NullPointerException) {
                LogHelper.warning(TAG, "Cannot determine the configuration. Using the default mode: authentication")
            }
        }

        val keyState: Int = getKeyState(account, keyStore)

        // 0: the key exists but is not usable.
        if (keyState == 0) {
            LogHelper.warning(TAG, "Invalid state. Logging the user out.")

            // The changes on biometric can cause invalidating the key.
            AppHelper.removeKey2(account, keyStore)

            // Disable app lock and log the user out
            account.setAppLockEnabled(false)
            Toast.makeText(this, "${getString(R.string.applock_change_detected)} ${getString(R.string.applock_please_login_and_reenable)}", Toast.LENGTH_LONG).show()
            forceLogoutOrFinish()
            return
        }

        // 1: the key exists and is usable.
        val hasValidKey: Boolean = (keyState == 1);

        if(hasValidKey) {
            LogHelper.debug(TAG, "Has invalidation key.")
        } else {
            LogHelper.warning(TAG, "Has no invalidation key.")
        }

        // Cleared so a key from an earlier call cannot start a flow when no branch below assigns
        // one.
        this.secretKey = null

        // Create the key if needed.
        if(justForConfirmation) {
            if(enable) {
                LogHelper.debug(TAG, "New confirmation flow with new key.")
                this.secretKey = storeNewKey(account, keyStore)

            } else if(hasValidKey) {
                // Enable == false and App Unlock is enabled.
                LogHelper.debug(TAG, "New confirmation flow with existing key.")
                this.secretKey = AppHelper.getUnlockKey(this, this.account, this.keyStore)
            }

        } else if(hasValidKey) {
            LogHelper.debug(TAG, "New auth flow with existing key.")
            this.secretKey = AppHelper.getUnlockKey(this, this.account, this.keyStore)
        }

        // Actually kick-start biometry.
        if (secretKey != null) {
            // A non-null timer means a retry is already scheduled. AuthenticationErrorTask clears
            // it and starts the flow itself, so starting here would run two flows.
            if (timer == null) {
                this.startNewAuthFlow2()
            } else {
                // A flow is being restarted. Wait until that one stops.
                LogHelper.debug(TAG, "Timer is already started, startNewAuthFlow() will be called soon.")
            }
            return
        }

        // This is also a rare situation. Remove the invalid key for security
        // purposes, disable the app lock and log the user out.
        LogHelper.logError(TAG, "Unknown error occured. Logging the user out.", null)
        AppHelper.removeKey2(account, keyStore)

        // Disable app lock and log the user out
        account.setAppLockEnabled(false)
        Toast.makeText(this, getString(R.string.applock_please_login_and_reenable), Toast.LENGTH_LONG).show()
        forceLogoutOrFinish()
    }

    /*
     * Returns 1 if the key exists and is usable, 0 if it exists but is not usable,
     * -1 if it is missing or cannot be checked.
     */
    private fun getKeyState(account: AccountManager, keyStore: KeyStore?): Int {
        LogHelper.verbose(TAG, "getKeyState()")

        if (keyStore == null) {
            return -1
        }

        // Starts at 0 so the two key-specific catch blocks below leave it meaning "exists but
        // unusable". They must stay ahead of the generic Exception catch, which maps every other
        // failure to -1.
        var keyState = 0
        try {
            keyStore.load(null)
            val alias = AppHelper.getKeyName(account)
            if (keyStore.isKeyEntry(alias)) {
                LogHelper.debug(TAG, "Already has a key.")
                val unlockIv = account.settingsDataStore.getString(
                    account.context.getString(R.string.KEY_PREF_APP_LOCK_IV),
                    null
                )
                if (unlockIv != null) {
                    LogHelper.debug(TAG, "#UL# Testing the key with stored IV (new method)...")
                    val key = keyStore.getKey(alias, null) as? SecretKey
                    // Only a trial init. A key invalidated by a new biometric enrollment throws
                    // InvalidKeyException here, which keeps the state at 0.
                    Cipher.getInstance("AES/CBC/PKCS7Padding").init(
                        Cipher.DECRYPT_MODE, key,
                        IvParameterSpec(Base64.getDecoder().decode(unlockIv))
                    )
                }
                // Also reached when no IV is stored: the key then counts as usable without being
                // tested.
                keyState = 1
            } else {
                LogHelper.debug(TAG, "Do not have the key.")
                keyState = -1
            }
        } catch (e: UnrecoverableKeyException) {
            // The key is there but cannot be used.
        } catch (e: InvalidKeyException) {
            // The key is there but cannot be used.
        } catch (e: Exception) {
            LogHelper.logError(TAG, "Cannot check the existence and validity of the key.", e)
            keyState = -1
        }
        return keyState
    }

    private fun storeNewKey(account: AccountManager, keyStore: KeyStore?): SecretKey? {
        LogHelper.verbose(TAG, "storeNewKey()")

        if (keyStore == null) {
            LogHelper.logError(TAG, "Cannot store new key in null KeyStore.", null)
            return null
        }

        return try {
            keyStore.load(null)
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            val builder = KeyGenParameterSpec.Builder(
                AppHelper.getKeyName(account),
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes("CBC")
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings("PKCS7Padding")
                .setInvalidatedByBiometricEnrollment(true)
            val authBuilder = if (Build.VERSION.SDK_INT >= 30) {
                builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
            } else {
                // A duration of -1 requires user authentication for every use of the key.
                builder.setUserAuthenticationValidityDurationSeconds(-1)
            }
            keyGenerator.init(authBuilder.build())
            val key = keyGenerator.generateKey()
            LogHelper.debug(TAG, "New key (${AppHelper.maskKeyName(account)}) generated successfully.")
            key
        } catch (e: Exception) {
            LogHelper.logError(TAG, "Unexpected error.", e)
            null
        }
    }

    fun restoreConfirmationTarget() {
        var targetValue: Boolean = true

        try {
            targetValue = intent?.extras!!.getBoolean("confirmationTargetValue");
        } catch (e: NullPointerException) {
            targetValue = false // Default action.
        }

        // Sets the lock to the opposite of the requested value. For example, target true
        // (enabling) leaves the lock disabled. With no extras the target defaults to false, so the
        // lock ends up enabled.
        account.setAppLockEnabled(!targetValue)
    }

    fun checkBiometricSetup() {
        val biometricHelper = BiometricManager.from(this)

        when (biometricHelper.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                // Device doesn't have biometric sensor
                LogHelper.debug(TAG, "Device doesn't have biometric sensor.")
                forceLogoutOrFinish()
                return
            }
        }

        // A new flow starts only when no helper is active.
        if (this.biometricHelper == null && !helperRegistered) {
            /*
             * This is a new flow:
             *  - the permission should be checked for
             *  - the authentication flow should be started
             */
            LogHelper.debug(TAG, "BiometricHelper hasn't been registered yet, it seems to be a new flow.")

            // Make sure if the permission is granted
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC)
                    != PackageManager.PERMISSION_GRANTED)
            ) {
                LogHelper.warning(TAG, "Do not have the permission to use biometrics! Request now.")
                // The permission will be requested now.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.USE_BIOMETRIC),
                    1207
                )

                // When the requestedPermission callback is triggered, nextSteps() will be called.
            } else {
                // App already has the permission.
                LogHelper.debug(TAG, "App has the permission to use biometric. Start the new flow.")
                nextSteps2();
            }
            return
        }

        /*
         * Otherwise the biometricHelper is registered or an authentication is in progress,
         * so this is not a new flow.
         */
        LogHelper.debug(TAG, "BiometricHelper has been already registered, or we are over authentication, so it is not a new flow.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this@UnlockActivity.enableEdgeToEdge()

        LogHelper.verbose(TAG, "onCreate()")

        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // A missing extra reads as false, the same as an explicit false.
        this.rootAlert = intent?.extras?.getBoolean("rootAlert") ?: false
        this.biometrics = intent?.extras?.getBoolean("biometrics") ?: false
        // When rootAlert is true, the biometrics flag from the intent decides whether onResume
        // runs the biometric flow.
        if (!this.rootAlert) {
            // Without a root alert, the screen is always used for the biometric flow.
            this.biometrics = true
        }
        this.justForConfirmation = intent?.extras?.getBoolean("justForConfirmation") ?: false
        this.offerLogout = intent?.extras?.getBoolean("offerLogout") ?: true

        // Set the content view
        setContentView(R.layout.activity_unlock)

        // Do not accidentally block other buttons
        val rootContainer = findViewById<View>(R.id.rootContainer)
        BiometricCompatUtils.setImportantForAccessibility(
            rootContainer!!, false
        )
        setBiometricText("")

        this.justForConfirmation = intent?.extras?.getBoolean("justForConfirmation") ?: false

        // Adapt the logout button
        val biometricLogoutCancel = findViewById<View>(R.id.biometricLogoutCancel)
        if (biometricLogoutCancel != null) {
            // Such button has a separate state if justForConfirmation is true.
            (biometricLogoutCancel as Button).setText(if (offerLogout) R.string.sign_out else R.string.root_quit)

            try {
                if (justForConfirmation) {
                    (biometricLogoutCancel as Button).setText(R.string.common_cancel)
                }
            } catch (e: NullPointerException) {
                // Ignore.
            }
        }

        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            LogHelper.logError(TAG, "Cannot get KeyStore instance.", e)
        }

        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        LogHelper.verbose(TAG, "onDestroy()")

        // Drops any pending retry so the timer task cannot restart a flow on a destroyed activity.
        this.timer?.cancel()
        super.onDestroy()
    }

    private var resumed = false
    override fun onPause() {
        LogHelper.verbose(TAG, "onPause()")

        resumed = false
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults counts as a denial.
        if (requestCode == 1207) {
            // Receiving permission request.
            // It can be an accept or deny :)
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                /*
                 * 1. First time permission has just been granted.
                 * In this case, go for the fingerprint auth flow.
                 */
                LogHelper.debug(TAG, "Permission request has just been granted.")
                nextSteps2()
            } else {
                /*
                 * 2. First time request has been rejected. In this case force
                 * the user to log out.
                 */
                LogHelper.warning(TAG, "Permission request has been rejected!")
                forceLogoutOrFinish()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    override fun onResume() {
        super.onResume()

        LogHelper.verbose(TAG, "onResume()")

        resumed = true

        /*
         * Handle showing root alert, or call checkBiometricSetup().
         * The root alert is shown only once.
         */
        if (this.rootAlert) {
            // Reset before showing, so this instance shows the alert only once.
            this.rootAlert = false

            val builder = AlertDialog.Builder(this, R.style.LMIAlertDialogTheme)

            // Disallow canceling the alert, but allow closing the app if the user
            // selects the Quit button.
            builder.setCancelable(false)

            builder.setTitle(getString(R.string.root_title))
            builder.setMessage(getString(R.string.root_message))
            builder.setPositiveButton(
                if (offerLogout) R.string.sign_out else R.string.root_quit,
                UnlockClickListener(this, 0)
            )
            builder.setNegativeButton(
                getString(R.string.root_ack),
                UnlockClickListener(this, 1)
            )
            builder.create().show()
        } else if (this.biometrics) {
            this.checkBiometricSetup()
        }
    }

    override fun onStop() {
        LogHelper.verbose(TAG, "onStop()")

        val helper = this.biometricHelper

        // Clearing the field lets the next onResume treat the screen as a new flow in
        // checkBiometricSetup.
        this.biometricHelper = null
        helper?.cancel()
        super.onStop()
    }

    /**
     * Restarts the authentication flow once the timer fires.
     */
    class AuthenticationErrorTask(private val activity: UnlockActivity) : TimerTask() {
        override fun run() {
            // Cleared before restarting so nextSteps2 no longer sees a pending retry.
            activity.timer = null
            activity.startNewAuthFlow2()
        }
    }

    /**
     * One cipher is shared by all flows and re-initialised at the start of each.
     */
    private val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    private var secretKey: SecretKey? = null
    var justForConfirmation: Boolean = false

    private val backPressedCallback = BackPressedHandler(this, 5)

    fun startNewAuthFlow2() {
        LogHelper.verbose(TAG, "startnewAuthFlow()")

        // Flows requested while paused are dropped. onResume starts them again through
        // checkBiometricSetup.
        if (!resumed) {
            return
        }

        // Cancels any earlier prompt so only one auth flow is active at a time.
        if (biometricHelper != null) {
            LogHelper.warning(TAG, "Cancelling previous auth flow!")
            biometricHelper?.cancel()
        }

        // Update the UI on the UI thread.
        runOnUiThread { setBiometricText(getString(R.string.settings_biometrics_title)) }

        if (secretKey != null) {
            var generatingKey: Boolean = false
            // Encrypt mode only when confirming with a target value of true. No IV is passed, so
            // the cipher picks its own on init.
            val enableMode: Boolean = justForConfirmation &&
                    (intent?.extras?.getBoolean("confirmationTargetValue") ?: false)
            if (enableMode) {
                val mode = Cipher.ENCRYPT_MODE

                cipher.init(
                    mode, secretKey
                )
            } else {

                val unlockIv = account.settingsDataStore.getString(
                    account.context.getString(R.string.KEY_PREF_APP_LOCK_IV),
                    null
                )

                /*
                 * If there is no IV, this is generating a key.
                 */
                generatingKey = unlockIv == null

                if (unlockIv != null) {
                    try {
                        cipher.init(
                            Cipher.DECRYPT_MODE, secretKey,
                            IvParameterSpec(Base64.getDecoder().decode(unlockIv))
                        )
                    } catch (e: Exception) {
                        // An IV that cannot be used with the key ends the session instead of
                        // showing a prompt.
                        LogHelper.logError(TAG, "#UL# Failed to initialize cipher. Should not happen.", null)
                        forceLogoutOrFinish()
                        return
                    }
                }
            }

            val dialogTitle = getString(R.string.APP_NAME);
            // The prompt's button cancels in confirmation mode and signs out otherwise.
            val confirmButtonText = if (justForConfirmation) {
                getString(R.string.common_cancel)
            } else {
                getString(R.string.sign_out)
            }
            // A new helper is created for each flow; the previous one was cancelled above.
            biometricHelper = BiometricHelper(this)
            // No cipher is used while a key is being generated.
            biometricHelper!!.startAuth(
                this,
                if (generatingKey) null else cipher,
                dialogTitle,
                confirmButtonText
            )
            return
        }

        // This is veeery worrying, the key is lost.
        forceLogoutOrFinish()
    }

    fun stepBack2(fromBackPressed: Boolean) {
        LogHelper.verbose(TAG, "stepBack()")

        // The field is cleared before cancel, as in onStop.
        val helper = this.biometricHelper
        this.biometricHelper = null
        helper?.cancel()

        // Outside confirmation mode: back press logs out, any other step back only leaves the app,
        // and nothing happens while paused. In confirmation mode the setting is reverted and the
        // screen closes.
        if (!justForConfirmation) {
            if (resumed) {
                if (fromBackPressed) {
                    forceLogout2()
                } else {
                    finishWithoutLogout()
                }
            } else {
                // It is sent to the background. The flow restarts on next focus.
                LogHelper.debug(TAG, "App seems to be sent to the background. Flow will be restarted on next focus.")
            }
        } else {
            LogHelper.verbose(TAG, "Restore the original value and close the activity as the configuration was set to confirmation mode.");
            // Undo changes if the changes have been made since the
            // configuration data is passed on a Bundle.
            restoreConfirmationTarget()

            // Go back to Settings.
            finish()
        }
    }

    fun setBiometricText(text: String) {
        val targetView = findViewById<View>(R.id.biometricText)
        if (targetView != null) {
            // Posted to the UI thread, so callers on other threads such as the timer can use it.
            runOnUiThread {
                (targetView as TextView).text = text
            }
        }
    }
}
