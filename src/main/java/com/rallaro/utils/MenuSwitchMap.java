/*
 * Builds a table indexed by NavigationItem ordinal that gives kMyComputers case 1 and kSettings
 * case 2. Every other slot stays 0, and a NoSuchFieldError for either name skips only that entry.
 */
package com.rallaro.utils;

import navigation.NavigationItem;

/**
 * Maps NavigationItem constants to case indices for switch statements.
 */
public abstract class MenuSwitchMap {
  public static final int[] $SwitchMap$navigation$NavigationItem = new int[NavigationItem.values().length];

  static {
    try {
      $SwitchMap$navigation$NavigationItem[NavigationItem.kMyComputers.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$navigation$NavigationItem[NavigationItem.kSettings.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
  }
}
