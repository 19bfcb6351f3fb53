package app.computerlist;

import android.content.Intent;

/**
 * Starts an activity on behalf of the computer list.
 */
public interface IntentHandler {
    void handleIntent(Intent intent);
}
