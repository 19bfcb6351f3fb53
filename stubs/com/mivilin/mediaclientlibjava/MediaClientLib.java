// Stand-in for the media client SDK's client object (the SDK is not served by a registry): the
// Application keeps one per process (mediaClient). The members the media session calls on it come
// with the rest of the media-SDK stand-in.
package com.mivilin.mediaclientlibjava;

public interface MediaClientLib {
}
