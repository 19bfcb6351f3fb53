/*
 * Checks in one Robolectric test that resources compiled by aapt reach the runtime: the app_name
 * string, two appcompat layouts that inflate with their ids present, and EmailValidator accepting
 * a plain address.
 */
package com.rallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.rallaro.utils.EmailValidator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void resourcesFromAaptReachRobolectric() {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("RallaRo", app.getString(R.string.app_name));
        // Inflated with no parent and no AppCompat theme; the toolbar layout below needs a theme,
        // hence the ContextThemeWrapper.
        View view = LayoutInflater.from(app).inflate(R.layout.abc_action_bar_title_item, null);
        assertTrue(view.findViewById(R.id.action_bar_title) != null);
        // androidx.core reads android:lStar (API 31), which aapt's framework lacks
        View toolbar = LayoutInflater.from(new android.view.ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat))
                .inflate(R.layout.abc_screen_toolbar, null);
        assertTrue(toolbar.findViewById(R.id.action_bar) != null);
        // Uses the validator so the test also covers plain code from the app module.
        assertTrue(EmailValidator.isValidEmail("user@example.com"));
    }
}
