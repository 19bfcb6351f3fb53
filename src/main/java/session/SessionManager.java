package session;

import dorverex.EventDispatcher;

import java.util.Arrays;

/**
 * The older viewer's session statistics (EventDispatcher's counts and start time): restart()
 * begins them anew for the session that a reconnect opens.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void restart() {
        EventDispatcher events = EventDispatcher.getInstance();
        synchronized (events) {
            Arrays.fill(events.counters, 0L);
            events.startTime = System.currentTimeMillis();
        }
    }
}
