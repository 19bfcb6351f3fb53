// Stand-in for the Samsung S Pen SDK (a vendor jar that no registry serves): the detachment
// callback the viewer implements.
package com.samsung.spensdk.applistener;

public interface SPenDetachmentListener {
  void onSPenDetached(boolean detached);
}
