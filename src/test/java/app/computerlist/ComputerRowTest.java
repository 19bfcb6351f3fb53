/*
 * Checks how ComputerRow reads its last-change text: a "yyyy-MM-dd HH:mm:ss" date followed by a
 * zone made of letters becomes a Date plus the zone text. Any other shape leaves lastChange null
 * and the zone at "PDT".
 */
package app.computerlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

/** The last-online date a computer row shows is read from the broker's text. */
public class ComputerRowTest {

    /**
     * Only the last-change text varies between cases, so each assertion depends on parsing alone.
     */
    private static ComputerRow row(String lastChange) {
        return new ComputerRow("pc", 7, 1L, "Windows 10", lastChange, null, null);
    }

    @Test
    public void brokerDateIsReadWithItsZoneText() {
        ComputerRow row = row("2023-04-05 06:07:08 PST");
        Calendar c = Calendar.getInstance();
        // The fields are read in the default time zone, so the expected values are the text's own
        // wall-clock numbers.
        c.setTime(row.lastChange);
        assertEquals(2023, c.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, c.get(Calendar.MINUTE));
        assertEquals(8, c.get(Calendar.SECOND));
        // The kept zone includes its separating space: "... 06:07:08 PST" gives " PST".
        assertEquals(" PST", row.timeZone);
    }

    @Test
    public void malformedDatesGiveNoDateAndTheDefaultZone() {
        // Each entry breaks the shape once: null, empty, date only, unpadded month, numeric
        // offset, two-digit year, a T separator, or no zone.
        String[] bad = {null, "", "2023-04-05", "2023-4-05 06:07:08 PST", "2023-04-05 06:07:08 +0100",
                "23-04-05 06:07:08 PST", "2023-04-05T06:07:08 PST", "2023-04-05 06:07:08"};
        for (String text : bad) {
            ComputerRow row = row(text);
            assertNull(text, row.lastChange);
            // The input text is the assertion message, so a failure names the case that broke.
            assertEquals(text, "PDT", row.timeZone);
        }
    }
}
