/*
 * Inflates a RedPreference's own row layout, binds it through a test view holder and checks that
 * the bound title shows the delete-login text in the red500 colour.
 */
package com.rallaro.polaris.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceViewHolder;
import androidx.test.core.app.ApplicationProvider;
import com.rallaro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedPreferenceTest {
    @Test
    public void deleteLoginRowShowsItsTitleInRed() {
        // The preference theme overlay wraps the application context so that the preference row
        // layout's theme attributes resolve when it is inflated.
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                androidx.preference.R.style.PreferenceThemeOverlay);
        RedPreference preference = new RedPreference(context, null);
        preference.setTitle(R.string.settings_delete_login);
        // The row comes from the preference's own layout resource, so the title view found below
        // is the one that preference binds.
        View row = LayoutInflater.from(context).inflate(preference.getLayoutResource(), null);

        // Binding is the step under test: the title only takes its text and colour here.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        TextView title = row.findViewById(android.R.id.title);
        assertEquals(context.getString(R.string.settings_delete_login), title.getText().toString());
        // getCurrentTextColor returns a packed ARGB int, which is compared with the resolved
        // colour resource.
        assertEquals(context.getColor(R.color.red500), title.getCurrentTextColor());
    }
}
