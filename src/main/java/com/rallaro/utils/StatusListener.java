/*
 * Callback that reports a status change with success and user-related flags plus a status text.
 */
package com.rallaro.utils;

public interface StatusListener {
  void onStatusChanged(boolean success, boolean userRelated, String userStatus);
}
