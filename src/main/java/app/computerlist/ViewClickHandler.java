package app.computerlist;

import android.view.View;

/**
 * Handles a click on a computer row; the row's tag holds its ComputerRow.
 */
public interface ViewClickHandler {
    void onViewClick(View view);
}
