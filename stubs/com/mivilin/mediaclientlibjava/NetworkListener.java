// Stand-in for the media client SDK's NetworkListener interface (the SDK is not served by a
// registry): the SDK's receiver of the signalling that the backend sends to the media session.
package com.mivilin.mediaclientlibjava;

public interface NetworkListener {
    void onMediaMessage(String message);
}
