/*
 * Wraps a native tree handle that MpcContext.createBinaryTree sets, and returns an int from it on
 * each decode call. Both methods lock on the instance, so close cannot free the handle while a
 * decode is running. Once closed, decode throws, and calling close again does nothing.
 */
package app.decoder;

import com.OBREBEX.MPCjni;

public final class BinaryTree implements AutoCloseable {
    public static final MPCjni jni = new MPCjni();
    public volatile long handle;
    public volatile boolean disposed;

    public final int decode() {
        synchronized (this) {
            if (disposed || handle == 0) {
                throw new IllegalStateException("BinaryTree has been disposed");
            }
            return jni.BinaryTree_decode(handle);
        }
    }

    @Override
    public final void close() {
        synchronized (this) {
            if (!disposed && handle != 0) {
                jni.BinaryTree_dispose(handle);
                handle = 0;
                disposed = true;
            }
        }
    }
}
