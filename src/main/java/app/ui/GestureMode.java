/*
 * Gesture states: no gesture, dragging, or zooming.
 */
package app.ui;

public enum GestureMode {
    eNone, eDrag, eZoom;
}
