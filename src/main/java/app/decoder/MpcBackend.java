/*
 * Contract for a native decoder backend. The pointer that create returns is passed to the other
 * four methods, and dispose releases it.
 */
package app.decoder;

public interface MpcBackend {
    long create(byte[] decoderInfo, boolean useOldFormat);
    void decode(long ctxPtr, int samples, int bits, byte[] outBuffer, int outBrickAdd);
    long getElsCoder(long ctxPtr);
    int getDecoder(long ctxPtr);
    void dispose(long ctxPtr);
}
