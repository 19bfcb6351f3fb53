package compat;

import android.content.Context;

/**
 * Whether the app turned Hilt's fragment getContext() fix off. Hilt reads that flag from a binding
 * of the application's component (FragmentGetContextFix.DisableFragmentGetContextFix); this app's
 * hand-written component binds none, so the fix stays on, as Hilt's default has it. Callers also
 * know this as support.BundleUtils.isContextWrapper and h.BundleUtils.checkContext.
 */
public class BundleUtils {
    public static boolean isGetContextFixDisabled(Context context) {
        return false;
    }
}
