/*
 * Callback that reports the end of an operation with success and processed flags plus a status
 * text.
 */
package com.rallaro.utils;

public interface OperationListener {
  void onOperationDone(boolean success, boolean processed,
    String statusStr);
}
