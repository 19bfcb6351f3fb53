package support;

/**
 * One received session variable in the agent's list: name, value and the next one.
 */
public final class BiometricHelper {
	public final int kind;
	public final boolean flag;
	public Object name;
	public Object value;
	public Object next;

	public BiometricHelper(int kind, boolean flag) {
		this.kind = kind;
		this.flag = flag;
	}
}
