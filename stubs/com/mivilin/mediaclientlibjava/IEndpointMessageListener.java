// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// receives the host's endpoint (data-channel) messages, base64 text, with the sending peer.
package com.mivilin.mediaclientlibjava;

public interface IEndpointMessageListener {
    void OnEndpointMessage(String base64Message, String from);
}
