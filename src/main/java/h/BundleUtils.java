package h;

import android.content.Context;

/**
 * The name some callers use for compat.BundleUtils.
 */
public class BundleUtils extends compat.BundleUtils {
    public static boolean checkContext(Context context) {
        return isGetContextFixDisabled(context);
    }
}
