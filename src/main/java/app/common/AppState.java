package app.common;

import android.app.Activity;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.function.Consumer;

import app.computerlist.ListenerRegistry;

/**
 * The one instance (getInstance) is the Settings navigation state: the menu item shown, the tab
 * to go back to and the screens listening. Instances made for an activity are the biometric check
 * the list and Settings run before a connect or a change of the biometrics option.
 */
public final class AppState {
    private static AppState instance;

    public Object menuItem = AccountMenuItem.kMyAccount;
    public Object tab = DefaultTab.kMyComputers;
    public final ListenerRegistry listeners = new ListenerRegistry();

    public final Activity activity;
    /** Told whether biometric authentication is available. */
    public Consumer<Boolean> availabilityCallback;
    /** Runs when authenticate succeeds. */
    public Runnable successCallback;
    /** Run by toggle after a successful or a failed authentication. */
    public Runnable successHandler;
    public Runnable resultHandler;

    public AppState(Activity activity) {
        this.activity = activity;
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState(null);
        }
        return instance;
    }

    /** One level up in Settings: legal notice to About, About to My Account. */
    public void navigateBack() {
        if (menuItem == AccountMenuItem.klegalNotice) {
            menuItem = AccountMenuItem.kAbout;
        } else {
            menuItem = AccountMenuItem.kMyAccount;
        }
    }

    public void checkAvailability() {
        int status = BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        if (availabilityCallback != null) {
            availabilityCallback.accept(status == BiometricManager.BIOMETRIC_SUCCESS);
        }
    }

    public void authenticate() {
        prompt(successCallback, null);
    }

    /** Confirms a change of the biometrics option with an authentication. */
    public void toggle() {
        prompt(successHandler, resultHandler);
    }

    private void prompt(Runnable onSuccess, Runnable onFailure) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        BiometricPrompt prompt = new BiometricPrompt(fragmentActivity, ContextCompat.getMainExecutor(fragmentActivity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(fragmentActivity.getApplicationInfo().loadLabel(fragmentActivity.getPackageManager()))
                .setNegativeButtonText(fragmentActivity.getString(android.R.string.cancel))
                .build());
    }
}
