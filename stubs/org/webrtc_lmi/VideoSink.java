// Stand-in for the relocated WebRTC of the media client SDK (org.webrtc_lmi, not served by a registry):
// a consumer of video frames.
package org.webrtc_lmi;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
