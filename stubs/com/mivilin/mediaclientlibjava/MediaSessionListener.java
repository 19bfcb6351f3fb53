// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// told of the media session's state (connected or failed).
package com.mivilin.mediaclientlibjava;

public interface MediaSessionListener {
    void onConnected();

    void onError(ErrorCode code, String message);
}
