// Stand-in for the Pendo SDK (sdk.pendo.io.Pendo), which no public registry serves: the calls the
// app makes (setup, sessions, tracked events). With no Pendo service behind it, it keeps the
// current session and the events tracked in it, in memory.
package sdk.pendo.io;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Pendo {
    private static String appKey;
    private static String visitorId;
    private static String accountId;
    private static Map<String, Object> visitorData = Collections.emptyMap();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Pendo() {}

    public static synchronized void setup(Context context, String key, Object options, Object callback) {
        appKey = key;
    }

    public static synchronized boolean isSetup() {
        return appKey != null;
    }

    /** Starts a session; a null visitor id starts an anonymous one. */
    public static synchronized void startSession(String visitor, String account, Map<String, ?> visitorFields, Map<String, ?> accountFields) {
        if (appKey == null) throw new IllegalStateException("Pendo.setup must be called first");
        visitorId = visitor;
        accountId = account;
        visitorData = visitorFields == null ? Collections.emptyMap() : new HashMap<>(visitorFields);
        events.clear();
    }

    public static synchronized void endSession() {
        visitorId = null;
        accountId = null;
        visitorData = Collections.emptyMap();
        events.clear();
    }

    /** Records an event of the current session. */
    public static void track(String event, Map<String, ?> properties) {
        if (appKey == null) throw new IllegalStateException("Pendo.setup must be called first");
        events.add(properties == null || properties.isEmpty() ? event : event + " " + properties);
    }

    public static synchronized String getVisitorId() {
        return visitorId;
    }

    public static synchronized String getAccountId() {
        return accountId;
    }

    public static synchronized Map<String, Object> getVisitorData() {
        return visitorData;
    }

    /** The events tracked in the current session, in order. */
    public static List<String> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
