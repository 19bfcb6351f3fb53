// Stand-in for the media client SDK's session (com.mivilin.mediaclientlibjava, not served by a
// registry). There is no peer-to-peer transport: what the real session would exchange with the
// remote peer travels as JSON signalling over the Network the app hands it, which the app carries
// over the session websocket. Sent: {"type":"connect"} and {"type":"endpoint","data":<base64>}.
// Received: {"type":"connected"}, {"type":"endpoint","data":<base64>,"from":<peer>} and
// {"type":"frame","from":<peer>,"width":w,"height":h,"rotation":r,"argb":<base64 of big-endian ARGB ints>}.
package com.mivilin.mediaclientlibjava;

import android.util.Base64;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc_lmi.VideoFrame;

final class SignallingMediaSession implements MediaSession, NetworkListener {
    private final Network network;
    private final MediaClientLib client;
    private IEndpointMessageListener endpointListener;
    private MediaSessionListener sessionListener;
    private IVideoFrameListener frameListener;
    private boolean playout = true;
    private boolean released;

    SignallingMediaSession(Network network, MediaClientLib client) {
        this.network = network;
        this.client = client;
    }

    @Override
    public void connect() {
        network.setNetworkListener(this);
        send(new JSONObject());
    }

    @Override
    public void release() {
        released = true;
        network.setNetworkListener(null);
    }

    @Override
    public void sendEndpointMessage(String message) {
        try {
            send(new JSONObject().put("data", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(JSONObject message) {
        if (released) return;
        try {
            message.put("type", message.has("data") ? "endpoint" : "connect");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        network.sendMediaMessage(message.toString());
    }

    @Override
    public void setEndpointMessageListener(IEndpointMessageListener listener) {
        endpointListener = listener;
    }

    @Override
    public void setMediaSessionListener(MediaSessionListener listener) {
        sessionListener = listener;
    }

    @Override
    public void setRemoteVideoFrameListener(IVideoFrameListener listener) {
        frameListener = listener;
    }

    /** True when playout was off and is now on. */
    @Override
    public boolean startPlayout() {
        boolean changed = !playout;
        playout = true;
        return changed;
    }

    /** True when playout was on and is now off. */
    @Override
    public boolean stopPlayout() {
        boolean changed = playout;
        playout = false;
        return changed;
    }

    @Override
    public void onMediaMessage(String message) {
        if (released) return;
        try {
            JSONObject json = new JSONObject(message);
            String from = json.optString("from", "host");
            switch (json.optString("type")) {
                case "connected":
                    if (sessionListener != null) sessionListener.onConnected();
                    break;
                case "endpoint":
                    if (endpointListener != null) endpointListener.OnEndpointMessage(json.getString("data"), from);
                    break;
                case "frame":
                    if (frameListener != null) {
                        IntBuffer pixels = ByteBuffer.wrap(Base64.decode(json.getString("argb"), Base64.DEFAULT)).asIntBuffer();
                        int[] argb = new int[pixels.remaining()];
                        pixels.get(argb);
                        frameListener.OnFrame(new VideoFrame(json.getInt("width"), json.getInt("height"),
                                json.optInt("rotation", 0), argb), from);
                    }
                    break;
                default:
                    if (client.logger != null) client.logger.onLog(4, "Unknown media message: " + message);
            }
        } catch (JSONException e) {
            if (sessionListener != null) sessionListener.onError(ErrorCode.NETWORK, e.getMessage());
        }
    }
}
