/*
 * Shows each connecting fragment on its own in a bare FragmentActivity. It reads the fragment's
 * Compose semantics tree to check which texts it displays and that it has been laid out. show adds
 * the fragment synchronously and then advances the paused main looper. composeRoot reaches the
 * semantics owner inside a ComposeView, and texts walks that tree depth-first, collecting every
 * Text property.
 */
package com.rallaro.polaris.attended.view.connecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.FragmentActivity;
import com.rallaro.polaris.devices.UnattendedConnectingFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The session graph's connecting screens, as the session screen shows them first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectingFragmentTest {

    /**
     * Walks the tree depth-first, parent before children; nodes without a Text property add
     * nothing. From Java, the Kotlin object SemanticsProperties is reached through INSTANCE. The
     * default supplier makes the lookup return null instead of throwing.
     */
    private static void texts(SemanticsNode node, List<String> out) {
        List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) {
            for (AnnotatedString s : text) {
                out.add(s.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            texts(child, out);
        }
    }

    private static View show(androidx.fragment.app.Fragment fragment) {
        // The icon turns forever: frames only come as the clock moves, or the looper never idles.
        ShadowChoreographer.setPaused(true);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // 100 ms of looper time lets composition and layout run before sizes and semantics are
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return fragment.requireView();
    }

    /**
     * The ComposeView's first child is cast to ViewRootForTest to reach its semantics owner. The
     * cast holds only after content has been set and composed.
     */
    private static ViewRootForTest composeRoot(ComposeView view) {
        return (ViewRootForTest) ((ViewGroup) view).getChildAt(0);
    }

    @Test
    public void attendedConnectingShowsTheTextUnderTheTurningIcon() {
        ComposeView view = (ComposeView) show(new ConnectingFragment());
        List<String> shown = new ArrayList<>();
        texts(composeRoot(view).getSemanticsOwner().getUnmergedRootSemanticsNode(), shown);
        // Exactly one Text value in the whole tree, below which the icon sits.
        assertEquals(List.of("Connecting…"), shown);
        assertTrue(view.getHeight() > 0);
    }

    @Test
    public void unattendedConnectingShowsTheIconOnly() {
        View root = show(new UnattendedConnectingFragment());
        // Here the composed icon sits under the fragment's view with the id progress. The attended
        // fragment's view, by contrast, is itself the ComposeView.
        ComposeView progress = root.findViewById(com.rallaro.R.id.progress);
        List<String> shown = new ArrayList<>();
        texts(composeRoot(progress).getSemanticsOwner().getUnmergedRootSemanticsNode(), shown);
        assertTrue(shown.isEmpty());
        // the 48dp icon is laid out
        assertTrue(progress.getWidth() > 0);
    }
}
