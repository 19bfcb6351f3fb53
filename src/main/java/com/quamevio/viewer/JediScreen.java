/*
 * Holds one remote-screen session's viewer state: the render state, the OpenGL renderer and
 * surface view, and the pointer, key and text input routes. resize picks a drawing listener and a
 * pixel loader by depth. updateCursor pushes a new cursor image through the loader into the
 * renderer. queueRedraw and stopPlayback post jobs to mainHandler. dispatchMotion is the shared
 * entry point for motion events from the listener classes and reads pointerHandler while holding
 * lock.
 */
package com.quamevio.viewer;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import app.account.ResultDispatcher;

import com.quamevio.client.GoToUserInterface;
import com.quamevio.client.UiPoster;

import app.util2.CommonHelpers;
import render.DeviceUtils;
import app.dispatch2.TaggedWrapper;
import wa.BiometricHelper;
import app.log.Logger2;

public final class JediScreen implements ViewSurface {
  /**
   * Action 6 is encoded by InputEventForwarder as a lone action byte; one instance is shared by
   * every user, so a change to its fields is seen by all of them.
   */
  public static final InputCommand resetEvent = new InputCommand();
  public final ScreenLayout refreshTask;
  public final TaggedWrapper redrawTask;
  public final ResultDispatcher resizeTask;
  public final InputEventHandler2 mouseHandler;
  public final InputEventHandler2 touchHandler;
  public final Object lock;
  public final Handler mainHandler;
  public final UiPoster session;
  public GoToUserInterface userInterface;
  public DisplayMetrics displayMetrics;
  public RenderSurfaceView surfaceView;
  public RenderState renderState;
  public ECScreenPlaybackReceiver playbackReceiver;
  public InputEventHandler2 pointerHandler;
  public EventDispatcher keySink;
  public EventDispatcher pointerSink;
  public BiometricHelper screenCapture;
  public EventDispatcher textSink;
  public OpenGLRenderer renderer;
  public CommonHelpers surfaceListener;
  public InputEventForwarder inputShipper;
  public int mouseMode;
  public UiPoster sessionCallback;
  public UiPoster viewerCallback;
  public KeyMapper keyMapper;
  public Object extraListener;

  static {
    resetEvent.action = 6;
  }

  public JediScreen(UiPoster session) {
    this.refreshTask = new ScreenLayout(this);
    this.redrawTask = new TaggedWrapper(this, 14);
    this.resizeTask = new ResultDispatcher(this, 13);
    this.mouseHandler = new InputEventHandler2(this);
    this.touchHandler = new InputEventHandler2(this);
    this.lock = new Object();
    // The no-argument Handler binds to the calling thread's Looper, so the constructor must run on
    // a thread that has one.
    this.mainHandler = new Handler();
    this.session = session;
  }

  /**
   * renderer must be set whenever renderState is. Without a cursor in the render state, the
   * renderer gets a size of -1 by -1 and a hotspot of 0,0.
   */
  public final void updateCursor(CursorImage cursorImage) {
    if (this.renderState != null) {
      DeviceUtils loader = this.renderState.loader;
      if (loader != null) {
        loader.setCursor(cursorImage);
      }

      // The drawn cursor is the one kept in the render state.
      CursorImage cursor = this.renderState.cursor;
      this.renderer.setCursorImage(this.renderState.alphaPixels,
          cursor != null ? cursor.width : -1, cursor != null ? cursor.height : -1,
          cursor != null ? cursor.hotX : 0, cursor != null ? cursor.hotY : 0);
    }
  }

  public final void resize(int width, int height, int depth) {
    // Only depths 24 and 32 are drawn. Other depths get a no-op listener and loader and post the
    // session key, so sessionCallback must be set by then.
    if (depth != 24 && depth != 32) {
      this.surfaceListener = new NoOpSurfaceListener();
      this.sessionCallback.postSessionKey();
    } else {
      this.surfaceListener = new RenderingSurfaceListener(this);
    }

    // reset runs on the newly picked listener even without a render state; the rendering listener
    // clears the renderer's screen and flags a first session.
    this.surfaceListener.reset();

    try {
      if (this.renderState != null) {
        // Nothing is updated without a render state. When one exists, viewerCallback must be set.
        this.viewerCallback.postReady();
        RenderState state = this.renderState;
        if (depth != 24 && depth != 32) {
          state.loader = new PlainLayer();
        } else {
          state.loader = new TextureLayer(state);
        }
        // The loader is sized before setScrollRange, which for the rendering listener hands
        // state.pixels to renderer.initScreen.
        state.loader.setScreenSize(width, height);
        this.surfaceListener.setScrollRange(width, height);
      }
    } catch (OutOfMemoryError oom) {
      Logger2.debug("JediScreen:" + "OutOfMemory Error");
      // An OutOfMemoryError while building or sizing the loader is logged and a JediScreen$4 job
      // is posted to mainHandler; the new surfaceListener stays in place.
      this.mainHandler.post(new JediScreen$4());
    }
  }

  public final void queueRedraw() {
    // Each call posts a new job, so several calls before the handler runs queue several
    // JediScreen$1 jobs.
    JediScreen$1 job = new JediScreen$1(this);
    this.mainHandler.post(job);
  }

  public final void stopPlayback() {
    // Asks the receiver to stop through its stopped flag, waits up to 2000 ms, and interrupts it
    // only if it is still running after that.
    if (this.playbackReceiver != null && this.playbackReceiver.isAlive()) {
      this.playbackReceiver.stopped = true;

      try {
        this.playbackReceiver.join(2000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (this.playbackReceiver.isAlive()) {
        Logger2.warn("JediScreen:" + "_screenPlaybackReceiver thread still alive after join timeout. Interrupting.");
        this.playbackReceiver.interrupt();
      }
    }

    // Posted whether or not a receiver was running.
    JediScreen$3 job = new JediScreen$3(this);
    this.mainHandler.post(job);
  }

  /**
   * Static, so both listener classes can call it with their own screen. surfaceView must be set,
   * and it is given focus on every motion event. Returns false, leaving the event unconsumed, when
   * no pointer handler is set.
   */
  public static boolean dispatchMotion(JediScreen screen, MotionEvent event) {
    boolean handled = false;
    synchronized (screen.lock) {
      screen.surfaceView.requestFocus();
      InputEventHandler2 handler = screen.pointerHandler;
      if (handler != null) {
        handled = handler.onMotionEvent(event);
      }
    }

    return handled;
  }
}
