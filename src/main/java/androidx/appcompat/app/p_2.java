package androidx.appcompat.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.account.AccountManager;
import app.computerlist.ActivityComponent;
import app.computerlist.AppComponent;
import app.keyboard.RemoteControlInputController;
import app.session3.SessionManager;
import com.rallaro.polaris.MainActivity;
import com.rallaro.polaris.attended.SessionActivity;
import com.rallaro.polaris.biometrics.UnlockActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.views.LoginActivity;
import config.AppConfig;
import network.connectivity.ConnectivityListener;

/**
 * The inject listener of the Hilt-style activities (the shrinker moved it into this package): each
 * activity registers one in its constructor (kind names the activity), and once the context is
 * available the activity is injected, once, from the application component its activity component
 * reaches: 1 SessionActivity, 2 GlobalSettingsActivity, 3 LoginActivity, 4 UnlockActivity,
 * 5 MainActivity.
 */
public final class p_2 implements OnContextAvailableListener {
    public final Object target;
    public final int kind;

    public p_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    private static AppComponent appComponent(Object activityComponent) {
        return (AppComponent) ((ActivityComponent) activityComponent).sessionComponent;
    }

    @Override
    public void onContextAvailable(Context context) {
        switch (kind) {
            case 1: {
                SessionActivity activity = (SessionActivity) target;
                if (!activity.injected) {
                    activity.injected = true;
                    AppComponent component = appComponent(activity.generatedComponent());
                    activity.connectivityListener = (ConnectivityListener) component.cacheStore.get();
                    activity.session = (SessionManager) component.sessionManager.get();
                    // the activity component's one controller, which its remote-control screens share
                    activity.remoteKeyAndMotionEventHandler = (RemoteControlInputController)
                            ((ActivityComponent) activity.generatedComponent()).remoteControlInputController.get();
                }
                return;
            }
            case 2: {
                // The global settings screen takes no objects of its own: injecting it builds its
                // component.
                GlobalSettingsActivity activity = (GlobalSettingsActivity) target;
                if (!activity.injected) {
                    activity.injected = true;
                    activity.getGeneratedComponent();
                }
                return;
            }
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
            case 4: {
                UnlockActivity activity = (UnlockActivity) target;
                if (!activity.injected) {
                    activity.injected = true;
                    activity.account = (AccountManager) appComponent(activity.generatedComponent()).tokenProvider.get();
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                if (!activity.injected) {
                    activity.injected = true;
                    AppComponent component = appComponent(activity.generatedComponent());
                    activity.account = (AccountManager) component.tokenProvider.get();
                    activity.config = (AppConfig) component.appConfig.get();
                }
            }
        }
    }
}
