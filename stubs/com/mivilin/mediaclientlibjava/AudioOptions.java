// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// the audio options a session is created with (defaults only).
package com.mivilin.mediaclientlibjava;

public class AudioOptions {
}
