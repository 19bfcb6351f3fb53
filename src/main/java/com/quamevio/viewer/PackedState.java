/*
 * Plain holder for an array of CachedGlyph slots, a byte level and a short code.
 */
package com.quamevio.viewer;

import androidx.compose.runtime.CachedGlyph;

public final class PackedState {

	public CachedGlyph[] slots;
	public byte     level;
	public short    code;
	
}
