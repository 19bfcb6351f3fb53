// Stand-in for the media client SDK's Network interface (the SDK is not served by a registry):
// the app implements it to carry the SDK's signalling over the session websocket.
package com.mivilin.mediaclientlibjava;

public interface Network {
    void sendMediaMessage(String message);

    void setNetworkListener(NetworkListener listener);
}
