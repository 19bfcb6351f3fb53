/*
 * Click listener that, for kind 0, starts MainActivity from the activity held by TaggedDispatcher.
 * The only constructor fixes kind at 0 and kind is final, so the default branch is never taken.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

import app.common.TaggedDispatcher;

import com.rallaro.polaris.MainActivity;
import com.rallaro.polaris.settings.GlobalSettingsActivity;
import com.rallaro.views.G2PBaseActivity;

/**
 * Kind 0 comes only from the activity constructor and returns to MainActivity.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;

    public SettingsClickListener(GlobalSettingsActivity globalSettingsActivity) {
        this.kind = 0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int flags = GlobalSettingsActivity.NO_FLAGS;
                TaggedDispatcher dispatcher = TaggedDispatcher.getInstance();
                // dispatcher.activity serves as both the intent's context and the starter, and it
                // must be a G2PBaseActivity for both casts to succeed.
                Intent intent = new Intent((G2PBaseActivity) dispatcher.activity, MainActivity.class);
                ((G2PBaseActivity) dispatcher.activity).startActivity(intent);
                return;
            }
            default:
                return;
        }
    }
}
