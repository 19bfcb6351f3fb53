/*
 * Mutable holder for a single int code.
 */
package com.rallaro.utils;

public final class StatusHolder {
    public int code;
}
