/*
 * Contract for a screen that reports whether it is available, refreshes itself, and takes pause
 * and resume calls.
 */
package com.rallaro.utils;

public interface ResumableScreen {
  public boolean isAvailable();
  public void refresh();
  public void onPause();
  public void onResume();
}
