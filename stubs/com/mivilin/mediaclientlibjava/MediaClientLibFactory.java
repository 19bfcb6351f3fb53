// Stand-in for the media client SDK (com.mivilin.mediaclientlibjava, not served by a registry):
// makes the client.
package com.mivilin.mediaclientlibjava;

import android.content.Context;

public final class MediaClientLibFactory {
    private MediaClientLibFactory() {
    }

    public static MediaClientLib create(Context context) {
        return new MediaClientLib();
    }
}
