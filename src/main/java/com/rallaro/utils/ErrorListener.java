/*
 * Callback for reporting an error as an integer code plus a message text.
 */
package com.rallaro.utils;

public interface ErrorListener {
  void onError(int code, String message);
}
