/*
 * Starts FileLogWriter's openLogFile coroutine on the writer's own scope, waits until it
 * subscribes to FlowGlobals.buffer, then logs through LogHelper and reads the files under the
 * external files "Logs" folder. The tests check one line per event with a CRLF ending in the day's
 * file, a single open attempt per event when the folder is blocked, and that startup deletes older
 * log files but keeps other names and yesterday's log.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLogWriterTest {
    private final FileLogWriter writer = new FileLogWriter();

    @After
    public void stop() {
        writer.l();
    }

    private File startWriter(Application app) throws InterruptedException {
        writer.setAppContext(app);
        // The subscriber count is taken first, so the wait below ends only once this writer has
        // added its own subscription.
        int subscribers = FlowGlobals.buffer.getSubscriptionCount().getValue();
        // openLogFile is a suspend function, so the lambda hands it the coroutine's continuation.
        BuildersKt.launch(writer.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> writer.openLogFile(app, continuation));
        // Polls for up to 500 × 10 ms = 5 s and returns even with no new subscriber, so a later
        // read fails instead.
        for (int i = 0; i < 500 && FlowGlobals.buffer.getSubscriptionCount().getValue() <= subscribers; i++) Thread.sleep(10);
        return new File(app.getExternalFilesDir(null), "Logs");
    }

    /**
     * Re-reads the whole file as UTF-8 every 10 ms for up to 5 s, and fails with the file's path
     * if the text never appears.
     */
    private static String waitForText(File file, String part) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(part)) return text;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no \"" + part + "\" in " + file);
    }

    @Test
    public void logHelperEventReachesTheDailyFileAsOneLine() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File dir = startWriter(app);

        LogHelper.warning("FileTest", "disk almost full");

        // The day's file name carries today's date, for example RallaRoMobileLog_yyyy-MM-dd.txt.
        File today = new File(dir, "RallaRoMobileLog_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = waitForText(today, "disk almost full");
        String line = null;
        // Lines are split on CRLF, and the last line holding the message is kept.
        for (String l : text.split("\r\n")) if (l.contains("disk almost full")) line = l;
        // A line is a millisecond timestamp (seconds and milliseconds joined by a colon), then the
        // level, the tag and the message, separated by " - ".
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} - WARNING - FileTest - disk almost full"));
        assertTrue(text.endsWith("\r\n"));
    }

    @Test
    public void aLogFileThatCannotBeOpenedIsTriedOncePerEvent() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // a file where the Logs folder belongs: the day's file cannot be opened
        assertTrue(new File(app.getExternalFilesDir(null), "Logs").createNewFile());
        startWriter(app);

        LogHelper.warning("FileTest", "disk almost full");
        // Waits up to 5 s for the first setup attempt, lets it settle for 200 ms, and then 300 ms
        // without new events must bring no further attempt.
        for (int i = 0; i < 500 && writer.getLastSetupTime() == 0; i++) Thread.sleep(10);
        Thread.sleep(200);
        long tried = writer.getLastSetupTime();
        Thread.sleep(300);
        assertEquals(tried, writer.getLastSetupTime());
    }

    @Test
    public void startingRemovesOlderLogFilesOnly() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File dir = new File(app.getExternalFilesDir(null), "Logs");
        dir.mkdirs();
        File old = new File(dir, "RallaRoMobileLog_2020-01-01.txt");
        File other = new File(dir, "notes.txt");
        assertTrue(old.createNewFile() && other.createNewFile());
        // Yesterday is now minus 86,400,000 ms (24 h), formatted in the default zone.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        writer.setAppContext(app);
        // canWriteLog must succeed before yesterday's file is created in the folder.
        assertTrue(writer.canWriteLog(app));
        File kept = new File(dir, "RallaRoMobileLog_" + yesterday + ".txt");
        assertTrue(kept.createNewFile());

        startWriter(app);
        LogHelper.info("FileTest", "started");
        waitForText(new File(writer.getCurrentLogPath()), "started");

        // Only the log name with an older date is removed; the unrelated file and yesterday's log
        // remain, and the latter is reported as the previous log.
        assertFalse(old.exists());
        assertTrue(other.exists());
        assertTrue(kept.exists());
        assertEquals(writer.getPreviousLogPath(), kept.getPath());
    }
}
