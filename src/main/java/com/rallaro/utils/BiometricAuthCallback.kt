/*
 * Handles BiometricPrompt results either by reporting an outcome to a settings-side listener or by
 * changing an unlock screen's state directly. When confirmation succeeds, the app-lock setting is
 * written. Turning the lock on stores a test value, the package name encrypted with the prompt's
 * cipher, along with its IV, and turning it off removes that test value. A normal unlock decrypts
 * the stored value, which must equal the package name before the screen finishes. Errors cancel
 * the unlock timer and then post a UI action, restore the confirmation target, or schedule an
 * AuthenticationErrorTask after the activity's timeout.
 */
package com.rallaro.utils

import androidx.biometric.BiometricPrompt
import auth.BiometricHelper
import com.rallaro.R
import com.rallaro.polaris.biometrics.UnlockActivity.AuthenticationErrorTask
import com.rallaro.polaris.biometrics.UnlockActivity
import java.nio.charset.Charset
import java.util.Base64
import java.util.Timer
import javax.crypto.Cipher
import app.lock.UnlockActionRunnable
import app.logging.LogHelper
import common.BiometricAuthHelper

/**
 * Routes biometric callbacks by mode. Mode 0 reports to the preference listener of a BiometricAuthHelper target. Any
 * other mode drives an UnlockActivity through a BiometricHelper target. A target that does not
 * match its mode fails the cast.
 */
class BiometricAuthCallback : BiometricPrompt.AuthenticationCallback {
    @JvmField
    val target: Any?

    @JvmField
    val mode: Int

    constructor(target: Any?, mode: Int) : super() {
        this.target = target
        this.mode = mode
    }

    /**
     * In unlock mode, the helper's activity reference is cleared before the activity is touched,
     * so any later callback on the same helper only resets pending.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        when (mode) {
            0 -> {
                val settingsActivity = target as BiometricAuthHelper
                // Errors report false and true with the system's error text. Failed attempts
                // report the same flags with a fixed message, and success reports true, false and
                // empty text.
                settingsActivity.preferenceListener?.onOperationDone(false, true, errString.toString())
                return
            }
            else -> {
                LogHelper.verbose("BiometricHelper", "onAuthenticateError($errorCode,$errString)")
                val biometricHelper = target as BiometricHelper
                val unlockActivity = biometricHelper.activity as UnlockActivity?
                if (unlockActivity != null) {
                    biometricHelper.activity = null
                    unlockActivity.setBiometricText(errString.toString())
                    LogHelper.verbose("UnlockActivity", "authenticationError()")
                    // Stops any task already scheduled on the previous timer before this error
                    // decides what runs next.
                    unlockActivity.timer?.cancel()
                    // 5, 10, 13: canceled by the system, the user or the negative button; 11: nothing enrolled
                    if (errorCode == 5 ||
                        errorCode == 10 ||
                        errorCode == 13 ||
                        errorCode == 11
                    ) {
                        // Code 11 posts nothing: it only restores the confirmation target, and
                        // only when the screen was opened just for confirmation. The other three
                        // codes post an UnlockActionRunnable carrying the code on the UI thread.
                        if (errorCode != 11) {
                            unlockActivity.runOnUiThread(UnlockActionRunnable(unlockActivity, errorCode, 0))
                        } else if (unlockActivity.justForConfirmation) {
                            unlockActivity.restoreConfirmationTarget()
                        }
                    } else {
                        // Any other code drops and cancels the current helper and then schedules
                        // AuthenticationErrorTask on a new Timer after timeoutMillis. A new Timer
                        // is needed because a cancelled java.util.Timer cannot accept new tasks.
                        val previousHelper = unlockActivity.biometricHelper
                        unlockActivity.biometricHelper = null
                        previousHelper?.cancel()
                        unlockActivity.timer = Timer()
                        unlockActivity.timer?.schedule(
                            AuthenticationErrorTask(unlockActivity),
                            unlockActivity.timeoutMillis.toLong()
                        )
                    }
                }
                // pending is cleared on every unlock-mode error, even when no activity was
                // attached.
                biometricHelper.pending = null
            }
        }
    }

    override fun onAuthenticationFailed() {
        when (mode) {
            0 -> {
                val settingsActivity = target as BiometricAuthHelper
                settingsActivity.preferenceListener?.onOperationDone(false, true, "Authentication failed.")
                return
            }
            else -> {
                // In unlock mode, a failed attempt is only logged and no activity state changes.
                LogHelper.debug("BiometricHelper", "onAuthenticationFailed()")
            }
        }
    }

    override fun onAuthenticationSucceeded(authResult: BiometricPrompt.AuthenticationResult) {
        when (mode) {
            0 -> {
                val settingsActivity = target as BiometricAuthHelper
                settingsActivity.preferenceListener?.onOperationDone(true, false, "")
                return
            }
            else -> {
                LogHelper.verbose("BiometricHelper", "onAuthenticationSucceeded()")
                val biometricHelper = target as BiometricHelper
                val unlockActivity = biometricHelper.activity as UnlockActivity?
                if (unlockActivity != null) {
                    // cipher is null when the prompt ran without a CryptoObject. The code below
                    // either dereferences it with !! inside a try or tests it explicitly.
                    val cipher: Cipher? = authResult.cryptoObject?.cipher
                    LogHelper.verbose("UnlockActivity", "authenticated()")
                    // These fields change before any crypto work, so they are set even when the
                    // check below fails.
                    unlockActivity.biometricHelper = null
                    unlockActivity.helperRegistered = true
                    unlockActivity.intent?.extras?.getBoolean("sendTracking")
                    if (unlockActivity.justForConfirmation) {
                        // A missing extra counts as false, which disables app lock.
                        val targetValue = unlockActivity.intent?.extras?.getBoolean("confirmationTargetValue") ?: false
                        unlockActivity.account.setAppLockEnabled(targetValue)
                        if (targetValue) {
                            try {
                                // Example: the package name's UTF-8 bytes go through
                                // cipher.doFinal, and the ciphertext and the cipher's IV are
                                // Base64-encoded and saved under the EV and IV keys. The normal
                                // unlock path later decrypts EV and compares it with the package
                                // name.
                                val packageNameBytes = unlockActivity.getPackageName().toByteArray(Charset.forName("UTF-8"))
                                val encryptedValue = Base64.getEncoder().encodeToString(cipher!!.doFinal(packageNameBytes))
                                val ivValue = Base64.getEncoder().encodeToString(cipher.getIV())
                                val evAccount = unlockActivity.account
                                evAccount.settingsDataStore.putString(evAccount.context.getString(R.string.KEY_PREF_APP_LOCK_EV), encryptedValue)
                                val ivAccount = unlockActivity.account
                                ivAccount.settingsDataStore.putString(ivAccount.context.getString(R.string.KEY_PREF_APP_LOCK_IV), ivValue)
                            } catch (e: Exception) {
                                LogHelper.logException("Cannot encrypt and store test value.", e)
                                // A null cipher (the !! above threw) restores the confirmation
                                // target and forces logout. Any other encryption error is only
                                // logged, and app lock remains enabled from the call above.
                                if (cipher == null) {
                                    unlockActivity.restoreConfirmationTarget()
                                    unlockActivity.forceLogout2()
                                }
                            }
                        } else {
                            val account = unlockActivity.account
                            val context = account.context
                            val preferences = account.settingsDataStore
                            // Stored values are handled only if either key exists; when neither
                            // exists, nothing is touched and the cipher is not consulted.
                            if (preferences.getString(context.getString(R.string.KEY_PREF_APP_LOCK_EV), null) != null ||
                                preferences.getString(context.getString(R.string.KEY_PREF_APP_LOCK_IV), null) != null
                            ) {
                                // When stored values exist but there is no cipher, the code
                                // restores the confirmation target and forces logout instead of
                                // removing the values.
                                if (cipher != null) {
                                    try {
                                        val evAccount = unlockActivity.account
                                        evAccount.settingsDataStore.remove(evAccount.context.getString(R.string.KEY_PREF_APP_LOCK_EV))
                                        val ivAccount = unlockActivity.account
                                        ivAccount.settingsDataStore.remove(ivAccount.context.getString(R.string.KEY_PREF_APP_LOCK_IV))
                                    } catch (e2: Exception) {
                                        LogHelper.logError("UnlockActivity", "Cannot remove test value.", e2)
                                    }
                                } else {
                                    unlockActivity.restoreConfirmationTarget()
                                    unlockActivity.forceLogout2()
                                }
                            }
                        }
                        // The confirmation screen finishes after every branch above, including
                        // after a forced logout.
                        unlockActivity.finish()
                    } else {
                        val account = unlockActivity.account
                        val encryptedValueBase64 = account.settingsDataStore.getString(account.context.getString(R.string.KEY_PREF_APP_LOCK_EV), null)
                        // With no stored EV value there is nothing to verify, so the screen
                        // finishes without needing the cipher.
                        if (encryptedValueBase64 != null) {
                            try {
                                val encryptedValueBytes = Base64.getDecoder().decode(encryptedValueBase64)
                                val decryptedBytes = cipher!!.doFinal(encryptedValueBytes)
                                val decryptedValue = String(decryptedBytes, Charset.forName("UTF-8"))
                                // The check passes only when decryption yields exactly the package
                                // name. A mismatch goes to forceLogoutOrFinish, while a Base64,
                                // null-cipher or decryption exception forces logout.
                                if (unlockActivity.getPackageName() == decryptedValue) {
                                    LogHelper.debug("UnlockActivity", "Checked successfully.")
                                    unlockActivity.finish()
                                } else {
                                    LogHelper.debug("UnlockActivity", "Crypto check failed.")
                                    unlockActivity.forceLogoutOrFinish()
                                }
                            } catch (e3: Exception) {
                                LogHelper.logException("#UL# Cannot decrypt and check.", e3)
                                unlockActivity.forceLogout2()
                            }
                        } else {
                            unlockActivity.finish()
                        }
                    }
                    // Clearing the reference makes any later callback on this helper skip the
                    // activity work.
                    biometricHelper.activity = null
                }
                biometricHelper.pending = null
            }
        }
    }
}
