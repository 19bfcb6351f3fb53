/*
 * Receives WebRTC renderer events for a RemoteViewRenderer. It logs the first frame, and on each
 * resolution change it records the new size on the renderer and passes it to the renderer's touch
 * listener, activating that listener only when its stored size differs.
 */
package remotesession;

import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer;

import app.keyboard.RemoteViewTouchListener;

import org.webrtc_lmi.RendererCommon;

import app.logging.LogHelper;

public final class RemoteViewEvents
    implements RendererCommon.RendererEvents
{
    public final RemoteViewRenderer renderer;

    public RemoteViewEvents(RemoteViewRenderer remoteviewrenderer)
    {
        renderer = remoteviewrenderer;
    }

    public final void onFirstFrameRendered()
    {
        RemoteViewRenderer remoteviewrenderer = renderer;
        LogHelper.debug(remoteviewrenderer.tag, "onFirstFrameRendered()");
    }

    public final void onFrameResolutionChanged(int i, int j, int k)
    {
        RemoteViewRenderer remoteviewrenderer = renderer;
        // The WebRTC callback passes width, height and rotation, so the log reads like
        // "1920x1080@90".
        LogHelper.debug(remoteviewrenderer.tag, (new StringBuilder("onFrameResolutionChanged: ")).append(i).append("x").append(j).append("@").append(k).toString());
        remoteviewrenderer.frameWidth = i;
        remoteviewrenderer.frameHeight = j;
        RemoteViewTouchListener remoteviewtouchlistener = remoteviewrenderer.getTouchListener();
        // The size is read back from the renderer, so the touch listener receives exactly what was
        // stored.
        i = remoteviewrenderer.frameWidth;
        j = remoteviewrenderer.frameHeight;
        boolean flag;
        if(remoteviewtouchlistener.frameWidth != i || remoteviewtouchlistener.frameHeight != j)
        {
            remoteviewtouchlistener.frameWidth = i;
            remoteviewtouchlistener.frameHeight = j;
            flag = true;
        } else
        {
            flag = false;
        }
        // Activation happens only on a real change, so a repeated event with the same size, such
        // as 1280x720 twice, leaves the listener as it is.
        if(flag)
            remoteviewtouchlistener.setActive(true);
    }
}
