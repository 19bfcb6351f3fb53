// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// receives the SDK's log lines.
package com.mivilin.mediaclientlibjava;

public interface LoggerListener {
    void onLog(int level, String message);
}
