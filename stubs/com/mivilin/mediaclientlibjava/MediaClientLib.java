// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// the client that creates media sessions. A session here has no peer-to-peer transport: all it
// exchanges travels as signalling over the Network the app hands it (the session websocket).
package com.mivilin.mediaclientlibjava;

public class MediaClientLib {
    LoggerListener logger;

    public void setLoggerListener(LoggerListener listener) {
        logger = listener;
    }

    /** The stand-in sets up no media transport, so it reads none of the features. */
    public MediaSession createMSMMediaSession(Network network, SessionFeatures features, AudioOptions audio, String label) {
        return new SignallingMediaSession(network, this);
    }
}
