package components;

import androidx.fragment.app.Fragment;

/**
 * The name some callers use for app.di.activity.FragmentComponentManager.
 */
public class ComponentManager extends app.di.activity.FragmentComponentManager {
    public ComponentManager(Fragment fragment) {
        super(fragment);
    }
}
