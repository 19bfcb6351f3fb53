// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// a consumer of video frames.
package com.mivilin.mediaclientlibjava;

import org.webrtc_lmi.VideoFrame;

public interface IVideoFrameSink {
    void OnFrame(VideoFrame videoFrame);
}
