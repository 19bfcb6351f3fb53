/*
 * Holds the data for one computer row and converts its text timestamps while it is being built.
 * The constructor stores the plain fields, then passes the last-change string to parseDate, which
 * returns a Date and may also replace timeZone with the text that follows the time. The last-event
 * string goes through the same parser, but its result is discarded and timeZone is left alone.
 * timeZone has to be set before the parse so that a successful parse can overwrite it.
 */
package app.computerlist;

import java.util.Date;

/**
 * Every field except timeZone is final. timeZone stays writable because parseDate assigns it
 * during construction.
 */
public final class ComputerRow extends RowItem {
    public final String name;
    public final int status;
    public final long id;
    public final String osName;
    /**
     * Starts as "PDT" and keeps that value unless lastChange parses. After a successful parse it
     * holds the text from the space after the seconds onward, leading space included.
     */
    public String timeZone;
    public final Date lastChange;
    public final String sharedBy;

    /**
     * lastEvent is validated by parsing, but nothing is stored from it. lastChange becomes null
     * when it is missing, empty or malformed.
     */
    public ComputerRow(String name, int status, long id, String osName, String lastChange, String lastEvent, String sharedBy) {
        this.name = name;
        this.status = status;
        this.id = id;
        this.osName = osName;
        this.timeZone = "PDT";
        this.lastChange = parseDate(lastChange, true);
        parseDate(lastEvent, false);
        this.sharedBy = sharedBy;
    }

    /**
     * Accepts only text of the form four-digit year, '-', two-digit month, '-', two-digit day, a
     * space, then two-digit hour, minute and second separated by ':', then a space followed by a
     * letter. Any mismatch in digit count or separator returns null. When setTimeZone is true,
     * everything from that last space onward becomes timeZone.
     */
    public final Date parseDate(String str, boolean setTimeZone) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            int i = 0;
            if (Character.isDigit(str.charAt(0))) {
                // Each digit run is scanned with charAt and no bounds check. Input that ends
                // inside or right after a run throws StringIndexOutOfBoundsException, which the
                // catch below turns into null.
                while (Character.isDigit(str.charAt(i))) {
                    i++;
                }
                String substring = str.substring(0, i);
                if (substring.length() == 4 && str.charAt(i) == '-') {
                    i++;
                    if (Character.isDigit(str.charAt(i))) {
                        int i3 = i;
                        while (Character.isDigit(str.charAt(i3))) {
                            i3++;
                        }
                        String substring2 = str.substring(i, i3);
                        if (substring2.length() == 2 && str.charAt(i3) == '-') {
                            i3++;
                            if (Character.isDigit(str.charAt(i3))) {
                                i = i3;
                                while (Character.isDigit(str.charAt(i))) {
                                    i++;
                                }
                                String substring3 = str.substring(i3, i);
                                if (substring3.length() == 2 && str.charAt(i) == ' ') {
                                    i++;
                                    if (Character.isDigit(str.charAt(i))) {
                                        int i5 = i;
                                        while (Character.isDigit(str.charAt(i5))) {
                                            i5++;
                                        }
                                        String substring4 = str.substring(i, i5);
                                        if (substring4.length() == 2 && str.charAt(i5) == ':') {
                                            i5++;
                                            if (Character.isDigit(str.charAt(i5))) {
                                                int i6 = i5;
                                                while (Character.isDigit(str.charAt(i6))) {
                                                    i6++;
                                                }
                                                String substring5 = str.substring(i5, i6);
                                                if (substring5.length() == 2 && str.charAt(i6) == ':') {
                                                    i6++;
                                                    if (Character.isDigit(str.charAt(i6))) {
                                                        int i7 = i6;
                                                        while (Character.isDigit(str.charAt(i7))) {
                                                            i7++;
                                                        }
                                                        String substring6 = str.substring(i6, i7);
                                                        // The letter check at i7 + 1 means the zone part
                                                        // must start with a letter. A trailing space alone
                                                        // therefore throws and yields null.
                                                        if (substring6.length() == 2 && str.charAt(i7) == ' ' && Character.isLetter(str.charAt(i7 + 1))) {
                                                            if (setTimeZone) {
                                                                this.timeZone = str.substring(i7);
                                                            } else {
                                                                str.substring(i7);
                                                            }
                                                            // The deprecated Date constructor takes the year
                                                            // minus 1900 and a zero-based month, so a month
                                                            // field of "03" becomes 2. The fields are read in
                                                            // the JVM's default time zone, and the parsed zone
                                                            // text is not applied to the Date.
                                                            return new Date(Integer.parseInt(substring) - 1900, Integer.parseInt(String.valueOf(Integer.parseInt(substring2))) - 1, Integer.parseInt(String.valueOf(Integer.parseInt(substring3))), Integer.parseInt(String.valueOf(Integer.parseInt(substring4))), Integer.parseInt(substring5), Integer.parseInt(substring6));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception unused) {
        }
        // Reached both by format mismatches and by any exception caught above.
        return null;
    }
}
