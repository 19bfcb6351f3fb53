/*
 * Wraps a native session-feature object behind a Java handle: swigCPtr holds its address and
 * swigCMemOwn records whether this wrapper must free it. The value constructors build the native
 * object and take ownership. Every getter reads from it by passing the pointer together with this.
 * delete(), also reached from finalize(), frees it at most once through this wrapper and then
 * zeroes the pointer. No setting is copied into Java fields, so each getter reflects the native
 * object's current state.
 */
package com.mivilin.mediaclientlibjava;

public class SessionFeatures {
  /**
   * Address of the native object; 0 after delete() or when wrapping nothing, and getters then pass
   * 0 on to native code.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper is responsible for freeing the native object; delete() clears it
   * before freeing so a repeated call cannot free twice.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing native pointer; with cMemoryOwn false, delete() only forgets the address
   * and leaves the native object alive.
   */
  public SessionFeatures(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, which is how the constructors below pass a missing
   * SessionVideoConstraint to native code.
   */
  public static long getCPtr(SessionFeatures obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void finalize() {
    // Runs only when the garbage collector reaches this object, so native memory may stay
    // allocated until then unless delete() is called first.
    delete();
  }

  /**
   * Synchronized so that calls from user code and from finalize() cannot interleave; the pointer
   * is zeroed even when the object is not owned, so later calls see 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaClientLibSwigJNI.delete_SessionFeatures(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getDataBandwidthLimit() {
    // Passing this alongside the pointer keeps the wrapper reachable for the duration of the
    // native call, so finalize() cannot free the object mid-read.
    return MediaClientLibSwigJNI.SessionFeatures_getDataBandwidthLimit(swigCPtr, this);
  }

  public int getIceCheckingTimeout() {
    return MediaClientLibSwigJNI.SessionFeatures_getIceCheckingTimeout(swigCPtr, this);
  }

  public SessionVideoConstraint getSessionVideoConstraint() {
    // The returned wrapper is marked as owner, so its own delete() or finalize() frees the pointer
    // native code returned; it holds no link back to this object.
    return new SessionVideoConstraint(MediaClientLibSwigJNI.SessionFeatures_getSessionVideoConstraint(swigCPtr, this), true);
  }

  public boolean getUseDesktopAudioCaptureDevice() {
    return MediaClientLibSwigJNI.SessionFeatures_getUseDesktopAudioCaptureDevice(swigCPtr, this);
  }

  public int getVideoFrameResendRate() {
    return MediaClientLibSwigJNI.SessionFeatures_getVideoFrameResendRate(swigCPtr, this);
  }

  public boolean isBlockPrivateIPEnabled() {
    return MediaClientLibSwigJNI.SessionFeatures_isBlockPrivateIPEnabled(swigCPtr, this);
  }

  public boolean isHwVideoDecodingEnabled() {
    return MediaClientLibSwigJNI.SessionFeatures_isHwVideoDecodingEnabled(swigCPtr, this);
  }

  public boolean isHwVideoEncodingEnabled() {
    return MediaClientLibSwigJNI.SessionFeatures_isHwVideoEncodingEnabled(swigCPtr, this);
  }

  public boolean isMinimisePlayoutDelayEnabled() {
    return MediaClientLibSwigJNI.SessionFeatures_isMinimisePlayoutDelayEnabled(swigCPtr, this);
  }

  public boolean isPeriodicReportSendingEnabled() {
    return MediaClientLibSwigJNI.SessionFeatures_isPeriodicReportSendingEnabled(swigCPtr, this);
  }

  public boolean isScreenShare() {
    return MediaClientLibSwigJNI.SessionFeatures_isScreenShare(swigCPtr, this);
  }

  public boolean isUseDefaultStreamForAudio() {
    return MediaClientLibSwigJNI.SessionFeatures_isUseDefaultStreamForAudio(swigCPtr, this);
  }
  /**
   * None of the constructors in this class reads these constants; what the shorter constructors
   * use for omitted arguments is decided by the native constructor each one calls.
   */
  public static final int DATA_BANDWIDTH_LIMIT_NOT_GIVEN = -1;
  public static final int DEFAULT_ICE_CHECKING_TIMEOUT_MS = 10000;
  public static final int DEFAULT_VIDEO_FRAME_RESEND_RATE = 5;

  /**
   * Full form: each shorter overload below drops the last remaining parameter and calls its own
   * numbered native constructor, down to the no-argument one, so omitted settings are filled in
   * natively rather than here.
   */
  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate, int iceCheckingTimeout, boolean isBlockPrivateIPEnabled) {
    // The constraint goes both as a raw pointer and as an object, keeping it reachable during the
    // call; a null constraint becomes pointer 0. The resulting native object is owned by this
    // wrapper.
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_0(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate, iceCheckingTimeout, isBlockPrivateIPEnabled), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate, int iceCheckingTimeout) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_1(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate, iceCheckingTimeout), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice, int videoFrameResendRate) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_2(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice, videoFrameResendRate), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit, boolean useDesktopAudioCaptureDevice) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_3(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit, useDesktopAudioCaptureDevice), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled, int dataBandwidthLimit) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_4(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled, dataBandwidthLimit), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled, boolean isPeriodicReportSendingEnabled) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_5(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled, isPeriodicReportSendingEnabled), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled, boolean isMinimisePlayoutDelayEnabled) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_6(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled, isMinimisePlayoutDelayEnabled), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled, boolean isHwVideoEncodingEnabled) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_7(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled, isHwVideoEncodingEnabled), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio, boolean isHwVideoDecodingEnabled) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_8(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio, isHwVideoDecodingEnabled), true);
  }

  /**
   * For example, new SessionFeatures(false, null, true) calls the variant numbered 9 with only
   * those three values; the other nine settings come from native code.
   */
  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint, boolean useDefaultStreamForAudio) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_9(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint, useDefaultStreamForAudio), true);
  }

  public SessionFeatures(boolean isScreenShare, SessionVideoConstraint constraint) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_10(isScreenShare, SessionVideoConstraint.getCPtr(constraint), constraint), true);
  }

  /**
   * Passes no constraint at all, unlike the two-argument form given null, which passes pointer 0
   * explicitly.
   */
  public SessionFeatures(boolean isScreenShare) {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_11(isScreenShare), true);
  }

  public SessionFeatures() {
    this(MediaClientLibSwigJNI.new_SessionFeatures__SWIG_12(), true);
  }

}
