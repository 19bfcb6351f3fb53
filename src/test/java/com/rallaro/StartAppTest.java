/*
 * Launches the app as Android would, through the manifest's Application and its launcher activity.
 * It renders the activity's decor view into a bitmap and collects the visible texts with a
 * depth-first walk, writing both under target for inspection. The test fails only when the first
 * screen shows no text at all.
 */
package com.rallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.junit.After;
import analytics.SegmentAnalytics;

/**
 * Starts the app as Android would: the Application named in the manifest, then the activity that
 * answers the MAIN/LAUNCHER intent. Leaves what the screen shows in target/screen.png and its
 * visible texts in target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        // Clearing the instance lets the next test's Application set it again.
        SegmentAnalytics.setSegment(null);
    }

    @Test
    public void theLauncherActivityShowsTheFirstScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // There is no Config(application) override here, so Robolectric builds the Application
        // class the manifest names.
        assertEquals("com.rallaro.RallaRoApplication", app.getClass().getName());

        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity; its component names the
        // class to build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is handed to the activity, setup() takes it through create, start and
        // resume, and idleMainLooper then runs the work it posted.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File target = new File("target");
        target.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(target, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Writes one text per line with a trailing newline, encoded as UTF-8.
        Files.write(new File(target, "screen.txt").toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));

        assertFalse("the first screen shows no text", texts.isEmpty());
    }

    /** The texts (or, when empty, the hints) of the shown text views, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree, so the walk
        // returns before visiting its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is used only when the text is empty; a view with neither adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
