package androidx.appcompat.app;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * An app class that the shrinker moved here (merged with others of its shape). Kind 8: the holder
 * of an activity's view model creation extras, kept with its retained component; the activity
 * fills them in onCreate and clears them in onDestroy.
 */
public final class x0_2 {
    public final int kind;
    public CreationExtras s;

    public x0_2(int kind) {
        this.kind = kind;
    }
}
