package androidx.preference;

import android.content.DialogInterface;

import app.ui.CancelActionListener;

/**
 * The app's dialog button listener (the shrinker moved it into this package). Kind 6: the OK button
 * of DontKeepActivity's warning, which closes the warning and the screen as cancelling it does.
 */
public final class f_2 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public f_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new CancelActionListener(target, 3).onCancel(dialog);
    }
}
