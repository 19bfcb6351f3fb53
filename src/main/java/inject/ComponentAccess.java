package inject;

import android.content.Context;

import ed.ComponentProvider;

/** Reaches the application's dependency component from any context, for parts built by the system. */
public final class ComponentAccess {
    private ComponentAccess() {}

    public static Object componentOf(Context context) {
        Object application = context.getApplicationContext();
        if (!(application instanceof ComponentProvider)) {
            throw new IllegalStateException("The application provides no component: " + application);
        }
        return ((ComponentProvider) application).getGeneratedComponent();
    }
}
