package com.quamevio.viewer;

/**
 * The host's cursor as MsgCursorImage reads it: mask and pixel rows, the palette for indexed
 * depths (null otherwise) and the hot spot.
 */
public final class CursorImage {
	public final int width;
	public final int height;
	public final int hotX;
	public final int hotY;
	public final byte[] mask;
	public final byte[] pixels;
	public final byte[] paletteR;
	public final byte[] paletteG;
	public final byte[] paletteB;
	public final int bitsPerPixel;

	public CursorImage(int width, int height, int hotX, int hotY, byte[] mask, byte[] pixels,
			byte[] paletteR, byte[] paletteG, byte[] paletteB, int bitsPerPixel) {
		this.width = width;
		this.height = height;
		this.hotX = hotX;
		this.hotY = hotY;
		this.mask = mask;
		this.pixels = pixels;
		this.paletteR = paletteR;
		this.paletteG = paletteG;
		this.paletteB = paletteB;
		this.bitsPerPixel = bitsPerPixel;
	}
}
