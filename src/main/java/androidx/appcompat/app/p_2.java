package androidx.appcompat.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.rallaro.views.LoginActivity;

/**
 * The inject listener of the Hilt-style activities (the shrinker moved it into this package): each
 * activity registers one in its constructor (kind names the activity), and once the context is
 * available the activity is injected, once, from its activity component.
 */
public final class p_2 implements OnContextAvailableListener {
    public final Object target;
    public final int kind;

    public p_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onContextAvailable(Context context) {
        switch (kind) {
            case 3: {
                // The sign-in screen takes no objects of its own: injecting it builds its
                // component.
                LoginActivity activity = (LoginActivity) target;
                if (!activity.injectionDone) {
                    activity.injectionDone = true;
                    activity.generatedComponent();
                }
                return;
            }
            default:
                throw new AssertionError(kind);
        }
    }
}
