// Stand-in for the relocated WebRTC of the media client SDK (org.webrtc_lmi, not served by a registry):
// the renderer's scaling types and its event callbacks.
package org.webrtc_lmi;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
