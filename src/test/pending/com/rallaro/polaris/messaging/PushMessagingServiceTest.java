package com.rallaro.polaris.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.rallaro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Waits in src/test/pending until PushMessagingService compiles (its Hilt base needs the service
 * component names and SingletonAction implementing PushNotificationBuilder). Checked passing with
 * a plain base in place of the Hilt one and a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    @Test
    public void pushMessageBecomesANotificationOnThePushChannel() {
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

        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(channel, posted.getChannelId());
        assertEquals("Session request", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A technician asks to connect to your computer.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
