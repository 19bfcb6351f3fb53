package common

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.rallaro.R
import com.rallaro.utils.BiometricAuthCallback
import com.rallaro.utils.OperationListener
import com.rallaro.utils.StatusListener

/**
 * The fingerprint check the settings' biometric sign-in switch asks for before it changes; the
 * outcome reaches [preferenceListener] through BiometricAuthCallback (mode 0).
 */
class BiometricAuthHelper(private val activity: FragmentActivity?) {
    var callback: StatusListener? = null
    var preferenceListener: OperationListener? = null

    fun show() {
        val activity = activity ?: return
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), BiometricAuthCallback(this, 0))
            .authenticate(
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.APP_NAME))
                    .setNegativeButtonText(activity.getString(R.string.common_cancel))
                    .build()
            )
    }
}
