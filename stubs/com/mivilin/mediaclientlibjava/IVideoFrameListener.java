// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// receives the remote peer's video frames.
package com.mivilin.mediaclientlibjava;

import org.webrtc_lmi.VideoFrame;

public interface IVideoFrameListener {
    void OnFrame(VideoFrame videoFrame, String peerId);
}
