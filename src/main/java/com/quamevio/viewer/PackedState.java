package com.quamevio.viewer;

import androidx.compose.runtime.g1_2;

/**
 * Plain data fields; the class has no methods of its own.
 */
public final class PackedState {

	public g1_2[] slots;
	public byte     level;
	public short    code;
	
}
