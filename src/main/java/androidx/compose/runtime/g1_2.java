package androidx.compose.runtime;

/**
 * The viewer's cached glyph (the app's own class, shrunk into this package): f is the width, s
 * the height and A the decoded pixels (a byte[]).
 */
public final class g1_2 {
	public int f;
	public int s;
	public Object A;
}
