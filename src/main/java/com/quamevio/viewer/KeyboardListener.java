/*
 * Marker type for KeyboardDetectingLayout's listener; it declares no methods.
 */
package com.quamevio.viewer;

public interface KeyboardListener
{
}
