/*
 * Shows RCHintsFragment as a dialog on a bare AppCompatActivity and checks that the dialog is
 * showing with the hints title, a positive button and the hints text. The fragment is shown, its
 * pending transaction is executed and the main looper is idled, in that order, before the dialog
 * is looked up by its tag. containsText then searches the dialog's whole view tree, depth first,
 * for a TextView holding exactly the hints text.
 */
package com.rallaro.polaris.remotecontrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.rallaro.R;
import com.rallaro.polaris.settings.RCHintsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCHintsFragmentTest {
    /** The remote-control hints open as a dialog with their title, their text and an OK button. */
    @Test
    public void hintsDialogShowsTheHints() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before show, so the dialog built afterwards takes its attributes from
        // the app's theme.
        activity.setTheme(R.style.Theme_RallaRo);
        new RCHintsFragment().show(activity.getSupportFragmentManager(), "RCHintsFragment");
        // Without executing the transaction and idling the looper, findFragmentByTag could return
        // null and the dialog might not be showing yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        RCHintsFragment shown = (RCHintsFragment) activity.getSupportFragmentManager().findFragmentByTag("RCHintsFragment");
        AlertDialog dialog = (AlertDialog) shown.requireDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().equals(activity.getString(R.string.rc_hints_title)));
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(containsText(dialog.getWindow().getDecorView(), activity.getString(R.string.rc_hints_text)));
    }

    /**
     * Returns true at the first TextView whose whole text equals the string, so partial matches do
     * not count; a view that is neither a TextView nor a ViewGroup ends its branch with false.
     */
    private static boolean containsText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (containsText(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
