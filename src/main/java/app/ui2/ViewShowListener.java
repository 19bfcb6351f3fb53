package app.ui2;

import android.content.DialogInterface;
import android.view.View;

import java.util.WeakHashMap;

import w3.e0_2;
import w3.o0_2;

/**
 * Each time the dialog shows, e0_2.c runs on the view passed at construction; the dialog argument
 * is ignored.
 */
public final class ViewShowListener implements DialogInterface.OnShowListener {
    public final View view;

    public ViewShowListener(View view) {
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Reading the static map makes sure the view helper class is initialized.
        WeakHashMap viewMap = o0_2.a;
        e0_2.c(view);
    }
}
