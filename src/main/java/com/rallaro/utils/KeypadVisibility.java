/*
 * Two values that tell showOrHideKeypad whether to hide or show the soft keyboard.
 */
package com.rallaro.utils;

public enum KeypadVisibility { SHOW, HIDE }
