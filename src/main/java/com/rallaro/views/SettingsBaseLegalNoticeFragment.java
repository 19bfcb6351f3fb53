/*
 * Fills the legal notice text views. The version line takes the current year through
 * MessageFormat. The credit line becomes clickable where it matches either of two patterns taken
 * from string resources, each linked with its own LinkifyUrlFilter. Both patterns share one
 * LinkTransformFilter, and the resulting URL spans are then passed to CommonUtils.replaceUrlSpans.
 */
package com.rallaro.views;

import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LinkTransformFilter;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import app.ui.LinkifyUrlFilter;

public class SettingsBaseLegalNoticeFragment
        extends Fragment {

    public final void makeUrlClickable(View rootView) {

        TextView textVersion = (TextView)
                rootView.findViewById(
                        R.id.aboutText);

        Calendar calendar =
                Calendar.getInstance();

        // The year is passed as a String so that MessageFormat adds no digit grouping; an int
        // would gain a grouping separator in many locales.
        textVersion.setText(MessageFormat.
                format(
                        getString(R.string.textVersion2),
                        String.valueOf(calendar.get(
                                Calendar.YEAR
                        ))));

        TextView textCredit = (TextView)
                rootView.findViewById(R.id.
                        textCredit);

        textCredit.setText(
                getString(R.string.
                        gesture_Reference));

        textCredit.setLinkTextColor(
                getResources().getColor(R.color.
                        item_checkbox_selected)
        );

        LinkTransformFilter
                linkTransformFilter =
                new LinkTransformFilter(1);

        LinkifyUrlFilter matchFilter0 =
                new LinkifyUrlFilter(this, 0);

        Pattern otkMatcher;

        // The resource text is compiled as a regular expression, so any metacharacters in it act
        // as pattern syntax.
        otkMatcher = Pattern.compile(
                getString(R.string.
                        gesture_Reference_Guide));

        Linkify.addLinks(
                textCredit,
                otkMatcher,
                "http://",

                linkTransformFilter,

                matchFilter0

        );

        LinkifyUrlFilter matchFilter1 =
                new LinkifyUrlFilter(this, 1);

        otkMatcher = Pattern.compile(
                getString(R.string.cC_License));

        Linkify.addLinks(
                textCredit,
                otkMatcher,
                "http://",

                linkTransformFilter,

                matchFilter1

        );

        // Runs after both addLinks calls so it sees every span they added.
        CommonUtils.
                replaceUrlSpans(textCredit);
    }
}
