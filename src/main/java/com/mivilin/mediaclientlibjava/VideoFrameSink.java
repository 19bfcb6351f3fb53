/*
 * Forwards each received video frame into native code; the native method is an instance method, so
 * native code can read nativeSinkPointer from this.
 */
package com.mivilin.mediaclientlibjava;

import org.webrtc_lmi.VideoFrame;

public class VideoFrameSink implements IVideoFrameSink
{
    // Created and read from native code.
    private long nativeSinkPointer;

    /**
     * Private, so no Java code outside this class can create a sink.
     */
    private VideoFrameSink(long nativeSinkPointer) {
        this.nativeSinkPointer = nativeSinkPointer;
    }

    @Override
    public void OnFrame(VideoFrame videoFrame) {
        nativeOnFrame(videoFrame);
    }

    private native void nativeOnFrame(VideoFrame videoFrame);
}
