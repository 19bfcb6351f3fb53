/*
 * Wraps a native traffic report as an owned pointer, as SessionFeatures does, with a get and set
 * pair per field that read and write the native object directly. Counters and bitrates cross as
 * BigInteger, and the relay type crosses as the int from RelayType.swigValue().
 * MediaSessionImpl.getTrafficReport returns instances built by native code, while the no-argument
 * constructor creates and owns a new one.
 */
package com.mivilin.mediaclientlibjava;

public class TrafficReport {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TrafficReport(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TrafficReport obj) {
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
        MediaClientLibSwigJNI.delete_TrafficReport(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The BigInteger is handed to native code unchanged; no range check is made here.
   */
  public void setAvailableSendBitrate(java.math.BigInteger value) {
    MediaClientLibSwigJNI.TrafficReport_availableSendBitrate_set(swigCPtr, this, value);
  }

  public java.math.BigInteger getAvailableSendBitrate() {
    return MediaClientLibSwigJNI.TrafficReport_availableSendBitrate_get(swigCPtr, this);
  }

  public void setBandwidthReceived(java.math.BigInteger value) {
    MediaClientLibSwigJNI.TrafficReport_bandwidthReceived_set(swigCPtr, this, value);
  }

  public java.math.BigInteger getBandwidthReceived() {
    return MediaClientLibSwigJNI.TrafficReport_bandwidthReceived_get(swigCPtr, this);
  }

  public void setBandwidthSent(java.math.BigInteger value) {
    MediaClientLibSwigJNI.TrafficReport_bandwidthSent_set(swigCPtr, this, value);
  }

  public java.math.BigInteger getBandwidthSent() {
    return MediaClientLibSwigJNI.TrafficReport_bandwidthSent_get(swigCPtr, this);
  }

  public void setBytesReceived(java.math.BigInteger value) {
    MediaClientLibSwigJNI.TrafficReport_bytesReceived_set(swigCPtr, this, value);
  }

  public java.math.BigInteger getBytesReceived() {
    return MediaClientLibSwigJNI.TrafficReport_bytesReceived_get(swigCPtr, this);
  }

  public void setBytesSent(java.math.BigInteger value) {
    MediaClientLibSwigJNI.TrafficReport_bytesSent_set(swigCPtr, this, value);
  }

  public java.math.BigInteger getBytesSent() {
    return MediaClientLibSwigJNI.TrafficReport_bytesSent_get(swigCPtr, this);
  }

  public void setRelayType(RelayType value) {
    // A null value throws NullPointerException here, before native code is called, because
    // swigValue() is invoked on it.
    MediaClientLibSwigJNI.TrafficReport_relayType_set(swigCPtr, this, value.swigValue());
  }

  public RelayType getRelayType() {
    // The stored int is mapped back through RelayType.swigToEnum, so 4 gives TLS and a value
    // outside 0 to 4 throws IllegalArgumentException.
    return RelayType.swigToEnum(MediaClientLibSwigJNI.TrafficReport_relayType_get(swigCPtr, this));
  }

  public TrafficReport() {
    this(MediaClientLibSwigJNI.new_TrafficReport(), true);
  }

}
