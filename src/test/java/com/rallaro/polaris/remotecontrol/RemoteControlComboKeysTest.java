package com.rallaro.polaris.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import analytics.SegmentAnalytics;
import android.view.View;
import com.rallaro.R;
import com.rallaro.polaris.remotecontrol.ui.ComboKeysDialogFragment;
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment;
import events.KeyStateEvent;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.InputMessage;

/** The combo-keys dialog of the remote-control screen sends its keys to the host (an Android applet). */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlComboKeysTest {
    private RemoteControlSession session;

    @After
    public void tearDown() throws InterruptedException {
        if (session != null) session.close();
        SegmentAnalytics.setSegment(null);
    }

    @Test
    public void theF5ShortcutReachesTheHost() throws Exception {
        session = new RemoteControlSession();
        RemoteControlFragment fragment = session.fragment();
        fragment.getBinding().imgBtnComboKeys.performClick();
        RemoteControlSession.await("the combo-keys dialog", () -> {
            ComboKeysDialogFragment d = (ComboKeysDialogFragment) fragment.getParentFragmentManager()
                    .findFragmentByTag("ComboKeysDialogFragment");
            return d != null && d.getBinding() != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        ComboKeysDialogFragment dialog = (ComboKeysDialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("ComboKeysDialogFragment");
        assertEquals(View.GONE, dialog.getBinding().comboKeysForDesktops.getVisibility());
        dialog.getDialog().findViewById(R.id.btnAndroidF5).performClick();

        List<byte[]> sent = session.awaitEndpointMessages(2);
        for (int i = 0; i < 2; i++) {
            InputMessage message = InputMessage.getRootAsInputMessage(ByteBuffer.wrap(sent.get(i)));
            assertEquals(5, message.payloadType());
            KeyStateEvent key = (KeyStateEvent) message.payload(new KeyStateEvent());
            assertEquals(6, key.keyCode());
            assertEquals(i, key.releaseFlag());
        }
        RemoteControlSession.await("the dialog to close", () -> fragment.getParentFragmentManager()
                .findFragmentByTag("ComboKeysDialogFragment") == null);
        assertNull(dialog.getBinding());
    }
}
