/*
 * Declares the single dispose method that both viewer detector classes implement.
 */
package com.quamevio.viewer;

public interface ViewerDisposable {
    void dispose();
}
