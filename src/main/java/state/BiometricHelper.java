package state;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Holds the computer list of the older app between screens: the last host list fetched, the
 * fetch still running, and the tablet list's view mode.
 */
public final class BiometricHelper {
    private static BiometricHelper instance;

    public ArrayList hosts;
    public AsyncTask hostListTask;
    public Object viewMode;

    public static synchronized BiometricHelper getInstance() {
        if (instance == null) {
            instance = new BiometricHelper();
        }
        return instance;
    }
}
