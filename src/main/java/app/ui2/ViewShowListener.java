package app.ui2;

import android.content.DialogInterface;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Each time the dialog shows, insets are requested again for the view passed at construction; the dialog argument
 * is ignored.
 */
public final class ViewShowListener implements DialogInterface.OnShowListener {
    public final View view;

    public ViewShowListener(View view) {
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ViewCompat.requestApplyInsets(view);
    }
}
