/*
 * A deadline that never expires and passes any requested timeout through unchanged.
 */
package comm.pipe;

public final class NoDeadline extends Deadline {
	public NoDeadline(int i) {
		super(i);
	}

	@Override
	public final int clampTimeout(int v) {
		return v;
	}

	@Override
	public final boolean isExpired() {
		return false;
	}
}
