package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.rallaro.R;

/**
 * The older app's navigation hub: it knows the activity in front (each screen registers itself in
 * onCreate) and starts the next screen from it.
 */
public final class TaggedDispatcher {
    private static TaggedDispatcher instance;

    /** The activity in front, registered through setActivity. */
    public Object activity;

    /** The viewer's screen, for the key mapper's link to it (kind 15). */
    public Object screen;
    public int kind;
    /** A tile store of the viewer's cache: the bytes of each tile's slots, [column][row][slot]. */
    public Object payload;

    public TaggedDispatcher() {
    }

    public TaggedDispatcher(Object screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    public TaggedDispatcher(int columns, int rows) {
        payload = new byte[columns][rows][ActivityHost.TILE_SLOTS][];
    }

    public static synchronized TaggedDispatcher getInstance() {
        if (instance == null) {
            instance = new TaggedDispatcher();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the member for consent before the device list is used (FeatureFlags.consentRequired);
     * returns the dialog shown, or null when none is needed, so the screen can dismiss it.
     */
    public AlertDialog showConsentDialog(boolean required, Activity activity) {
        if (!required) {
            return null;
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message).setPositiveButton(R.string.common_ok, null)
                .setCancelable(false).show();
    }

    /** Forgets the activity in front, as at sign-out. */
    public void reset() {
        activity = null;
    }

    private void start(String className) {
        Activity current = (Activity) activity;
        if (current != null) {
            current.startActivity(new Intent().setClassName(current, className)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /** The sign-in screen. */
    public void startLogin() {
        start("com.rallaro.views.LoginActivity");
    }

    /** The home screen of the older app (My Computers and Settings). */
    public void startNavigation() {
        start("com.rallaro.views.NavigationActivity");
    }

    /** Connecting to the host chosen in the list (AppConfig.hostId). */
    public void startAuthenticating() {
        start("com.rallaro.views.AuthenticatingActivity");
    }

    /**
     * Called as the home screen opens after a password sign-in. Whether the password is kept is
     * the member's choice in Settings (the save-password row), so nothing is asked here.
     */
    public void promptToSavePassword(boolean hasSession, Activity activity) {
    }
}
