/*
 * GLSurfaceView that drives an OpenGLRenderer through the surface lifecycle. It reports itself as
 * a text editor so the soft keyboard talks to it through EditInputConnection. Rendering runs
 * continuously while the surface exists and stops before the surface is destroyed.
 */
package com.quamevio.viewer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.log.Logger2;

public final class RenderSurfaceView extends GLSurfaceView {
  public OpenGLRenderer renderer;

  public RenderSurfaceView(Context c) {
    super(c);
  }

  @Override
  public final void setRenderer(GLSurfaceView.Renderer renderer) {
    // The cast admits only an OpenGLRenderer; the surface callbacks use this reference.
    this.renderer = (OpenGLRenderer) renderer;
    super.setRenderer(renderer);
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.surfaceChanged(holder, format, width, height);
    this.renderer.setRenderOnlyIfDirty(false);
    // Mode 1 is RENDERMODE_CONTINUOUSLY, with dirty-only rendering turned off in the renderer.
    this.setRenderMode(1);
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    super.surfaceCreated(holder);
    this.renderer.startRendering();
    this.setRenderMode(1);
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // Switches to RENDERMODE_WHEN_DIRTY and stops the renderer before the base class releases the
    // surface.
    this.setRenderMode(0);
    this.renderer.stopRendering();
    super.surfaceDestroyed(holder);
  }

  @Override
  public final boolean onCheckIsTextEditor() {
    return true;
  }

  @Override
  public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    Logger2.debug("GLSurfaceViewJediScreen" + "onCreateInputConnection: ");
    // A fresh connection for each request, with its composing text cleared; false marks it as not
    // a full editor.
    EditInputConnection connection = new EditInputConnection(this, false);
    connection.composingBefore = null;
    connection.composingAfter = null;
    editorInfo.actionLabel = null;
    editorInfo.inputType = 524432;
    editorInfo.imeOptions = 301989888;
    return connection;
  }
}
