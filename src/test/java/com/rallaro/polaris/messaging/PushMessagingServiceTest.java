/*
 * Drives PushMessagingService under Robolectric by handing it RemoteMessage objects built from
 * Bundles in the form FCM delivers, then reads what it posted through the shadow
 * NotificationManager. One test checks that the push channel already exists after setup, that a
 * notification message is posted on that channel with its title and body, and that a data-only
 * message adds nothing. The other checks that a body without a title still produces a
 * notification. The @After hook resets the analytics instance so that each test's new Application
 * can set it again.
 */
package com.rallaro.polaris.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.rallaro.R;
import analytics.SegmentAnalytics;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    @Test
    public void pushMessageBecomesANotificationOnThePushChannel() {
        // setupService creates the service and runs its onCreate, so the channel check just below
        // happens before any message has been received.
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        String channel = service.getString(R.string.NOTIFICATION_CHANNEL_PUSH_ID);
        assertNotNull(manager.getNotificationChannel(channel));

        // As FCM hands over a notification message: the "gcm.n.e" flag marks its notification part.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Session request");
        data.putString("gcm.notification.body", "A technician asks to connect to your computer.");
        service.onMessageReceived(new RemoteMessage(data));
        // A data-only message has no notification part and posts nothing.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("sessionId", "42");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        // A count of exactly one shows that only the first message was posted; a count of 2 would
        // mean a data-only push was shown as well.
        assertEquals(1, notifications.size());
        // With a single posted notification, index 0 is the one from the notification message.
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(channel, posted.getChannelId());
        assertEquals("Session request", posted.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_TEXT is read as a CharSequence and turned into a String, so the equality compares
        // the text and not the CharSequence type.
        assertEquals("A technician asks to connect to your computer.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPushWithABodyButNoTitleIsStillShown() {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.body", "Your session has ended.");
        service.onMessageReceived(new RemoteMessage(data));

        // Only one message is sent in this test, so the first posted notification is the one it
        // produced; if nothing had been posted, get(0) would throw instead.
        Notification posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your session has ended.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
