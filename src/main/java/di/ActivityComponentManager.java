package di;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The name some callers use for app.di.activity.FragmentComponentManager.
 */
public class ActivityComponentManager extends app.di.activity.FragmentComponentManager {
    public ActivityComponentManager(Fragment fragment) {
        super(fragment);
    }

    /** The name some callers use for findActivity. */
    public static Activity unwrap(Context context) {
        return findActivity(context);
    }
}
