package app.logging;

import bf.f0_2;
import bf.k0_2;

import ef.s0_2;
import ef.y0_2;
import ef.z0_2;

import gf.e_2;

public abstract class FlowGlobals {
    public static final e_2 scope = f0_2.a(k0_2.b.plus(f0_2.d()));

    /**
     * Built with arguments 0 and 7; bufferFlow wraps this same instance.
     */
    public static final y0_2 buffer = z0_2.b(0, 7, null);
    public static final s0_2 bufferFlow = new s0_2(FlowGlobals.buffer);

    public static boolean initialized = false;
}
