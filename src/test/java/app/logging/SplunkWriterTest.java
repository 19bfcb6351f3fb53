package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import app.computerlist.AppComponent;
import app.computerlist.AppInjectingApplication;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import splunk.LogEndpointServer;
import analytics.SegmentAnalytics;

@RunWith(RobolectricTestRunner.class)
public class SplunkWriterTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

    private LogEndpointServer endpoint;
    private SplunkWriter writer;

    @Before
    public void start() throws Exception {
        endpoint = new LogEndpointServer("local-key");
        System.setProperty("rallaro.logs.url", endpoint.url());
        AppInjectingApplication app = ApplicationProvider.getApplicationContext();
        writer = (SplunkWriter) ((AppComponent) app.generatedComponent()).reconnectPolicy.get();
        writer.installationId = "install-1";
        writer.setSessionId("run-1");
    }

    @After
    public void stop() {
        writer.l();
        System.clearProperty("rallaro.logs.url");
        endpoint.close();
    }

    /** Waits for a batch holding all the texts. */
    private static String batchWith(List<String> batches, String... texts) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String batch : batches) {
                if (Arrays.stream(texts).allMatch(batch::contains)) return batch;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no batch with " + Arrays.toString(texts) + " in " + batches);
    }

    @Test
    public void theAppsWorkerSendsItsStartEventsAndSendsAgainWhatTheEndpointRefused() throws Exception {
        String ours = "\"correlationId\": \"run-1\"";
        String launch = "\"category\": \"MILESTONE\", \"message\": \"***** LAUNCH *****\"";
        endpoint.setAvailable(false);
        // 50 queued events make a batch due at once (else the oldest must be 30 s old)
        for (int i = 0; i < 50; i++) LogHelper.info("Login", "signed in " + i);
        batchWith(endpoint.refused(), ours, launch);

        endpoint.setAvailable(true);
        batchWith(endpoint.batches(), ours, launch);
    }

    @Test
    public void queuedEventsArePostedAsOneBatch() {
        // the app's own Splunk job and worker thread stop: only this test writes to and flushes the writer
        writer.l();
        writer.write(new LogEvent(4, "Login", "signed \"in\"", null, null));
        writer.write(new LogEvent(3, "Login", "debug is not sent", null, null));
        writer.write(new LogEvent(6, "Login", "failed", null, null));

        assertTrue(writer.flushEvents(true));

        // the app's start events, queued before, may have gone out in a batch of their own
        String batch = endpoint.batches().stream().filter(b -> b.contains("signed \\\"in\\\"")).findFirst().get();
        assertTrue(batch, batch.contains("\"installationId\": \"install-1\",\"correlationId\": \"run-1\""));
        assertTrue(batch, batch.contains("\"level\": \"Info\", \"category\": \"Login\", \"message\": \"signed \\\"in\\\"\""));
        assertTrue(batch, batch.contains("\"level\": \"Error\", \"category\": \"Login\", \"message\": \"failed\""));
        assertFalse(batch, batch.contains("debug is not sent"));
        assertFalse(writer.flushEvents(true));
    }

    @Test
    public void nothingIsPostedBeforeABatchIsDue() {
        writer.write(new LogEvent(4, "Net", "fresh", null, null));
        assertFalse(writer.flushEvents(false));
        assertFalse(endpoint.batches().toString().contains("fresh"));
    }
}
