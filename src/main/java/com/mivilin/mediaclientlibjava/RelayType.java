/*
 * Maps relay kinds to the integers native code stores. Each constant uses the no-argument
 * constructor, which takes the next value from the SwigNext counter, so Unknown through TLS get 0
 * to 4 in declaration order.
 */
package com.mivilin.mediaclientlibjava;

public enum RelayType {
  Unknown,
  None,
  UDP,
  TCP,
  TLS;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the ordinal slot first, then scans; for example 2 returns UDP at once, while 9 matches
   * nothing and throws.
   */
  public static RelayType swigToEnum(int swigValue) {
    RelayType[] swigValues = RelayType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RelayType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RelayType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RelayType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private RelayType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private RelayType(RelayType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum's own static fields are not yet initialised
   * while its constants are being constructed.
   */
  public static class SwigNext {
    private static int next = 0;

    private SwigNext() {}
  }
}
