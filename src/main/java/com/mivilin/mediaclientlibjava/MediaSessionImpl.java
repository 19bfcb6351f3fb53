/*
 * Exposes a media session to Java as a thin bridge: every public MediaSession method is forwarded
 * to a private native counterpart, with the long from getReference() as the first argument and the
 * caller's values passed on unchanged. No state is kept here beyond what the base class holds, and
 * nothing is checked, copied or converted. Every return value comes straight from native code, so
 * no call order between connect, the setters, playout and release is enforced on the Java side.
 */
package com.mivilin.mediaclientlibjava;

final class MediaSessionImpl extends ABaseReferenceHolder implements MediaSession {

  /**
   * The handle is handed to the base class and read back through getReference() on every call;
   * this class never stores or changes it.
   */
  public MediaSessionImpl(long reference) {
    super(reference);
  }

  @Override
  public void connect() {
    nativeConnect(getReference());
  }
  private native void nativeConnect(long reference);

  @Override
  public TrafficReport getTrafficReport() {
    // The TrafficReport object is built by the native method, so whether it owns its native memory
    // is decided there, not here.
    return nativeGetTrafficReport(getReference());
  }
  private native TrafficReport nativeGetTrafficReport(long reference);

  @Override
  public void playTestSound() {
    nativePlayTestSound(getReference());
  }
  private native void nativePlayTestSound(long reference);

  @Override
  public void release() {
    // Nothing on the Java side marks the session as released, so later calls still forward
    // getReference() to native code.
    nativeRelease(getReference());
  }
  private native void nativeRelease(long reference);
    
  @Override
  public void sendEndpointMessage(String message) {
    nativeSendEndpointMessage(getReference(), message);
  }
  private native void nativeSendEndpointMessage(long reference, String message);

  @Override
  public void setAudioOptions(AudioOptions option) {
    nativeSetAudioOptions(getReference(), option);
  }
  private native void nativeSetAudioOptions(long reference, AudioOptions option);

  @Override
  public void setCallQualityReportInterval(int value) {
    // Interval values are forwarded without range checks, so zero or negative numbers reach native
    // code unchanged.
    nativeSetCallQualityReportInterval(getReference(), value);
  }
  private native void nativeSetCallQualityReportInterval(long reference, int value);

  @Override
  public void setEndpointMessageListener(IEndpointMessageListener listener) {
    // The listener object, including null, goes to native code as is; this class keeps no
    // reference of its own to it, and the other listener setters behave the same way.
    nativeSetEndpointMessageListener(getReference(), listener);
  }
  private native void nativeSetEndpointMessageListener(long reference, IEndpointMessageListener listener);

  @Override
  public void setMediaSessionListener(IMediaSessionListener listener) {
    nativeSetMediaSessionListener(getReference(), listener);
  }
  private native void nativeSetMediaSessionListener(long reference, IMediaSessionListener listener);

  @Override
  public void setNetwork(Network network) {
    nativeSetNetwork(getReference(), network);
  }
  private native void nativeSetNetwork(long reference, Network network);

  @Override
  public void setRemoteVideoFrameListener(IVideoFrameListener listener) {
    nativeSetRemoteVideoFrameListener(getReference(), listener);
  }
  private native void nativeSetRemoteVideoFrameListener(long reference, IVideoFrameListener listener);

  @Override
  public void setStatisticsReportInterval(int value) {
    nativeSetStatisticsReportInterval(getReference(), value);
  }
  private native void nativeSetStatisticsReportInterval(long reference, int value);

  @Override
  public void setStreamSendingFps(byte value) {
    // A Java byte is signed, so only 0 to 127 can be given as a positive rate; for example 200
    // cannot be written as a byte without becoming -56.
    nativeSetStreamSendingFps(getReference(), value);
  }
  private native void nativeSetStreamSendingFps(long reference, byte value);

  @Override
  public void setTrafficReportInterval(int value) {
    nativeSetTrafficReportInterval(getReference(), value);
  }
  private native void nativeSetTrafficReportInterval(long reference, int value);

  @Override
  public void setUxReportInterval(int value) {
    nativeSetUxReportInterval(getReference(), value);
  }
  private native void nativeSetUxReportInterval(long reference, int value);

  @Override
  public void setVideoCaptureListenerForLabel(IVideoCaptureListener listener, String cameraLabel) {
    nativeSetVideoCaptureListenerForLabel(getReference(), listener, cameraLabel);
  }
  private native void nativeSetVideoCaptureListenerForLabel(long reference, IVideoCaptureListener listener, String cameraLabel);

  @Override
  public void startLocalStreamSending(boolean isAudio, boolean isVideo) {
    nativeStartLocalStreamSending(getReference(), isAudio, isVideo);
  }
  private native void nativeStartLocalStreamSending(long reference, boolean isAudio, boolean isVideo);

  @Override
  public boolean startPlayout() {
    // The boolean result is whatever the native method returns; no exception is raised here on
    // false.
    return nativeStartPlayout(getReference());
  }
  private native boolean nativeStartPlayout(long reference);

  @Override
  public void stopLocalStreamSending(boolean isAudio, boolean isVideo) {
    nativeStopLocalStreamSending(getReference(), isAudio, isVideo);
  }
  private native void nativeStopLocalStreamSending(long reference, boolean isAudio, boolean isVideo);

  @Override
  public boolean stopPlayout() {
    return nativeStopPlayout(getReference());
  }
  private native boolean nativeStopPlayout(long reference);

  @Override
  public boolean subscribeUXEvent(UserExperienceEventType type, double value) {
    // Passes the enum constant itself rather than its swigValue(), unlike
    // TrafficReport.setRelayType, so native code receives it as a Java object.
    return nativeSubscribeUXEvent(getReference(), type, value);

  }
  private native boolean nativeSubscribeUXEvent(long reference, UserExperienceEventType type, double value);

  @Override
  public void unsubscribeUXEvent(UserExperienceEventType type) {
    nativeUnsubscribeUXEvent(getReference(), type);

  }
  private native void nativeUnsubscribeUXEvent(long reference, UserExperienceEventType type);

}
