// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// told which sink takes the frames of a capture.
package com.mivilin.mediaclientlibjava;

public interface IVideoCaptureListener {
    void onVideoFrameSinkChange(IVideoFrameSink sink);
}
