/*
 * Builds a SwitchWithProgressPreference outside any settings screen and binds it to a row inflated
 * from its own layout resource, so the switch and progress views can be checked directly. It calls
 * showProgress, then flips the switch as a user would, and checks that the preference state, its
 * change listener and both views follow.
 */
package com.rallaro.polaris.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.test.core.app.ApplicationProvider;
import com.rallaro.R;
import com.rallaro.polaris.remotecontrol.settings.SwitchWithProgressPreference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchWithProgressPreferenceTest {
    /** A remote-control switch shows progress while its command is pending; a flip tells the settings screen. */
    @Test
    public void switchFlipReachesTheListenerAndEndsTheProgress() {
        // The app theme and then the preference theme overlay are layered, so the attributes the
        // preference layout uses resolve when it is inflated.
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                R.style.Theme_RallaRo);
        context = new ContextThemeWrapper(context, androidx.preference.R.style.PreferenceThemeOverlay);
        SwitchWithProgressPreference preference = new SwitchWithProgressPreference(context);
        List<Object> told = new ArrayList<>();
        // Records each value the preference hands its listener, so the check can require exactly
        // one report, of true.
        preference.setOnPreferenceChangeListener((p, value) -> told.add(value));
        View row = LayoutInflater.from(context).inflate(preference.getLayoutResource(), null);
        // Binding through a test view holder joins the preference to the inflated row, the step a
        // preference list would normally take.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        SwitchCompat switchView = row.findViewById(R.id.switchView);
        View progress = row.findViewById(R.id.progress);

        preference.showProgress();
        // showProgress hides the switch with INVISIBLE, not GONE, and shows the progress in its
        // place.
        assertEquals(View.INVISIBLE, switchView.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Flipping the view rather than the preference acts as the user's tap. The preference, the
        // listener and the progress state must all follow from it.
        switchView.setChecked(true);
        assertTrue(preference.isChecked());
        assertEquals(List.of(true), told);
        assertEquals(View.VISIBLE, switchView.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }
}
