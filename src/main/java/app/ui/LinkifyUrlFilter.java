/*
 * Replaces whatever text Linkify matched with a fixed URL from resources. Mode 0 yields the
 * gesture reference URL, and any other mode yields the Creative Commons licenses URL. The matcher
 * and the matched text are ignored, so every match handled by one filter links to the same
 * address.
 */
package app.ui;

import android.text.util.Linkify;

import com.rallaro.R;
import com.rallaro.views.SettingsBaseLegalNoticeFragment;

import java.util.regex.Matcher;

public final class LinkifyUrlFilter implements Linkify.TransformFilter {

    public final int mode;
    public final SettingsBaseLegalNoticeFragment fragment;

    public LinkifyUrlFilter(SettingsBaseLegalNoticeFragment settingsBaseLegalNoticeFragment, int i) {
        this.mode = i;
        this.fragment = settingsBaseLegalNoticeFragment;
    }

    @Override
    public final String transformUrl(Matcher matcher, String str) {
        switch (this.mode) {
            case 0:
                return this.fragment.getString(R.string.gesture_Reference_URL);
            default:
                return this.fragment.getString(R.string.creativecommons_Licenses_URL);
        }
    }
}
