package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import app.computerlist.AppComponent;
import app.computerlist.AppInjectingApplication;
import coroutines.Launcher;
import logging.LogJobsKt;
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
        System.clearProperty("rallaro.logs.url");
        endpoint.close();
    }

    @Test
    public void logHelperEventsReachTheEndpointThroughTheSplunkJob() throws Exception {
        int subscribers = FlowGlobals.buffer.getSubscriptionCount().getValue();
        Launcher.launch(writer.scope, null, null, LogJobsKt.SplunkJob(writer, null), 3);
        for (int i = 0; i < 500 && FlowGlobals.buffer.getSubscriptionCount().getValue() <= subscribers; i++) Thread.sleep(10);

        // The app's own start events (the LAUNCH milestone) may go in an earlier batch.
        String login = "\"category\": \"Login\", \"message\": \"signed in\"";
        LogHelper.info("Login", "signed in");
        for (int i = 0; i < 500 && !endpoint.batches().toString().contains(login); i++) {
            writer.flushEvents(true);
            Thread.sleep(10);
        }
        writer.l();

        assertTrue(endpoint.batches().toString(), endpoint.batches().toString().contains(login));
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
    public void aFailedBatchIsKeptAndSentLater() {
        endpoint.setAvailable(false);
        writer.write(new LogEvent(5, "Net", "first", null, null));

        assertFalse(writer.flushEvents(true));
        assertTrue(endpoint.batches().isEmpty());

        endpoint.setAvailable(true);
        writer.write(new LogEvent(5, "Net", "second", null, null));
        assertTrue(writer.flushEvents(true));
        String batch = endpoint.batches().get(0);
        assertTrue(batch, batch.indexOf("first") > 0 && batch.indexOf("first") < batch.indexOf("second"));
    }

    @Test
    public void nothingIsPostedBeforeABatchIsDue() {
        writer.write(new LogEvent(4, "Net", "fresh", null, null));
        assertFalse(writer.flushEvents(false));
        assertTrue(endpoint.batches().isEmpty());
    }
}
