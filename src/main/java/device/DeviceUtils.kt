package device

import android.content.Context
import android.content.res.Configuration

/** What the remote-control screen asks about the device: its size class and its keyboard. */
object DeviceUtils {
    /** A tablet is a screen at least 600 dp wide on its shorter side. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = isTabletConfiguration(context, context.resources.configuration)

    @JvmStatic
    fun isTabletConfiguration(context: Context, configuration: Configuration): Boolean =
        configuration.smallestScreenWidthDp >= 600

    /** A physical keyboard is attached and open. */
    @JvmStatic
    fun hasHardwareKeyboard(context: Context): Boolean {
        val configuration = context.resources.configuration
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS &&
            configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
    }

    /**
     * Forward delete from the soft keyboard acts on the local text field; only a physical
     * keyboard's forward delete is meant for the remote side.
     */
    @JvmStatic
    fun handlesForwardDelLocally(context: Context): Boolean = !hasHardwareKeyboard(context)
}
