// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// one media session with the remote peer.
package com.mivilin.mediaclientlibjava;

public interface MediaSession {
    void connect();

    void release();

    void sendEndpointMessage(String message);

    void setEndpointMessageListener(IEndpointMessageListener listener);

    void setMediaSessionListener(MediaSessionListener listener);

    void setRemoteVideoFrameListener(IVideoFrameListener listener);

    boolean startPlayout();

    boolean stopPlayout();
}
