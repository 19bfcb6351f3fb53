// Stand-in for the relocated WebRTC of the media client SDK (org.webrtc_lmi, not served by a registry):
// one decoded video frame, here plain ARGB pixels with its size and rotation.
package org.webrtc_lmi;

public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;
    private final int[] argb;

    public VideoFrame(int width, int height, int rotation, int[] argb) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.argb = argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getRotation() {
        return rotation;
    }

    public int[] getArgb() {
        return argb;
    }
}
