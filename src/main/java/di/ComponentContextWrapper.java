/*
 * The constructors take a base Context or LayoutInflater plus the fragment and pass both straight
 * to app.di.activity.FragmentContextWrapper; nothing else is added.
 */
package di;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

/**
 * The name some callers use for app.di.activity.FragmentContextWrapper.
 */
public class ComponentContextWrapper extends app.di.activity.FragmentContextWrapper {
    public ComponentContextWrapper(Context base, Fragment fragment) {
        super(base, fragment);
    }

    public ComponentContextWrapper(LayoutInflater baseInflater, Fragment fragment) {
        super(baseInflater, fragment);
    }
}
