// Stand-in for the relocated WebRTC of the media client SDK (org.webrtc_lmi, not served by a registry):
// the GL context a renderer is set up with; there is no GL here, only the handle.
package org.webrtc_lmi;

public class EglBase {
    public interface Context {
    }

    private final Context eglBaseContext = new Context() { };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
