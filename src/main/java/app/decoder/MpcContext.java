/*
 * Owns one native decoder context made through the given backend. It also keeps the context's ELS
 * coder pointer, fetched once in the constructor, which every tree it creates is built from.
 * createBinaryTree and close share the instance lock, so no tree is created during or after
 * disposal, and backend.dispose runs at most once.
 */
package app.decoder;

public final class MpcContext implements AutoCloseable {
    public final MpcBackend backend;
    public final long elsCoder;
    public volatile long handle;
    public volatile boolean disposed = false;

    public MpcContext(byte[] decoderInfo, MpcBackend backend, boolean useOldFormat) {
        this.backend = backend;
        this.handle = backend.create(decoderInfo, useOldFormat);
        this.elsCoder = backend.getElsCoder(handle);
    }

    public final BinaryTree createBinaryTree() {
        synchronized (this) {
            if (disposed || handle == 0) {
                throw new IllegalStateException("MPC has been disposed");
            }

            BinaryTree binaryTree = new BinaryTree();
            binaryTree.disposed = false;
            // Each tree gets its own native handle built from the cached coder pointer. Closing
            // this context does not release that handle, so each tree must be closed on its own.
            binaryTree.handle = BinaryTree.jni.BinaryTree_create(elsCoder);

            return binaryTree;
        }
    }

    @Override
    public final void close() {
        synchronized (this) {
            if (!disposed && handle != 0) {
                backend.dispose(handle);
                handle = 0;
                disposed = true;
            }
        }
    }
}
