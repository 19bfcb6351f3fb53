package app.di.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;

import app.computerlist.ActivityComponent;
import app.computerlist.FragmentComponent;
import app.viewmodel.FragmentEntryPoint;
import ed.ComponentProvider;
import entrypoints.EntryPointAccessors;

/**
 * Builds a fragment's component, once, from the component of the activity it is attached to.
 * Callers also know it as components.ComponentManager and di.ActivityComponentManager.
 */
public class FragmentComponentManager implements ComponentProvider {
    private final Fragment fragment;
    private final Object lock = new Object();
    private volatile Object component;

    public FragmentComponentManager(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            synchronized (lock) {
                if (component == null) component = createComponent();
            }
        }
        return component;
    }

    /** The name some callers use for generatedComponent. */
    public Object component() {
        return generatedComponent();
    }

    private Object createComponent() {
        if (fragment.getHost() == null) {
            throw new IllegalStateException("Hilt Fragments must be attached before creating the component.");
        }
        Activity activity = fragment.getActivity();
        if (!(activity instanceof ComponentProvider)) {
            throw new IllegalStateException("Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: "
                    + (activity == null ? null : activity.getClass()));
        }
        return new FragmentComponent((ActivityComponent) EntryPointAccessors.get(activity, FragmentEntryPoint.class));
    }

    /** The activity a context (a fragment's context wrapper, say) stands on, or null. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
