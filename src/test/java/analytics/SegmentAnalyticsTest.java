/*
 * Runs SegmentAnalytics over a real Segment instance in Robolectric, with no upload destination
 * and unreachable hosts, so events only travel the local timeline. A Capture plugin records each
 * event that passes, and tests poll it because delivery is asynchronous. start() builds the
 * instance, adds the capture, waits until it runs, then sets it statically before constructing
 * SegmentAnalytics; stop() clears that static so tests do not share an instance.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.segment.analytics.kotlin.android.AndroidAnalyticsKt;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.BaseEvent;
import com.segment.analytics.kotlin.core.IdentifyEvent;
import com.segment.analytics.kotlin.core.Settings;
import com.segment.analytics.kotlin.core.TrackEvent;
import com.segment.analytics.kotlin.core.platform.Plugin;
import com.segment.analytics.kotlin.core.platform.plugins.StartupQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentAnalyticsTest {
    /** Sees every event that passes through the Segment timeline. */
    static final class Capture implements Plugin {
        final List<BaseEvent> events = new CopyOnWriteArrayList<>();
        Analytics analytics;

        /**
         * Type.After places the capture once the other plugins have run, so recorded events carry
         * the properties they added.
         */
        @Override public Type getType() { return Type.After; }
        @Override public Analytics getAnalytics() { return analytics; }
        @Override public void setAnalytics(Analytics analytics) { this.analytics = analytics; }
        @Override public void setup(Analytics analytics) { this.analytics = analytics; }
        /**
         * Returning the event unchanged lets it continue along the timeline.
         */
        @Override public BaseEvent execute(BaseEvent event) { events.add(event); return event; }
        @Override public void update(Settings settings, UpdateType type) { }

        <T> List<T> waitFor(Class<T> type, int count) throws InterruptedException {
            for (int i = 0; i < 1500; i++) {
                List<T> found = new ArrayList<>();
                for (BaseEvent e : events) if (type.isInstance(e)) found.add(type.cast(e));
                if (found.size() >= count) return found;
                Thread.sleep(10);
            }
            throw new AssertionError("fewer than " + count + " " + type.getSimpleName() + " in " + events);
        }
    }

    private final Capture capture = new Capture();
    private SegmentAnalytics analytics;

    /**
     * Segment holds events in its StartupQueue until the settings fetch ends (here it fails at once)
     * and the instance runs. The queue hears "stopped" and "running" on Dispatchers.Default, where the
     * two may arrive in either order and leave it holding every event for good; so wait until the
     * instance runs, then take the queue, its work done, out of the timeline.
     */
    private static void awaitRunning(Analytics segment) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            // runBlocking calls the store's suspending currentState for the System state; it is
            // null until that state exists.
            com.segment.analytics.kotlin.core.System system = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> segment.getStore().currentState(
                    JvmClassMappingKt.getKotlinClass(com.segment.analytics.kotlin.core.System.class), done));
            if (system != null && system.getRunning()) {
                segment.remove(segment.find(JvmClassMappingKt.getKotlinClass(StartupQueue.class)));
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the Segment instance never started running");
    }

    @Before
    public void start() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // nanoTime makes each test's write key differ from any earlier one.
        Analytics segment = AndroidAnalyticsKt.Analytics("test-write-key-" + System.nanoTime(), app, config -> {
            // No Segment service here: nothing is uploaded and the settings host is unreachable.
            config.setAutoAddSegmentDestination(false);
            // Port 9 on localhost has no HTTP service, so the settings fetch fails quickly instead
            // of reaching a Segment host.
            config.setCdnHost("127.0.0.1:9/v1");
            config.setApiHost("127.0.0.1:9/v1");
            return Unit.INSTANCE;
        });
        // The capture joins before the instance runs and before any event is sent.
        segment.add(capture);
        awaitRunning(segment);
        SegmentAnalytics.setSegment(segment);
        analytics = new SegmentAnalytics(app);
    }

    @After
    public void stop() {
        SegmentAnalytics.setSegment(null);
    }

    /**
     * getContent returns a number's text too, so port 5900 compares as "5900".
     */
    private static String text(JsonObject json, String key) {
        return ((JsonPrimitive) json.get(key)).getContent();
    }

    @Test
    public void identifySendsOnlyWhenTheUserChanges() throws Exception {
        analytics.identify("user-1");
        IdentifyEvent first = capture.waitFor(IdentifyEvent.class, 1).get(0);
        assertEquals("user-1", first.getUserId());
        assertEquals("user-1", text(first.getTraits(), "cipUserKey"));
        assertEquals("Android App", text(first.getTraits(), "mobileApp"));

        // A repeat of the same user and a null id send nothing; only user-2 makes the second
        // identify.
        analytics.identify("user-1");
        analytics.identify(null);
        analytics.identify("user-2");

        List<IdentifyEvent> identified = capture.waitFor(IdentifyEvent.class, 2);
        // The pause gives any extra identify time to arrive before checking that there are still
        // exactly two.
        Thread.sleep(100);
        assertEquals(2, capture.waitFor(IdentifyEvent.class, 2).size());
        assertEquals("user-2", identified.get(1).getUserId());
    }

    @Test
    public void trackAddsTheUserAndDeviceAndLetsTheEventOverride() throws Exception {
        analytics.setEmail("someone@example.com");
        analytics.memberKey = 42;
        Map<String, Object> properties = new HashMap<>();
        properties.put("product", "custom");
        properties.put("port", 5900);

        analytics.track(new AnalyticsEvent("StartSessionUrsaMobileApp", properties));

        TrackEvent event = capture.waitFor(TrackEvent.class, 1).get(0);
        assertEquals("StartSessionUrsaMobileApp", event.getEvent());
        JsonObject sent = event.getProperties();
        // userDomain is the email's part after the @.
        assertEquals("example.com", text(sent, "userDomain"));
        // The integer memberKey arrives as the text "42" under sa_memberkey.
        assertEquals("42", text(sent, "sa_memberkey"));
        assertEquals("custom", text(sent, "product"));
        assertEquals("5900", text(sent, "port"));
        assertEquals("Android", text(sent, "mobile_os"));
        assertTrue(sent.containsKey("os_ver"));
        // With nothing set for it in this test, isNetNewUser stays out of the properties.
        assertTrue(!sent.containsKey("isNetNewUser"));
    }
}
