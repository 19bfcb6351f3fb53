package dorverex;

/**
 * Counts the session's events by number (e.g. 17 session started, 19 authenticated; slot 14 holds
 * the exit cause + 1); the counts go out with the session's resolution.
 */
public final class EventDispatcher {
	private static final EventDispatcher INSTANCE = new EventDispatcher();
	public final long[] counters = new long[32];
	public long startTime;
	public long lastSuccessTime;

	public static EventDispatcher getInstance() {
		return INSTANCE;
	}

	public synchronized void recordEvent(int event) {
		counters[event]++;
	}

	public synchronized long getCounter(int event) {
		return counters[event];
	}
}
