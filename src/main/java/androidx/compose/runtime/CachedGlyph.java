package androidx.compose.runtime;

/**
 * The viewer's cached glyph (the app's own class, shrunk into this package): its width, height
 * and decoded pixels (a byte[]).
 */
public final class CachedGlyph {
	public int width;
	public int height;
	public Object pixels;
}
