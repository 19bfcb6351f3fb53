package app.computerlist;

import android.view.View;

/**
 * Receives the view the computer list controller built, to show it in the screen.
 */
public interface ViewActionListener {
    void onViewAction(View view);
}
