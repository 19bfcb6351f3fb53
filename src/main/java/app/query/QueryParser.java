/*
 * Splits a query such as "request=join&port=80" on '&' into pairs and each pair on '=' into a key
 * and a value, and keeps one QueryEntry per pair in order. Keys are matched against KEYS by
 * position, and keyIndexes maps each known key to its pair's position in entries, so getEntry can
 * find a pair without scanning. A request value is also looked up in COMMANDS, and the value at
 * key index 7 is parsed into packetSize.
 */
package app.query;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a query string (ampersands and equals signs) into a list of key/value pairs.
 */
public final class QueryParser {

    public static final String[] KEYS = {
        "broker", "client", "host", "jedi", "port", "proxy", "request", "response",
        "sequence", "server", "session", "text", "timeout", "debug", "speed", "ffwd",
        "part", "resolved", "waived", "price", "got_close", "tokens", "packetsize", "channel"
    };

    public static final String[] COMMANDS = {
        "auth", "create", "delete", "exit", "join", "log", "ping", "quit",
        "rejoin", "replay", "expertarrived", "endpage"
    };

    /**
     * Holds one QueryEntry per non-empty '&' token, in query order; an entry's position equals the
     * pairIndex stored in keyIndexes.
     */
    public final Vector entries;
    public int commandIndex;
    /**
     * Runs parallel to KEYS and holds the position of the last pair with that key, or -1 when the
     * key is absent. For "port=1&port=2" the port slot ends as 1.
     */
    public final int[] keyIndexes;
    public int packetSize;

    public QueryParser(String query) {
        this.commandIndex = -1;
        this.packetSize = -1;
        this.keyIndexes = new int[KEYS.length];
        this.entries = new Vector();

        char[] andSep = {'&'};
        String andSepStr = new String(andSep);
        char[] eqSep = {'='};
        String eqSepStr = new String(eqSep);

        StringTokenizer pairs = new StringTokenizer(query, andSepStr);
        for (int i = 0; i < KEYS.length; i++) {
            this.keyIndexes[i] = -1;
        }

        int pairIndex = 0;
        while (pairs.hasMoreTokens()) {
            // StringTokenizer skips empty tokens, so "a&&b" gives two pairs and "=x" makes x the
            // key. A pair without '=' keeps a null value.
            StringTokenizer tok = new StringTokenizer(pairs.nextToken(), eqSepStr);
            QueryEntry entry = new QueryEntry();
            entry.keyIndex = -1;
            entry.value = null;
            this.entries.addElement(entry);

            int tokIndex = 0;
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken();
                if (tokIndex == 0) {
                    int keyIndex = 0;
                    while (keyIndex < KEYS.length && !token.equals(KEYS[keyIndex])) {
                        keyIndex++;
                    }
                    if (keyIndex < KEYS.length) {
                        entry.keyIndex = keyIndex;
                        if (keyIndex >= 0 && keyIndex < KEYS.length) {
                            String key = KEYS[keyIndex];
                        }
                        this.keyIndexes[keyIndex] = pairIndex;
                    }
                    // An unknown key gets KEYS.length + 1 (25), so it never matches a KEYS slot
                    // and is not recorded in keyIndexes.
                    if (keyIndex >= KEYS.length) {
                        entry.keyIndex = KEYS.length + 1;
                    }
                } else if (tokIndex != 1) {
                    // Only the first two '='-separated tokens are used, so "text=a=b" has the
                    // value "a".
                    break;
                } else {
                    entry.value = token;
                    if (entry.keyIndex == 6) {
                        // The value 13 stays when the text matches no command, since the last
                        // COMMANDS index is 11; "join" gives 4.
                        this.commandIndex = 13;
                        if (token != null) {
                            for (int cmdIdx = 0; cmdIdx < COMMANDS.length; cmdIdx++) {
                                if (token.equals(COMMANDS[cmdIdx])) {
                                    this.commandIndex = cmdIdx;
                                    break;
                                }
                            }
                        }
                    } else if (entry.keyIndex == 7 && token != null) {
                        try {
                            // A non-numeric value leaves packetSize as it was, which is -1 if it
                            // was never set.
                            this.packetSize = Integer.parseInt(token);
                        } catch (NumberFormatException e) {
                            // ignore a non-numeric value
                        }
                    }
                }
                tokIndex++;
            }
            pairIndex++;
        }
    }

    public static String appendStringParam(int keyIndex, String query, String value) {
        if (keyIndex < 0 || keyIndex >= KEYS.length) {
            return null;
        }
        // The result ends with '&', which the tokenizer ignores when the string is parsed again.
        return query.concat(KEYS[keyIndex] + "=" + value + "&");
    }

    public static String appendIntParam(int keyIndex, int value, String query) {
        if (keyIndex < 0 || keyIndex >= KEYS.length) {
            return null;
        }
        return query.concat(KEYS[keyIndex] + "=" + value + "&");
    }

    public final QueryEntry getEntry(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= KEYS.length) {
            return null;
        }
        int pairIndex = keyIndexes[keyIndex];
        if (pairIndex < 0) {
            return null;
        }
        return (QueryEntry) entries.elementAt(pairIndex);
    }
}
