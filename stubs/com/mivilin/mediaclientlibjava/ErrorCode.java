// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// why a media session failed.
package com.mivilin.mediaclientlibjava;

public enum ErrorCode {
    NETWORK,
    PEER_GONE
}
