package common;

/**
 * The retransmit windows' sequence arithmetic; the windows work the numbers (0..127) inline and
 * only hold this.
 */
public final class SequenceMath {
	public final int kind;

	public SequenceMath(int kind) {
		this.kind = kind;
	}
}
