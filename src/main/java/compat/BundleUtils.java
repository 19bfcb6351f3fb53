package compat;

import android.content.Context;

import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * Whether the app turned Hilt's fragment getContext() fix off (its manifest flag). Callers also
 * know this as support.BundleUtils.isContextWrapper and h.BundleUtils.checkContext.
 */
public class BundleUtils {
    public static boolean isGetContextFixDisabled(Context context) {
        return FragmentGetContextFix.isFragmentGetContextFixDisabled(context);
    }
}
