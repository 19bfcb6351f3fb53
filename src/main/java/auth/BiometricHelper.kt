package auth

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.rallaro.utils.BiometricAuthCallback
import javax.crypto.Cipher

/**
 * One biometric prompt of the app lock. The result goes to BiometricAuthCallback (mode 1), which
 * drives the lock screen held in [activity].
 */
class BiometricHelper(@JvmField var activity: FragmentActivity?) {
    /** The prompt being shown; null once it has ended. */
    @JvmField
    var pending: BiometricPrompt? = null

    /** Shows the prompt; with a cipher the key in the key store is unlocked by the fingerprint. */
    fun startAuth(activity: FragmentActivity, cipher: Cipher?, title: String, negativeButtonText: String) {
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), BiometricAuthCallback(this, 1))
        pending = prompt
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(negativeButtonText)
            .build()
        if (cipher != null) {
            prompt.authenticate(info, BiometricPrompt.CryptoObject(cipher))
        } else {
            prompt.authenticate(info)
        }
    }

    fun cancel() {
        pending?.cancelAuthentication()
        pending = null
    }
}
