/*
 * Mutable holder of three float coordinates, each zero until assigned.
 */
package com.quamevio.viewer;

public final class Vector3 {
  public float posX;
  public float posY;
  public float posZ;

  public Vector3() {
    super();
  }
}
