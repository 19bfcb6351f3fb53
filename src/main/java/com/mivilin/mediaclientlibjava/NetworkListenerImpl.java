/*
 * Forwards media messages into native code: onMediaMessage passes the base-class handle and the
 * string unchanged to a private native method.
 */
package com.mivilin.mediaclientlibjava;

final class NetworkListenerImpl extends ABaseReferenceHolder implements NetworkListener {

    public NetworkListenerImpl(long reference) {
        super(reference);
    }

    @Override
    public void onMediaMessage(String message) { nativeOnMediaMessage(getReference(), message); }
    private native void nativeOnMediaMessage(long reference, String message);
}
