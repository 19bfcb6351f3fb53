/*
 * Implements every DeviceUtils drawing callback as a no-op, so a screen using it keeps no pixel
 * data; decodeLossy always reports false.
 */
package com.quamevio.viewer;

import render.DeviceUtils;

public final class PlainLayer extends DeviceUtils {
    @Override
    public final void cacheGlyphs(int n, byte[] data) {
    }

    @Override
    public final void drawGlyphs(int n, byte[] data) {
    }

    @Override
    public final boolean decodeLossy(int x, int y, int w, int h, byte[] b) { return false; }

    @Override
    public final void setScreenSize(int w, int h) {
    }

    @Override
    public final void setCursor(CursorImage ci) {
    }

    @Override
    public final void movePixels(int a1, int a2, int a3, int a4, int a5, int a6) {
    }

    @Override
    public final void refreshScreen(JediScreen s) {
    }

    @Override
    public final void storeTile(JediScreen s, boolean b, int i, int j, int k, int l) {
    }

    @Override
    public final void restoreTile(JediScreen s, boolean b, int i, int j, int k, int l) {
    }
}
