/*
 * Surface listener that forwards reset, sizing and prepare calls to the screen's OpenGL renderer;
 * JediScreen.resize uses it for depths 24 and 32.
 */
package com.quamevio.viewer;

import app.util2.CommonHelpers;

public final class RenderingSurfaceListener extends CommonHelpers {
  public final JediScreen screen;

  public RenderingSurfaceListener(JediScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void setScrollRange(int width, int height) {
    OpenGLRenderer renderer = this.screen.renderer;
    RenderState state = this.screen.renderState;
    byte[] pixels;
    if (state != null) {
      pixels = state.pixels;
    } else {
      pixels = null;
    }

    // With no render state, the renderer gets null pixels.
    renderer.initScreen(width, height, pixels);
  }

  @Override
  public final void reset() {
    this.screen.renderer.resetScreen();
    this.screen.renderer.setFirstScreenSession(true);
  }

  @Override
  public final void prepare() {
    // Switches the view to RENDERMODE_WHEN_DIRTY and stops the renderer; surfaceView must be set.
    this.screen.surfaceView.setRenderMode(0);
    this.screen.renderer.stopRendering();
  }
}
