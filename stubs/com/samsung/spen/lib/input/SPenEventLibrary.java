// Stand-in for the Samsung S Pen SDK (a vendor jar that no registry serves): keeps the one
// detachment listener the viewer registers; with no pen hardware it never calls it.
package com.samsung.spen.lib.input;

import android.content.Context;

import com.samsung.spensdk.applistener.SPenDetachmentListener;

public class SPenEventLibrary {
  public SPenDetachmentListener detachmentListener;

  public void registerSPenDetachmentListener(Context context, SPenDetachmentListener listener) {
    detachmentListener = listener;
  }

  public void unregisterSPenDetachmentListener(Context context) {
    detachmentListener = null;
  }
}
