/*
 * Holds an absolute wall-clock deadline in milliseconds; the no-argument form is expired at once
 * because isExpired uses >=.
 */
package comm.pipe;

public class Deadline {
	public long deadlineMillis;

	public Deadline() {
		this.deadlineMillis = System.currentTimeMillis() + 0;
	}

	public Deadline(int timeoutMillis) {
		this.deadlineMillis = System.currentTimeMillis() + timeoutMillis;
	}

	/**
	 * E.g. a request of 1000 with 250 ms left gives 250; once past the deadline it gives 1, never
	 * 0 or less.
	 */
	public int clampTimeout(int timeoutMillis) {
		int clampedTimeout = timeoutMillis;
		long timeRemaining = this.deadlineMillis - System.currentTimeMillis();
		int timeRemainingInt = Math.max(1, (int) timeRemaining);
		return Math.min(clampedTimeout, timeRemainingInt);
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= this.deadlineMillis;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("deadline:");
		sb.append(this.deadlineMillis);
		sb.append(", now is ");
		sb.append(System.currentTimeMillis());
		return sb.toString();
	}
}
