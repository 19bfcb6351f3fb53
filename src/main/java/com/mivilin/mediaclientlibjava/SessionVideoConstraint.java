/*
 * Wraps a native video limit of width, height and frame rate with the same owned-pointer scheme as
 * SessionFeatures: the value constructors create and own the native object, getters read it
 * through the pointer, and delete() frees it once and zeroes the pointer. Shorter constructors
 * drop maxFps, then maxHeight, then maxWidth, leaving those to the native constructor.
 */
package com.mivilin.mediaclientlibjava;

public class SessionVideoConstraint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * SessionFeatures.getSessionVideoConstraint uses this constructor with ownership true.
   */
  public SessionVideoConstraint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SessionVideoConstraint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaClientLibSwigJNI.delete_SessionVideoConstraint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getMaxFps() {
    return MediaClientLibSwigJNI.SessionVideoConstraint_getMaxFps(swigCPtr, this);
  }

  public int getMaxHeight() {
    return MediaClientLibSwigJNI.SessionVideoConstraint_getMaxHeight(swigCPtr, this);
  }

  public int getMaxWidth() {
    return MediaClientLibSwigJNI.SessionVideoConstraint_getMaxWidth(swigCPtr, this);
  }

  /**
   * Reported by native code; nothing on the Java side tracks which constructor was used.
   */
  public boolean isSet() {
    return MediaClientLibSwigJNI.SessionVideoConstraint_isSet(swigCPtr, this);
  }

  public SessionVideoConstraint(int maxWidth, int maxHeight, int maxFps) {
    this(MediaClientLibSwigJNI.new_SessionVideoConstraint__SWIG_0(maxWidth, maxHeight, maxFps), true);
  }

  public SessionVideoConstraint(int maxWidth, int maxHeight) {
    this(MediaClientLibSwigJNI.new_SessionVideoConstraint__SWIG_1(maxWidth, maxHeight), true);
  }

  public SessionVideoConstraint(int maxWidth) {
    this(MediaClientLibSwigJNI.new_SessionVideoConstraint__SWIG_2(maxWidth), true);
  }

  public SessionVideoConstraint() {
    this(MediaClientLibSwigJNI.new_SessionVideoConstraint__SWIG_3(), true);
  }

}
