/*
 * Lists the user-experience event kinds, numbered by the SwigNext counter in declaration order so
 * UXUndefined is 0 and HighRtt is 4, with swigToEnum mapping an int back to a constant.
 * MediaSessionImpl passes these constants to native code as objects, not as their integers.
 */
package com.mivilin.mediaclientlibjava;

public enum UserExperienceEventType {
  UXUndefined,
  TCPConnection,
  PacketLoss,
  LowResolution,
  HighRtt;

  public final int swigValue() {
    return swigValue;
  }

  public static UserExperienceEventType swigToEnum(int swigValue) {
    UserExperienceEventType[] swigValues = UserExperienceEventType.class.getEnumConstants();
    // For example 3 hits the fast path and returns LowResolution; -1 fails both checks and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (UserExperienceEventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + UserExperienceEventType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private UserExperienceEventType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private UserExperienceEventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private UserExperienceEventType(UserExperienceEventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  public static class SwigNext {
    private static int next = 0;

    private SwigNext() {}
  }
}
