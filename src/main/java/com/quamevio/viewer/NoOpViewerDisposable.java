/*
 * Keyboard-mode object whose dispose call does nothing at all.
 */
package com.quamevio.viewer;

import input.KeyboardMode;

public final class NoOpViewerDisposable extends KeyboardMode implements ViewerDisposable {
    @Override
    public void dispose() {
        // Intentionally empty.
    }
}
