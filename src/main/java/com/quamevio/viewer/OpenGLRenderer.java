/*
 * Draws a host screen, held as an RGB pixel array, on a GLSurfaceView with OpenGL ES 1.x, and pans
 * and zooms it with one translate-and-scale transform. The screen is cut into square textures, and
 * a cursor image and two touch overlays are drawn on top. Other threads hand in pixels, cursor
 * data, hot spot types, hints and transforms through setters. Each setter sets a dirty flag under
 * one shared lock and calls notifyAll. onDrawFrame, on the GL thread, waits on that lock until
 * something is dirty, then advances any transform animation and draws the screen tiles, the
 * cursor, PrecisionControl and HintControl in that order. The inner controls share the same lock
 * and read the cursor and transform through the static accessors, mapping host to view as view =
 * host * scale + translate.
 */
package com.quamevio.viewer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import app.ui2.BiometricCompatUtils;
import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.JNIUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Upper bound on a tile's edge. onSurfaceCreated takes the smaller of this and the GL maximum
	 * texture size, so tiles are never larger than 256 pixels square.
	 */
	private final static int kPreferedTileSize = 256;

	/**
	 * Packed 0xRRGGBB value. It is split into channels for glClearColor and also used to pre-fill
	 * new tile textures, so tile areas past the screen's edge match the empty viewport.
	 */
	private final static int kBackgroundColor = 0x666666;

	/**
	 * Host-pixel gap between the cursor and the top of the click hint images drawn by HintControl.
	 * PrecisionControl reads its own constant of the same value.
	 */
	private final static int kPrecisionControlHotSpotOffsetY = 40;

	/**
	 * Draws one of three hot spot images next to the cursor and tests touches against it. It is
	 * selected by _hotSpotType, and all of its state is read and written under the renderer's
	 * lock.
	 */
	public class PrecisionControl {

		/**
		 * Measured in host pixels, so it grows with zoom in view space. That is why the overflow
		 * margins add it multiplied by the scale factor.
		 */
		private final static int kPrecisionControlHotSpotOffsetY = 40;
		/**
		 * Extra width to the right of the mouse hot spot that still counts as a hit. It is
		 * converted to pixels through getPixelsPerInch: at 320 ppi it gives 32 pixels.
		 */
		private final static float kRightClickHotSpotExtension = 0.1f; // in inches

		/**
		 * The renderer's own monitor. Hot spot changes and frame drawing exclude each other, and
		 * notifyAll on it wakes the waiting render loop.
		 */
		private final Object _dataLock;

		private TextureQuad _mouseHotSpotTexture;
		private TextureQuad _dragMouseHotSpotTexture;
		private TextureQuad _jumpNavigationHotSpotTexture;
		/**
		 * Texture of the current type, set by draw. The adjust and hit-test methods read its size,
		 * which exists only after draw has run once with a nonzero type.
		 */
		private TextureQuad _hotSpotTexture;
		// 0 = none, 1 = mouse, 2 = mouse drag, 3 = jump navigation
		private int _hotSpotType;
		private TextureQuad _bubbleHotSpotTexture;

		/**
		 * While true, every draw moves the cursor to the viewport center. setCursorPosition clears
		 * it, and setTransformation clears it while the screen-changed flag is set.
		 */
		private boolean _bInit = true;
		
		//### Constructor

		public PrecisionControl() {
			// The renderer constructor assigns _dataLock before building this control, so the lock
			// fetched here is already set.
			_dataLock = OpenGLRenderer.getDataLock(OpenGLRenderer.this);
		}

		//### Attribute accessing methods

		public void setHotSpotType(int aHotSpotType) {
			synchronized (_dataLock) { // ### LEAF LOCK
				// Takes effect on the next draw, which loads and selects the matching texture.
				_hotSpotType = aHotSpotType;
			}
		}

		//## Setup methods

		public int adjustToCursorPosX(int x) {
			// Left edge that centers the hot spot image on x. For example, x 300 with a
			// 64-pixel-wide texture gives 268.
			return x - _hotSpotTexture.textureWidth / 2;
		}

		public int adjustToCursorPosY(int y) {
			// The offset is subtracted in host units and the result is mapped back, so it scales
			// with zoom. At scale 2 and translate 0, y 500 becomes host 250, then 210, then view
			// 420, and finally 420 minus half the texture height.
			int hostY = OpenGLRenderer.toHostY(OpenGLRenderer.this, y) - kPrecisionControlHotSpotOffsetY;
			int viewY = OpenGLRenderer.toViewY(OpenGLRenderer.this, hostY);
			return viewY - _hotSpotTexture.textureHeight / 2;
		}

		//### Cursor hotspot overflow margins

		public float getCursorOverflowMarginX(float aMaxScale) {

			synchronized (_dataLock) {
				// Only the two mouse types widen the area the screen may be panned past. Jump
				// navigation and "none" report 0, so snapping keeps the screen inside the
				// viewport.
				switch (_hotSpotType) {
				case 1:
				case 2:
					return mouseHotSpotOverflowMarginX(aMaxScale);
				default:
					return 0.0f;
				}
			}
		}

		//### Cursor hotspot overflow margins

		public float getCursorOverflowMarginY(float aMaxScale) {

			synchronized (_dataLock) {
				switch (_hotSpotType) {
				case 1:
				case 2:
					return mouseHotSpotOverflowMarginY(aMaxScale);
				default:
					return 0.0f;
				}
			}
		}

		public float bubbleHotSpotOverflowMarginX(float aMaxScale) {
			if (_bubbleHotSpotTexture == null) {
				return 0.0f;
			}
			// The horizontal margin is the raw texture width in view pixels. It is 0 until that
			// texture has been loaded.
			return _bubbleHotSpotTexture.textureWidth;
		}

		public float bubbleHotSpotOverflowMarginY(float aMaxScale) {
			if (_bubbleHotSpotTexture == null) {
				return 0.0f;
			}
			// Texture height plus the hot spot offset in view pixels at the given scale. For
			// example, height 64 at scale 2 gives 64 + 40 * 2 = 144.
			return _bubbleHotSpotTexture.textureHeight + (float) kPrecisionControlHotSpotOffsetY * aMaxScale;
		}

		public void setPrecisionControlInit(boolean bInit){
			// Written without taking the lock. Its renderer callers, setCursorPosition and
			// setTransformation, already hold _dataLock when they call it.
			_bInit = bInit;
		}
		
		public void dispose() {
			// Releases each per-type texture and nulls it. draw checks for null, so the next frame
			// reloads whichever one the current type needs.
			synchronized (_dataLock) {
				// _hotSpotTexture is kept: the hit tests read its size until the next frame reloads it.
				if (_bubbleHotSpotTexture != null) {
					_bubbleHotSpotTexture.release();
					_bubbleHotSpotTexture = null;
				}
				if (_mouseHotSpotTexture != null) {
					_mouseHotSpotTexture.release();
					_mouseHotSpotTexture = null;
				}
				if (_jumpNavigationHotSpotTexture != null) {
					_jumpNavigationHotSpotTexture.release();
					_jumpNavigationHotSpotTexture = null;
				}
				if (_dragMouseHotSpotTexture != null) {
					_dragMouseHotSpotTexture.release();
					_dragMouseHotSpotTexture = null;
				}
			}
		}

		//### Drawing

		public void draw(GL10 gl10) {
			synchronized (_dataLock) { // ### LEAF LOCK

				// Lazy initialize hot spot images
				switch (_hotSpotType) {
				// Type 0 returns before the init centering, so neither the cursor position nor any
				// image changes.
				case 0:
					return;
				case 1:
					// Texture creation needs the GL context, so it happens here on the render
					// thread rather than in setHotSpotType.
					if (_mouseHotSpotTexture == null) {
						_mouseHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse);
						_mouseHotSpotTexture.loadTexture(gl10);
					}
					_hotSpotTexture = _mouseHotSpotTexture;
					break;
				case 2:
					if (_dragMouseHotSpotTexture == null) {
						_dragMouseHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse_drag);
						_dragMouseHotSpotTexture.loadTexture(gl10);
					}
					_hotSpotTexture = _dragMouseHotSpotTexture;
					break;
				case 3:
					if (_jumpNavigationHotSpotTexture == null) {
						_jumpNavigationHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.jump_navigation);
						_jumpNavigationHotSpotTexture.loadTexture(gl10);
					}
					_hotSpotTexture = _jumpNavigationHotSpotTexture;
					break;
				}

				//### Use screen center as initial cursor position (when precision control becomes active)
				if (_bInit){
					// Converts the viewport center to host coordinates. While init is set, the
					// cursor therefore stays at screen center through any pan or zoom.
					OpenGLRenderer.setCursorPositionX(OpenGLRenderer.this, OpenGLRenderer.toHostX(OpenGLRenderer.this, OpenGLRenderer.getViewportWidth(OpenGLRenderer.this) / 2));
					OpenGLRenderer.setCursorPositionY(OpenGLRenderer.this, OpenGLRenderer.toHostY(OpenGLRenderer.this, OpenGLRenderer.getViewportHeight(OpenGLRenderer.this) / 2));
				}
				// The image is centered horizontally on the cursor, and its top sits
				// kPrecisionControlHotSpotOffsetY host pixels below it.
				int viewportCenterX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
				int viewportCenterY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);
				float viewportCenterCentered = viewportCenterX - _hotSpotTexture.textureWidth / 2;

				float viewportCenterCenteredY = viewportCenterY;
				//##Jump Navigation control
				if (_hotSpotType == 3){
					// Jump navigation drops the offset and centers the image vertically on the
					// cursor itself.
					viewportCenterCenteredY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this)) - _hotSpotTexture.textureHeight / 2;
				}
				_hotSpotTexture.draw(gl10, viewportCenterCentered, viewportCenterCenteredY);
			}
		}

		//### Cursor hit test

		public int hitTest(int x, int y) {
			synchronized (_dataLock) {
				// Only the mouse types are hit-tested. Jump navigation and "none" always report 0.
				switch (_hotSpotType) {
				case 1:
				case 2:
					return mouseHotSpotHitTest(x, y);
				default:
					return 0;
				}
			}
		}

		public int bubbleHotSpotHitTest(int x, int y) {
			int viewportCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
			int viewportCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);
			// The rectangle's top-left corner is the cursor x and the offset y, not centered, with
			// inclusive edges and the current texture's size.
			if (x >= viewportCursorX && viewportCursorX + _hotSpotTexture.textureWidth >= x && y >= viewportCursorY && viewportCursorY + _hotSpotTexture.textureHeight >= y) {
				return 1;
			} else {
				return 0;
			}
		}

		public float jumpNavigationHotSpotOverflowMarginX(float aMaxScale) {
			if (_jumpNavigationHotSpotTexture == null) {
				return 0.0f;
			}
			// 0 until the jump navigation texture has been loaded by a draw with type 3.
			return _jumpNavigationHotSpotTexture.textureWidth;
		}

		public float jumpNavigationHotSpotOverflowMarginY(float aMaxScale) {
			if (_jumpNavigationHotSpotTexture == null) {
				return 0.0f;
			}
			return _jumpNavigationHotSpotTexture.textureHeight + (float) kPrecisionControlHotSpotOffsetY * aMaxScale;
		}

		public float mouseHotSpotOverflowMarginX(float aMaxScale) {
			if (_mouseHotSpotTexture == null) {
				return 0.0f;
			}
			// Uses the mouse texture even while the drag type is active. That texture is loaded
			// only after type 1 has been drawn, so until then this returns 0.
			return _mouseHotSpotTexture.textureWidth;
		}

		public float mouseHotSpotOverflowMarginY(float aMaxScale) {
			if (_mouseHotSpotTexture == null) {
				return 0.0f;
			}
			return _mouseHotSpotTexture.textureHeight + (float) kPrecisionControlHotSpotOffsetY * aMaxScale;
		}

		// Returns 2 for the upper right quarter of the hot spot, 1 elsewhere on it, 0 outside
		public int mouseHotSpotHitTest(int x, int y) {
			// Uses the same box as draw, horizontally centered on the cursor and starting the
			// offset below it.
			int viewportLeftHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this)) - _hotSpotTexture.textureWidth / 2;
			int viewportLeftHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);
			// The right-click extension in pixels, truncated to an int. At 320 ppi it is 32.
			int margin = (int) ((float) OpenGLRenderer.this.getPixelsPerInch() * kRightClickHotSpotExtension);
			// For example, a 100x100 texture with left 450, top 340 and margin 32 accepts x from
			// 450 to 582 and y from 340 to 440.
			if (x >= viewportLeftHotSpotCursorX && viewportLeftHotSpotCursorX + _hotSpotTexture.textureWidth + margin >= x && y >= viewportLeftHotSpotCursorY
					&& viewportLeftHotSpotCursorY + _hotSpotTexture.textureHeight >= y) {
				// In that example, the right-hand upper area, x at least 500 and y at most 390,
				// returns 2. This area includes the extra margin strip.
				if (x >= viewportLeftHotSpotCursorX + _hotSpotTexture.textureWidth / 2 && y <= viewportLeftHotSpotCursorY + _hotSpotTexture.textureHeight / 2) {
					return 2;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}

		public int getUpdatedCursorPosX() {
			// The cursor's current position mapped into view coordinates with the live transform.
			return OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
		}

		public int getUpdatedCursorPosY() {
			return OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this));
		}
	}

	/**
	 * Plays short visual cues for clicks and scrolling at the cursor. Flags are set from the
	 * renderer's performHint, and the images are drawn each frame by draw. Click cues time out by
	 * themselves, while scroll cues last until cancelled.
	 */
	public class HintControl {

		private final Object _dataLock;

		// Left mouse hot spot
		private TextureQuad _mouseHotSpotTexture;
		private boolean _isPerformingLeftMouseHotSpotHint;
		private TextureQuad _leftMouseHotSpotHintTexture;

		/**
		 * elapsedRealtime milliseconds when the single left-click cue started. draw compares it
		 * with a 150 ms window.
		 */
		private long _leftMouseHotSpotHintStartTime;

		// Right mouse hot spot
		private boolean _isPerformingRightMouseHotSpotHint;
		private TextureQuad _rightMouseHotSpotHintTexture;

		//## Scroll up hot spot
		private boolean _isPerformingScrollUpMouseHotSpotHint;
		/**
		 * The scroll cues have no start time. Each stays on until cancelHints or the opposite
		 * scroll cue clears it.
		 */
		private TextureQuad _scrollMouseUpHotSpotTexture;

		//## Scroll down hot spot
		private boolean _isPerformingScrollDownMouseHotSpotHint;
		private TextureQuad _scrollMouseDownHotSpotTexture;

		private long _rightMouseHotSpotHintStartTime;

		// Double left mouse hot spot
		private boolean _isPerformingDoubleLeftMouseHotSpotHint;
		private long _doubleLeftMouseHotSpotHintStartTime;

		// Constructor

		public HintControl() {
			_dataLock = OpenGLRenderer.getDataLock(OpenGLRenderer.this);
		}

		public boolean isPerformingHint() {
			synchronized (_dataLock) { // ### LEAF LOCK
				// While this is true, the renderer's isDirty stays true, so onDrawFrame keeps
				// drawing without waiting. That is what moves the timed cues forward and ends
				// them.
				return _isPerformingLeftMouseHotSpotHint || _isPerformingRightMouseHotSpotHint || _isPerformingDoubleLeftMouseHotSpotHint
						|| _isPerformingScrollUpMouseHotSpotHint || _isPerformingScrollDownMouseHotSpotHint;
			}
		}

		//## Setup methods

		public void cancelHints() {
			synchronized (_dataLock) { // ### LEAF LOCK
				// Only the flags are cleared. Loaded textures are kept for reuse.
				_isPerformingLeftMouseHotSpotHint = false;
				_isPerformingRightMouseHotSpotHint = false;
				_isPerformingDoubleLeftMouseHotSpotHint = false;
				_isPerformingScrollUpMouseHotSpotHint = false;
				_isPerformingScrollDownMouseHotSpotHint = false;
			}
		}

		private void performDoubleLeftMouseHotSpotHint(int x, int y) {
			synchronized (_dataLock) {
				// Only the start time and flag are stored. Drawing places the cue at the cursor
				// position read in each frame.
				_doubleLeftMouseHotSpotHintStartTime = SystemClock.elapsedRealtime();
				_isPerformingDoubleLeftMouseHotSpotHint = true;
			}
		}

		public void dispose() {
			synchronized (_dataLock) {
				if (_leftMouseHotSpotHintTexture != null) {
					_leftMouseHotSpotHintTexture.release();
					_leftMouseHotSpotHintTexture = null;
				}
				if (_rightMouseHotSpotHintTexture != null) {
					_rightMouseHotSpotHintTexture.release();
					_rightMouseHotSpotHintTexture = null;
				}
				if (_mouseHotSpotTexture != null) {
					_mouseHotSpotTexture.release();
					_mouseHotSpotTexture = null;
				}
				if (_scrollMouseUpHotSpotTexture != null){
					_scrollMouseUpHotSpotTexture.release();
					_scrollMouseUpHotSpotTexture = null;
				}
				if(_scrollMouseDownHotSpotTexture != null){
					_scrollMouseDownHotSpotTexture.release();
					_scrollMouseDownHotSpotTexture = null;
				}
			}
		}

		private void performLeftMouseHotSpotHint(int x, int y) {
			synchronized (_dataLock) {
				_leftMouseHotSpotHintStartTime = SystemClock.elapsedRealtime();
				_isPerformingLeftMouseHotSpotHint = true;
			}
		}

		//## Scroll down
		private void performScrollDownMouseHotSpotHint(int x, int y) {
			synchronized (_dataLock) {
				_isPerformingScrollDownMouseHotSpotHint = true;
				// Switching direction clears the other flag, so only one scroll arrow is drawn at
				// a time.
				_isPerformingScrollUpMouseHotSpotHint = false;
			}
		}

		//## Scroll up
		private void performScrollUpMouseHotSpotHint(int x, int y) {
			synchronized (_dataLock) {
				_isPerformingScrollUpMouseHotSpotHint = true;
				_isPerformingScrollDownMouseHotSpotHint = false;
			}
		}

		//## Drawing
		public void draw(GL10 gl10) {
			long elapsedTime;
			synchronized (_dataLock) { // ### LEAF LOCK

				// ## Left mouse button
				if (_isPerformingLeftMouseHotSpotHint) {
					if (_leftMouseHotSpotHintTexture == null) {
						_leftMouseHotSpotHintTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse_left_click);
						_leftMouseHotSpotHintTexture.loadTexture(gl10);
					}

					elapsedTime = SystemClock.elapsedRealtime();
					// The cue is visible for about 150 ms. The first frame after that draws
					// nothing and clears the flag.
					if (_leftMouseHotSpotHintStartTime + 150L < elapsedTime) {
						_isPerformingLeftMouseHotSpotHint = false;
					} else {
						int viewportLeftHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
						int viewportLeftHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);
						// Centered horizontally on the cursor, with its top at the offset below
						// the cursor, like the mouse hot spot.
						_leftMouseHotSpotHintTexture.draw(gl10, viewportLeftHotSpotCursorX - _leftMouseHotSpotHintTexture.textureWidth / 2, viewportLeftHotSpotCursorY);
					}
				}
							
				//## Scroll up
				if (_isPerformingScrollUpMouseHotSpotHint){
					if (_scrollMouseUpHotSpotTexture == null){
						_scrollMouseUpHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.scroll_up);
						_scrollMouseUpHotSpotTexture.loadTexture(gl10);
					}
					
					elapsedTime = SystemClock.elapsedRealtime();
					int viewportLeftHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
					int viewportLeftHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this));

					// Drawn with its top-left corner at the cursor itself, with no centering or
					// offset, on every frame until cancelled.
					_scrollMouseUpHotSpotTexture.draw(gl10, viewportLeftHotSpotCursorX, viewportLeftHotSpotCursorY);
				}
			
				//## Scroll down
				if (_isPerformingScrollDownMouseHotSpotHint){
					if (_scrollMouseDownHotSpotTexture == null){
						_scrollMouseDownHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.scroll_dn);
						_scrollMouseDownHotSpotTexture.loadTexture(gl10);
					}
					
					elapsedTime = SystemClock.elapsedRealtime();
					int viewportLeftHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
					int viewportLeftHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this));

					_scrollMouseDownHotSpotTexture.draw(gl10, viewportLeftHotSpotCursorX, viewportLeftHotSpotCursorY);
				}

				// ## Right mouse button
				if (_isPerformingRightMouseHotSpotHint) {
					if (_rightMouseHotSpotHintTexture == null) {
						_rightMouseHotSpotHintTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse_right_click);
						_rightMouseHotSpotHintTexture.loadTexture(gl10);
					}

					elapsedTime = SystemClock.elapsedRealtime();
					// The right-click cue's window is 100 ms, shorter than the left-click one.
					if (_rightMouseHotSpotHintStartTime + 100L < elapsedTime) {
						_isPerformingRightMouseHotSpotHint = false;
					} else {
						int viewportRightHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
						int viewportRightHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);

						_rightMouseHotSpotHintTexture.draw(gl10, viewportRightHotSpotCursorX - _rightMouseHotSpotHintTexture.textureWidth / 2, viewportRightHotSpotCursorY);
					}
				}

				// ## Double left mouse button
				if (_isPerformingDoubleLeftMouseHotSpotHint) {
					// Alternates the plain mouse image with the pressed image to show two clicks,
					// so both textures are loaded.
					if (_leftMouseHotSpotHintTexture == null) {
						_leftMouseHotSpotHintTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse_left_click);
						_leftMouseHotSpotHintTexture.loadTexture(gl10);
					}

					if (_mouseHotSpotTexture == null) {
						_mouseHotSpotTexture = new TextureQuad(OpenGLRenderer.getContext(OpenGLRenderer.this), R.drawable.precision_control_mouse);
						_mouseHotSpotTexture.loadTexture(gl10);
					}

					elapsedTime = SystemClock.elapsedRealtime();
					int viewportLeftHotSpotCursorX = OpenGLRenderer.toViewX(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionX(OpenGLRenderer.this));
					int viewportRightHotSpotCursorY = OpenGLRenderer.toViewY(OpenGLRenderer.this, OpenGLRenderer.getCursorPositionY(OpenGLRenderer.this) + kPrecisionControlHotSpotOffsetY);

					float originX = viewportLeftHotSpotCursorX - _leftMouseHotSpotHintTexture.textureWidth / 2;
					float originY = viewportRightHotSpotCursorY;

					// Timeline from the start: up to 30 ms plain, then pressed until 130, plain
					// until 230, pressed until 330, then it ends. At 150 ms the plain image shows.
					if (elapsedTime - _doubleLeftMouseHotSpotHintStartTime < 30L) {
						_mouseHotSpotTexture.draw(gl10, originX, originY);
					} else if (elapsedTime - _doubleLeftMouseHotSpotHintStartTime < 130L) {
						_leftMouseHotSpotHintTexture.draw(gl10, originX, originY);
					} else if (elapsedTime - _doubleLeftMouseHotSpotHintStartTime < 230L) {
						_mouseHotSpotTexture.draw(gl10, originX, originY);
					} else if (elapsedTime - _doubleLeftMouseHotSpotHintStartTime < 330L) {
						_leftMouseHotSpotHintTexture.draw(gl10, originX, originY);
					} else {
						_isPerformingDoubleLeftMouseHotSpotHint = false;
					}
				}
			}
		}

		// Hint types: 3 = left, 4 = double left, 5 = right, 6 = scroll up, 7 = scroll down
		public void performHint(int aHintType, int aFirstTouchPointX, int aFirstTouchPointY) {
			// Codes outside 3 to 7 do nothing. The renderer calls this while holding _dataLock and
			// notifies afterwards.
			switch (aHintType) {
			case 3:
				performLeftMouseHotSpotHint(aFirstTouchPointX, aFirstTouchPointY);
				break;
			case 5:
				performRightMouseHotSpotHint(aFirstTouchPointX, aFirstTouchPointY);
				break;
			case 4:
				performDoubleLeftMouseHotSpotHint(aFirstTouchPointX, aFirstTouchPointY);
				break;
			case 6:
				performScrollUpMouseHotSpotHint(aFirstTouchPointX, aFirstTouchPointY);
				break;
			case 7:
				performScrollDownMouseHotSpotHint(aFirstTouchPointX, aFirstTouchPointY);
				break;
			}
		}

		private void performRightMouseHotSpotHint(int x, int y) {
			synchronized (_dataLock) {
				_rightMouseHotSpotHintStartTime = SystemClock.elapsedRealtime();
				_isPerformingRightMouseHotSpotHint = true;
			}
		}
	}
	
	/**
	 * Used for resource lookups and hot spot texture loading. dispose sets it to null.
	 */
	private Context _context;

	/**
	 * Read with a row stride padded to a 4-byte multiple, as computed in updateTileTexture_.
	 * drawScreen_ also locks on this array while copying from it.
	 */
	private byte[] _screenImagePixels; // RGB
	private int _screenImageBytesPerPixel;

	/**
	 * Flags read by isDirty. drawScreen clears all four together after each drawn frame.
	 */
	private boolean _isDirtyViewport;
	private boolean _isDirtyScreen;
	private boolean _isDirtyImage;
	private boolean _isDirtyTransformation;

	/**
	 * Stays true for the 250 ms animation, which keeps isDirty true so frames continue.
	 */
	private boolean _isAnimateSetTransformation;
	private long _animateSetTransformationStartTime;

	// transformation transition
	private float _startTranslateX;
	private float _startTranslateY;
	private float _startScaleFactor;
	private float _targetTranslateX;
	private float _targetTranslateY;
	private float _targetScaleFactor;

	private final Object _dataLock;

	/**
	 * When false, onDrawFrame never waits and draws every frame.
	 */
	private boolean _isRenderOnlyIfDirty = true;
	private boolean _isStopSignalled;
	private boolean _isPauseSignalled;

	/**
	 * Zero until initScreen runs. fitToScale and snapToTransformationConstraints treat zero as "no
	 * screen yet".
	 */
	private int _screenWidth = 0;

	private int _screenHeight = 0;
	private int _viewportWidth;
	private int _viewportHeight;
	/**
	 * Set once in onSurfaceCreated. Both the tile counts and the _tileBuffer size depend on it.
	 */
	private int _tileSize;
	/**
	 * One texture name per tile in row-major order, top row first. Every loop below walks them in
	 * that same order.
	 */
	private int[] _screenTilesTextures;

	private ShortBuffer _tileIndeces;
	private FloatBuffer _tileVertices;
	private FloatBuffer _tileTextureCoords;
	private float _translateX = 0f;
	private float _translateY = 0f;
	private float _scaleFactor = 1f;

	/**
	 * Holds one tile's pixels, tileSize squared times bytes per pixel. It is reused for every tile
	 * upload.
	 */
	private byte[] _tileBuffer; // RGB

	/** Indicates whether the current view involves a new ScreenChanges event. */
	private boolean _isScreenChanged = false;

	/** Indicates whether the current view is the first view of a new ScreenChanges event. */
	private boolean _isFirstScreenSession = false;

	/**
	 * Snapshot from backupValuesForRestore. snapToTransformationConstraints compares it with the
	 * live transform to find a zoom center.
	 */
	protected float _oldTranslateX = 0.0f;
	protected float _oldTranslateY = 0.0f;

	protected float _oldScaleFactor = 1.0f;

	//### cursor
	private byte[] _cursorImage; //RGBA
	private int _cursorImageWidth;
	private int _cursorImageHeight;
	private int _cursorImageHotspotX;
	private int _cursorImageHotspotY;
	/**
	 * Cursor position in host coordinates, mapped to view coordinates only when drawing or
	 * hit-testing.
	 */
	private int _cursorPositionX;
	private int _cursorPositionY;
	private boolean _isCursorVisible;
	private int[] _cursorTexture;
	private FloatBuffer _cursorVertices;
	private ShortBuffer _cursorIndeces;
	private FloatBuffer _cursorTextureCoords;
	private boolean _isDirtyCursor;
	private boolean _isDirtyCursorPosition;
	private final int _cursorImageBytesPerPixel = 4;//### RGBA

	private DisplayMetrics _displayMetrics;

	// Precision control
	private final PrecisionControl _precisionControl;
	private boolean _isDirtyPrecisionControl;

	// Hint control
	private HintControl _hintControl;

	//### Cursor texture backing store, padded to power-of-two width/height
	private byte[] _cursorImagepowOf2;
	/**
	 * Dimensions of the cursor texture, each the next power of two of the image size.
	 * setCursorImage sets them.
	 */
	private int _cursorNextPowof2Width = 1;
	private int _cursorNextPowOf2Height = 1;
	
	public OpenGLRenderer(Context context) {
		// Created first, because both inner controls fetch this lock in their constructors.
		_dataLock = new Object();
		_precisionControl = new PrecisionControl();
		_hintControl = new HintControl();
		_context = context;
	}

	public static Context getContext(OpenGLRenderer renderer) {
		return renderer._context;
	}

	public static int getCursorPositionX(OpenGLRenderer renderer) {
		return renderer._cursorPositionX;
	}

	public static int getCursorPositionY(OpenGLRenderer renderer) {
		return renderer._cursorPositionY;
	}

	/**
	 * Lets the inner controls reach the renderer's shared monitor.
	 */
	public static Object getDataLock(OpenGLRenderer renderer) {
		return renderer._dataLock;
	}

	private void drawCursor(GL10 gl10) {
		// Both cursor flags are cleared even when nothing is drawn, so a hidden or missing cursor
		// does not keep the render loop awake.
		if (_cursorImage != null && _isCursorVisible) {
			drawCursor_(gl10);
		}
		_isDirtyCursor = false;
		_isDirtyCursorPosition = false;
	}

	private void drawCursor_(GL10 gl10) {
		// Rebuilds the texture after a new image arrives, or after stopRendering dropped the old
		// texture name.
		if (_isDirtyCursor || _cursorTexture == null) {
			if (_cursorTexture != null) {
				gl10.glDeleteTextures(1, _cursorTexture, 0);
			}

			_cursorTexture = new int[1];

			gl10.glGenTextures(1, _cursorTexture, 0);
			// Holds the image array's monitor, so a writer that locks the same array is kept out
			// during the upload.
			synchronized (_cursorImage) {
				//### allocate the texture with the power-of-two sized buffer
				ByteBuffer bufferPOT = ByteBuffer.wrap(_cursorImagepowOf2);
				bufferPOT.order(ByteOrder.nativeOrder());
								
				gl10.glBindTexture(GL10.GL_TEXTURE_2D, _cursorTexture[0]);
				// Allocates the full power-of-two storage from a zero-filled buffer, so with
				// blending the padding is transparent. A 20x20 image gets a 32x32 texture.
				gl10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, _cursorNextPowof2Width, _cursorNextPowOf2Height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bufferPOT);

				ByteBuffer buffer = ByteBuffer.wrap(_cursorImage);
				buffer.order(ByteOrder.nativeOrder());
						
				gl10.glBindTexture(GL10.GL_TEXTURE_2D, _cursorTexture[0]);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				// The real image goes into the top-left corner of the padded texture.
				gl10.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, _cursorImageWidth, _cursorImageHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
			}
		}

		// Uses the same transform as the screen tiles, so the cursor moves and scales with the
		// host image.
		gl10.glLoadIdentity();
		gl10.glTranslatef(_translateX, _translateY, 0);
		gl10.glScalef(_scaleFactor, _scaleFactor, 1);

		if (_cursorVertices == null) {
			// 12 floats, which is four vertices of three components each. Positions are rewritten
			// on every draw.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);
			byteBuffer.order(ByteOrder.nativeOrder());
			_cursorVertices = byteBuffer.asFloatBuffer();
		}

		if (_cursorIndeces == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 6);
			byteBuffer.order(ByteOrder.nativeOrder());
			_cursorIndeces = byteBuffer.asShortBuffer();
			_cursorIndeces.put(new short[] { 0, 1, 2, 0, 2, 3 });
			_cursorIndeces.position(0);
		}

		if (_cursorTextureCoords == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);
			byteBuffer.order(ByteOrder.nativeOrder());
			_cursorTextureCoords = byteBuffer.asFloatBuffer();

			// Maps the quad corners to texture corners 0 and 1, three components each to match
			// glTexCoordPointer. Because the quad has the power-of-two size, texels map one to one
			// at scale 1.
			_cursorTextureCoords.put(new float[] { 0f, 0f, 0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f, 0f, 0f });
			_cursorTextureCoords.position(0);
		}

		// The quad spans the power-of-two cursor texture with its hotspot placed at the cursor
		// position, in host coordinates under the transform set above. Example: position (500, 300),
		// hotspot (4, 2) and a 32x32 image give corners 496..528 by 298..330.
		int x0 = _cursorPositionX - _cursorImageHotspotX;
		int y0 = _cursorPositionY - _cursorImageHotspotY;
		int x1 = x0 + _cursorNextPowof2Width;
		int y1 = y0 + _cursorNextPowOf2Height;
		_cursorVertices.position(0);
		_cursorVertices.put(x0);
		_cursorVertices.put(y0);
		_cursorVertices.put(0f);
		_cursorVertices.put(x0);
		_cursorVertices.put(y1);
		_cursorVertices.put(0f);
		_cursorVertices.put(x1);
		_cursorVertices.put(y1);
		_cursorVertices.put(0f);
		_cursorVertices.put(x1);
		_cursorVertices.put(y0);
		_cursorVertices.put(0f);

		_cursorVertices.position(0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, _cursorTexture[0]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _cursorVertices);
		gl10.glTexCoordPointer(3, GL10.GL_FLOAT, 0, _cursorTextureCoords);
		gl10.glDrawElements(GL10.GL_TRIANGLES, _cursorIndeces.capacity(), GL10.GL_UNSIGNED_SHORT, _cursorIndeces);
	}

	// OK to call from any safe thread

	private void drawScreen(GL10 gl10) {
		if (_screenImagePixels != null) {
			// Without pixels nothing is drawn over the cleared background, yet the dirty flags
			// below are still reset.
			drawScreen_(gl10);
		}

		_isDirtyViewport = false;
		_isDirtyScreen = false;
		_isDirtyImage = false;
		_isDirtyTransformation = false;
		// Also reset here, since the hot spot is redrawn in the same frame.
		_isDirtyPrecisionControl = false;
	}

	private void drawScreen_(GL10 gl10) {
		// Tiles are re-uploaded on a new screen, a changed image, or missing textures. A pure
		// transform change skips straight to drawing.
		if (_isDirtyScreen || _isDirtyImage || _screenTilesTextures == null) {
			// Ceiling division. A 1366x768 screen with 256-pixel tiles gives 6 columns by 3 rows,
			// 18 textures.
			int tileCountByX = (_screenWidth + _tileSize - 1) / _tileSize;
			int tileCountByY = (_screenHeight + _tileSize - 1) / _tileSize;
			int tilesTextureCount = tileCountByX * tileCountByY;

			// New texture names are made only for a new screen size or missing textures.
			// updateScreen alone reuses the existing ones.
			boolean firstTimeMap = _isDirtyScreen || _screenTilesTextures == null;
			if (firstTimeMap) {
				if (_screenTilesTextures != null) {
					gl10.glDeleteTextures(_screenTilesTextures.length, _screenTilesTextures, 0);
				}
				_screenTilesTextures = new int[tilesTextureCount];
				gl10.glGenTextures(_screenTilesTextures.length, _screenTilesTextures, 0);
			}

			synchronized (_screenImagePixels) {

				if (_tileBuffer == null) {
					_tileBuffer = new byte[_tileSize * _tileSize * _screenImageBytesPerPixel];
				}
				ByteBuffer buffer = ByteBuffer.wrap(_tileBuffer);
				buffer.order(ByteOrder.nativeOrder());

				if (firstTimeMap) {
					//### clear tile buffer at first time texture map
					JNIUtils.clearColor(kBackgroundColor, _screenImageBytesPerPixel, _tileSize, _tileSize, _tileBuffer);

					int index = 0;
					for (int y = 0; y < _screenHeight; y += _tileSize) {
						for (int x = 0; x < _screenWidth; x += _tileSize, index++) {
							gl10.glBindTexture(GL10.GL_TEXTURE_2D, _screenTilesTextures[index]);
							gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
							gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
							gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
							gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
							gl10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, _tileSize, _tileSize, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, buffer);
						}
					}

					// Confirms that the loops visited exactly the computed number of tiles.
					BiometricCompatUtils.assertEquals(index, _screenTilesTextures.length);
				}

				int index = 0;
				int y = 0;
				// Every row except the last ends with an edge tile of the leftover width. For 1366
				// wide, the x values 0 to 1024 are full tiles and 1280 gets width 86.
				for (; y + _tileSize < _screenHeight; y += _tileSize, index++) {
					int x = 0;
					for (; x + _tileSize < _screenWidth; x += _tileSize, index++) {
						updateTileTexture_(gl10, x, y, _tileSize, _tileSize, _screenTilesTextures[index], buffer);
					}
					updateTileTexture_(gl10, x, y, _screenWidth - x, _tileSize, _screenTilesTextures[index], buffer);
				}
				// The last row's height. When the screen height is an exact multiple of the tile
				// size, it equals the tile size: for 768, y stops at 512 with 256 left.
				int remainingHeight = _screenHeight - y;
				int x = 0;
				for (; x + _tileSize < _screenWidth; x += _tileSize, index++) {
					updateTileTexture_(gl10, x, y, _tileSize, remainingHeight, _screenTilesTextures[index], buffer);
				}
				updateTileTexture_(gl10, x, y, _screenWidth - x, remainingHeight, _screenTilesTextures[index], buffer);

				// Plus one, because the final edge tile's index is never incremented.
				BiometricCompatUtils.assertEquals(index + 1, _screenTilesTextures.length);
			}
		}

		gl10.glLoadIdentity();
		gl10.glTranslatef(_translateX, _translateY, 0);
		gl10.glScalef(_scaleFactor, _scaleFactor, 1);

		if (_tileVertices == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);
			byteBuffer.order(ByteOrder.nativeOrder());
			_tileVertices = byteBuffer.asFloatBuffer();
		}

		if (_tileIndeces == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 6);
			byteBuffer.order(ByteOrder.nativeOrder());
			_tileIndeces = byteBuffer.asShortBuffer();
			_tileIndeces.put(new short[] { 0, 1, 2, 0, 2, 3 });
			_tileIndeces.position(0);
		}

		if (_tileTextureCoords == null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);
			byteBuffer.order(ByteOrder.nativeOrder());
			_tileTextureCoords = byteBuffer.asFloatBuffer();

			_tileTextureCoords.put(new float[] { 0f, 0f, 0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f, 0f, 0f });
			_tileTextureCoords.position(0);
		}

		int tileIndex = 0;

		// Every tile is drawn as a full tile-size quad at its host origin. The unused edge area
		// shows the background fill.
		for (int y = 0; y < _screenHeight; y += _tileSize) {
			for (int x = 0; x < _screenWidth; x += _tileSize) {

				drawTileTexture_(gl10, x, y, _tileSize, _tileSize, _screenTilesTextures[tileIndex]);
				tileIndex++;
			}
		}

		// The draw loop must yield the same count as the textures generated for this screen size.
		BiometricCompatUtils.assertEquals(tileIndex, _screenTilesTextures.length);
	}

	private void drawTileTexture_(GL10 gl10, int x, int y, int width, int height, int texture) {
		// Quad corners in host units. The current model-view transform maps them into the
		// viewport.
		int x1 = x + width;
		int y1 = y + height;

		_tileVertices.position(0);
		_tileVertices.put(x);
		_tileVertices.put(y);
		_tileVertices.put(0f);
		_tileVertices.put(x);
		_tileVertices.put(y1);
		_tileVertices.put(0f);
		_tileVertices.put(x1);
		_tileVertices.put(y1);
		_tileVertices.put(0f);
		_tileVertices.put(x1);
		_tileVertices.put(y);
		_tileVertices.put(0f);

		_tileVertices.position(0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _tileVertices);
		gl10.glTexCoordPointer(3, GL10.GL_FLOAT, 0, _tileTextureCoords);
		gl10.glDrawElements(GL10.GL_TRIANGLES, _tileIndeces.capacity(), GL10.GL_UNSIGNED_SHORT, _tileIndeces);
	}

	private void updateTileTexture_(GL10 gl10, int x, int y, int width, int height, int texture, ByteBuffer buffer) {
		// Row stride of the source image, rounded up to a 4-byte multiple. For example, 1366 * 3 =
		// 4098 becomes 4100.
		int screenImageWidthBytePadding = _screenWidth * _screenImageBytesPerPixel;
		screenImageWidthBytePadding = 4 * ((screenImageWidthBytePadding + 3) / 4);

		// Passes the stride, the pixel size and the block rectangle to the native copy into
		// _tileBuffer. The upload below reads from that buffer.
		JNIUtils.copy(_screenImagePixels, screenImageWidthBytePadding, _screenImageBytesPerPixel, x, y, width, height, _tileBuffer);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		// Only the width by height corner is replaced. The rest of an edge tile keeps its earlier
		// contents.
		gl10.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, width, height, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, buffer);
	}

	/*********************************************************************************************************/
	// UI thread methods - Animation transformations

	public static int getViewportHeight(OpenGLRenderer renderer) {
		return renderer._viewportHeight;
	}

	public static int getViewportWidth(OpenGLRenderer renderer) {
		return renderer._viewportWidth;
	}

	public static void setCursorPositionX(OpenGLRenderer renderer, int cursorPositionX) {
		renderer._cursorPositionX = cursorPositionX;
	}

	public static void setCursorPositionY(OpenGLRenderer renderer, int cursorPositionY) {
		renderer._cursorPositionY = cursorPositionY;
	}

	/**
	 * Helper function for mapping view's x-coordinate to host's x-coordinate.
	 * 
	 * @param viewportX
	 *            The x-coordinate in the view's coordinate space to be mapped.
	 * @return The corresponding host's x-coordinate.
	 */
	public static int toHostX(OpenGLRenderer that, int viewportX) {
		return that.mapToHostX(viewportX);
	}

	/**
	 * Helper function for mapping view's y-coordinate to host's y-coordinate.
	 * 
	 * @param viewportY
	 *            The y-coordinate in the view's coordinate space to be mapped.
	 * @return The corresponding host's y-coordinate.
	 */
	public static int toHostY(OpenGLRenderer that, int viewportY) {
		return that.mapToHostY(viewportY);
	}

	/**
	 * Helper function for mapping host's x-coordinate to view's x-coordinate.
	 * 
	 * @param hostX
	 *            Specifies the x-coordinate in the host's coordinate space to be mapped.
	 * @return The corresponding view's x-coordinate.
	 */
	public static int toViewX(OpenGLRenderer that, int hostX) {
		return that.mapToViewX(hostX);
	}

	/**
	 * Helper function for mapping host's y-coordinate to view's y-coordinate.
	 * 
	 * @param hostY
	 *            Specifies the y-coordinate in the host's coordinate space to be mapped.
	 * @return The corresponding view's y-coordinate.
	 */
	public static int toViewY(OpenGLRenderer that, int hostY) {
		return that.mapToViewY(hostY);
	}

	/**
	 * Pixels per inch.
	 * 
	 * @return The pixels per inch.
	 */
	public int getPixelsPerInch() {
		// Reads the metrics set by setDisplayMetrics, so that must be called first. The x density
		// is truncated to an int.
		return (int) _displayMetrics.xdpi;
	}

	/**
	 * Mapper for mapping view's x-coordinates to host's x-coordinate.
	 * 
	 * @param viewportX
	 *            The x-coordinate in the view's coordinate space to be mapped.
	 * @return The corresponding host's x-coordinate.
	 */
	private int mapToHostX(int viewportX) {
		// The inverse of mapToViewX, truncated toward zero. At scale 2 and translate 100, view 300
		// gives host 100.
		return (int) ((viewportX - _translateX) / _scaleFactor);
	}

	/**
	 * Mapper for mapping view's y-coordinates to host's y-coordinate.
	 * 
	 * @param viewportY
	 *            The y-coordinate in the view's coordinate space to be mapped.
	 * @return The corresponding host's y-coordinate.
	 */
	private int mapToHostY(int viewportY) {
		return (int) ((viewportY - _translateY) / _scaleFactor);
	}

	/**
	 * Mapper for mapping host's x-coordinates to view's x-coordinate.
	 * 
	 * @param hostX
	 *            The x-coordinate in the host's coordinate space to be mapped.
	 * @return The corresponding view's x-coordinate.
	 */
	private int mapToViewX(int hostX) {
		// Host to view: at scale 2 and translate 100, host 100 gives view 300.
		return (int) (hostX * _scaleFactor + _translateX);
	}

	/**
	 * Mapper for mapping host's y-coordinates to view's y-coordinate.
	 * 
	 * @param hostY
	 *            The y-coordinate in the host's coordinate space to be mapped.
	 * @return The corresponding view's y-coordinate.
	 */
	private int mapToViewY(int hostY) {
		return (int) (hostY * _scaleFactor + _translateY);
	}

	public static int nextPowOf2(int v) {
		// Subtracts one and then smears the highest set bit into all lower bits, so exact powers
		// stay unchanged. 20 becomes 32, 32 stays 32, and 0 returns 0.
		v--;
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v++;
		return v;
	}

	public int adjustPrecisionControlToCursorPosX(int x) {
		return _precisionControl.adjustToCursorPosX(x);
	}

	public int adjustPrecisionControlToCursorPosY(int y) {
		return _precisionControl.adjustToCursorPosY(y);
	}

	public void backupValuesForRestore() {
		// Saves the transform that the centroid calculation in snapToTransformationConstraints
		// later compares with the live one.
		_oldScaleFactor = _scaleFactor;
		_oldTranslateX = _translateX;
		_oldTranslateY = _translateY;
	}

	public void cancelHints() {
		synchronized (_dataLock) {
			if (_hintControl != null) {
				_hintControl.cancelHints();
				// Wakes the render loop so that the cleared cues disappear on the next frame.
				_dataLock.notifyAll();
			}
		}
	}

	// Callable from any thread
	public void dispose() {
		// Drops references to renderer data and the hint control. After this, onDrawFrame finds
		// the stop signal set and draws nothing.
		synchronized (_dataLock) {
			// clear all renderer data
			_context = null;
			_screenImagePixels = null;
			_screenTilesTextures = null;
			_tileBuffer = null;
			_tileVertices = null;
			_tileIndeces = null;
			_tileTextureCoords = null;

			//clear cursor
			_cursorImage = null;
			_cursorTexture = null;
			_cursorVertices = null;
			_cursorIndeces = null;
			_cursorTextureCoords = null;
			_cursorImagepowOf2 = null;

			if (_hintControl != null) {
				_hintControl.dispose();
				_hintControl = null;
			}

			// signal rendering disposal
			_isStopSignalled = true;
			_dataLock.notifyAll();
		}
	}

	public void fitToScale(boolean animate) {

		float translateX = 0;
		float translateY = 0;
		float scaleFactor = 1;

		float actionBarHeight = 0.0f;

		//** Get appt. action bar height
		if (RallaRoApplication.instance.largeScreen) {
			// Height reserved at the top of the viewport, taken from the tablet or phone dimension
			// according to the application's largeScreen flag.
			actionBarHeight = _context.getResources().getDimension(R.dimen.action_bar_height_tablet);
		} else {
			actionBarHeight = _context.getResources().getDimension(R.dimen.action_bar_height_phone);
		}

		// With no screen or viewport yet, the result is scale 1 and translate (0, action bar
		// height).
		if (_screenWidth > 0 && _screenHeight > 0 && _viewportWidth > 0 && _viewportHeight > 0) {

			float availableViewportHeight = _viewportHeight - actionBarHeight;
			// Determine nominal scale factor
			float scaleFactorX = ((float) _viewportWidth) / ((float) _screenWidth);
			float scaleFactorY = ((float) availableViewportHeight) / ((float) _screenHeight);
			scaleFactor = Math.min(scaleFactorX, scaleFactorY);

			// An exact float compare works because scaleFactor is one of the two values. When
			// fitting by width, the leftover height is split above and below.
			if (scaleFactor == scaleFactorX) {
				// For example, a 1000x800 viewport with a 100 action bar and a 1000x500 screen
				// gives scale 1 and translateY (700 - 500) / 2 = 100, which becomes 200 once the
				// bar is added.
				translateY = (availableViewportHeight - _screenHeight * scaleFactor) / 2;
			} else {
				translateX = (_viewportWidth - _screenWidth * scaleFactor) / 2;
			}
		}

		setTransformation(translateX, translateY + actionBarHeight, scaleFactor, animate);
	}

	public float getScaleFactor() {
		return _scaleFactor;
	}

	/**
	 * Accessor for the translation along view's x-axis.
	 * 
	 * @return The translation along the x-axis.
	 */
	public float getTranslateX() {
		return _translateX;
	}

	/**
	 * Accessor for the translation along the view's y-axis.
	 * 
	 * @return The translation along the y-axis.
	 */
	public float getTranslateY() {
		return _translateY;
	}

	public int getUpdatedCursorPosX() {
		return _precisionControl.getUpdatedCursorPosX();
	}

	public int getUpdatedCursorPosY() {
		return _precisionControl.getUpdatedCursorPosY();
	}

	public void initScreen(int hostScreenWidth, int hostScreenHeight, byte[] screenImagePixels) {

		synchronized (_dataLock) { // ### LEAF LOCK

			_screenWidth = hostScreenWidth;
			_screenHeight = hostScreenHeight;
			_screenImagePixels = screenImagePixels;
			// The pixels are always treated as 3 bytes each. The new-screen flag forces fresh tile
			// textures on the next frame.
			_screenImageBytesPerPixel = 3;
			_isDirtyScreen = true;

			_dataLock.notifyAll();
		}

		// Fit screen to view's current transform state
		fitToScale(false);
	}

	// OpenGL renderer thread methods - Initialization

	private void initViewport(int width, int height) {

		synchronized (_dataLock) { // ### LEAF LOCK
			_viewportWidth = width;
			_viewportHeight = height;
			_isDirtyViewport = true;
		}

		//if first session
		if (_isFirstScreenSession) {
			fitToScale(false);
			_isFirstScreenSession = false;
		} else {
			snapToTransformationConstraints(false);

		}
	}

	private boolean isDirty() {
		// Called under _dataLock from onDrawFrame's wait loop. Any true term lets a frame be
		// drawn.
		return _isDirtyViewport || _isDirtyScreen || _isDirtyImage || _isDirtyTransformation || _isAnimateSetTransformation || _isDirtyCursor || _isDirtyCursorPosition || _isDirtyPrecisionControl
				|| _hintControl.isPerformingHint();
	}

	/**
	 * Animate transformations.
	 */
	private void animateSetTransformation(GL10 gl10) {
		// OpenGL renderer thread

		if (_isAnimateSetTransformation) {
			long elapsedTime = SystemClock.elapsedRealtime();
			long startTime = _animateSetTransformationStartTime;
			final long ANIMATION_DURATION_MILLIS = 250L;
			// After 250 ms the target values are set exactly and the animation flag is cleared,
			// ending the extra frames.
			if (startTime + ANIMATION_DURATION_MILLIS < elapsedTime) {
				_translateX = _targetTranslateX;
				_translateY = _targetTranslateY;
				_scaleFactor = _targetScaleFactor;
				_isAnimateSetTransformation = false;
			} else {
				// Fraction of the 250 ms that has passed, for example 0.5 at 125 ms. It is passed
				// to the helper's lerp for each of the three values.
				float value = ((float) (elapsedTime - startTime)) / ((float) ANIMATION_DURATION_MILLIS);
				_translateX = BiometricCompatUtils.lerp(_startTranslateX, _targetTranslateX, value);
				_translateY = BiometricCompatUtils.lerp(_startTranslateY, _targetTranslateY, value);
				_scaleFactor = BiometricCompatUtils.lerp(_startScaleFactor, _targetScaleFactor, value);
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl10) {

		synchronized (_dataLock) {
			// ### LEAF LOCK

			gl10.glClearColor(((float) ((kBackgroundColor >> 16) & 0xFF)) / 255f, ((float) ((kBackgroundColor >> 8) & 0xFF)) / 255f, ((float) (kBackgroundColor & 0xFF)) / 255f, 1f);
			gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);

			// Do not execute any rendering commands until the screen is dirty,
			while (_isRenderOnlyIfDirty && !_isStopSignalled && !_isPauseSignalled && !isDirty()) {
				try {
					_dataLock.wait();
				} catch (InterruptedException ex) {
					// An interrupt ends this frame with only the cleared background.
					return;
				}
			}

			if (!_isStopSignalled && !_isPauseSignalled) {

				// The transform is advanced first, so this frame's tiles, cursor and overlays all
				// use the same values. Later draws paint on top of earlier ones.
				animateSetTransformation(gl10);
				drawScreen(gl10);
				drawCursor(gl10);
				_precisionControl.draw(gl10);
				_hintControl.draw(gl10);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {

		//# Set the OpenGL viewport to be to size of the OpenGL view
		gl10.glViewport(0, 0, width, height);

		//# Set project mode and reset the project matrix
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glLoadIdentity();

		//# Ask OpenGL GLU library to compute a 2D projection matrix for a screen of the current dimension and orient the Y axis to point down
		GLU.gluOrtho2D(gl10, 0, width, height, 0);

		//# Return to the model view matrix mode
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();

		// Initialize renderer viewport parameters
		initViewport(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {

		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glFrontFace(GL10.GL_CCW);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glCullFace(GL10.GL_BACK);
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		int[] maxTextureSize = new int[10];
		gl10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// A zero query result is treated as 2048. Tiles are 256 pixels unless the GL limit is
		// smaller.
		_tileSize = Math.min(maxTextureSize[0] == 0 ? 2048 : maxTextureSize[0], kPreferedTileSize);

		// enable alpha blending
		gl10.glEnable(GL10.GL_BLEND);
		// Standard alpha blending, needed for the transparent cursor padding and the overlay
		// images.
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

	}

	public void pauseRendering() {

		synchronized (_dataLock) { // ### LEAF LOCK
			// While paused, frames still clear but draw nothing, and the wait loop does not block.
			_isPauseSignalled = true;
			_dataLock.notifyAll();
		}
	}

	public void performHint(int aHintType, int aFirstTouchPointX, int aFirstTouchPointY) {
		synchronized (_dataLock) { // ### LEAF LOCK
			// Ignored once dispose has removed the hint control.
			if (_hintControl != null) {
				_hintControl.performHint(aHintType, aFirstTouchPointX, aFirstTouchPointY);
				_dataLock.notifyAll();
			}
		}
	}

	public int precisionControlHitTest(int x, int y) {
		// Returns 0 for a miss, 1 for the hot spot, and 2 for its upper right area. Only the mouse
		// types can hit.
		return _precisionControl.hitTest(x, y);
	}

	public void resetScreen() { // OK to call from any safe thread

		synchronized (_dataLock) { // ### LEAF LOCK
			// Later frames draw only the background until initScreen supplies pixels again.
			_screenImagePixels = null;
		}
	}

	public void resumeRendering() {

		synchronized (_dataLock) { // ### LEAF LOCK
			_isPauseSignalled = false;
			_dataLock.notifyAll();
		}
	}

	// OK to call from any safe thread

	public void setCursorImage(byte[] cursorImage, int cursorWidth, int cursorHeight, int cursorHotspotX, int cursorHotspotY) {

		synchronized (_dataLock) { // ### LEAF LOCK

			// For example, a 20x24 cursor gets a 32x32 texture buffer.
			_cursorNextPowof2Width = nextPowOf2(cursorWidth);
			_cursorNextPowOf2Height = nextPowOf2(cursorHeight);
			
			// A new zero-filled buffer for each image, which is then uploaded as the transparent
			// base of the texture.
			_cursorImagepowOf2 = new byte[_cursorNextPowof2Width*_cursorNextPowOf2Height*_cursorImageBytesPerPixel];

			// The caller's array itself is kept, and drawCursor_ locks on it during upload.
			_cursorImage = cursorImage;
			_cursorImageWidth = cursorWidth;
			_cursorImageHeight = cursorHeight;
			_cursorImageHotspotX = cursorHotspotX;
			_cursorImageHotspotY = cursorHotspotY;
			_isDirtyCursor = true;
			_dataLock.notifyAll();
		}
	}

	public void setCursorPosition(int cursorPositionX, int cursorPositionY) {

		synchronized (_dataLock) { // ### LEAF LOCK
			// An explicit position ends the per-frame centering done by PrecisionControl.
			_precisionControl.setPrecisionControlInit(false);
			_cursorPositionX = cursorPositionX;
			_cursorPositionY = cursorPositionY;
			_isDirtyCursorPosition = true;
			_dataLock.notifyAll();
		}
	}

	public void setCursorVisibility(boolean aShowCursor) {

		synchronized (_dataLock) { // ### LEAF LOCK
			_isCursorVisible = aShowCursor;
			// Marks the cursor dirty so that the change shows on the next frame.
			_isDirtyCursorPosition = true;
			_dataLock.notifyAll();
		}
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		_displayMetrics = displayMetrics;
	}

	public void setFirstScreenSession(boolean val) {
		_isFirstScreenSession = val;
	}

	public void setPrecisionControlHotSpotType(int aHotSpotType) {
		synchronized (_dataLock) { // ### LEAF LOCK
			_precisionControl.setHotSpotType(aHotSpotType);
			_isDirtyPrecisionControl = true;
			_dataLock.notifyAll();
		}
	}

	public void setRenderOnlyIfDirty(boolean aIsRenderOnlyIfDirty) {

		synchronized (_dataLock) { // ### LEAF LOCK
			_isRenderOnlyIfDirty = aIsRenderOnlyIfDirty;
			_dataLock.notifyAll();
		}
	}

	public void setScreenChanged(boolean inValue) {
		// While set, a direct setTransformation also stops the hot spot's cursor centering.
		_isScreenChanged = inValue;
	}

	/**
	 * Set transformation.
	 * 
	 * @param translateX
	 *            Translation along x-axis.
	 * @param translateY
	 *            Translation along y-axis.
	 * @param scaleFactor
	 *            Scale factor.
	 */
	public void setTransformation(float translateX, float translateY, float scaleFactor) {
		setTransformation(translateX, translateY, scaleFactor, false);
	}

	public void setTransformation(float translateX, float translateY, float scaleFactor, boolean animate) {
		// UI thread
		if (animate) {
			animateSetTransformation(translateX, translateY, scaleFactor);
		} else {
			// A direct change applies at once. The animated path instead stores start and target
			// values for the render thread.
			synchronized (_dataLock) { // ### LEAF LOCK
				_translateX = translateX;
				_translateY = translateY;
				_scaleFactor = scaleFactor;
				_isDirtyTransformation = true;
				if (_isScreenChanged) {
					_precisionControl.setPrecisionControlInit(false);
				}
				_dataLock.notifyAll();
			}
		}
	}

	/**
	 * Animate set transformation.
	 * 
	 * @param translateX
	 *            Translation along x-axis.
	 * @param translateY
	 *            Translation along y-axis.
	 * @param scaleFactor
	 *            Scale factor.
	 */
	private void animateSetTransformation(float translateX, float translateY, float scaleFactor) {
		synchronized (_dataLock) { // ### LEAF LOCK
			// Starts from the live transform, which may itself be partway through an earlier
			// animation.
			_startTranslateX = _translateX;
			_startTranslateY = _translateY;
			_startScaleFactor = _scaleFactor;
			_targetTranslateX = translateX;
			_targetTranslateY = translateY;
			_targetScaleFactor = scaleFactor;
			_animateSetTransformationStartTime = SystemClock.elapsedRealtime();
			_isAnimateSetTransformation = true;
			_dataLock.notifyAll();
		}
	}

	/**
	 * Keeps zoom between fit-to-viewport and 6, and keeps panning within the screen plus any hot
	 * spot margin. The top edge is never pushed below the action bar.
	 */
	public void snapToTransformationConstraints(boolean animate) {

		// Get current scale factor
		float scaleFactor = _scaleFactor;

		float actionBarHeight = 0.0f;

		// Get current translation factors
		float translateX = _translateX;
		float translateY = _translateY;

		float newScaleFactor;

		if (RallaRoApplication.instance.largeScreen) {
			actionBarHeight = _context.getResources().getDimension(R.dimen.action_bar_height_tablet);
		} else {
			actionBarHeight = _context.getResources().getDimension(R.dimen.action_bar_height_phone);
		}

		if (_screenWidth > 0 && _screenHeight > 0 && _viewportWidth > 0 && _viewportHeight > 0) {

			float scaleFactorX = ((float) _viewportWidth) / ((float) _screenWidth);
			float scaleFactorY = ((float) (_viewportHeight - actionBarHeight)) / ((float) _screenHeight);
			float minScaleFactor = Math.min(scaleFactorX, scaleFactorY);

			// When scale factor is minimum
			if (scaleFactor <= minScaleFactor) {
				// The horizontal margin is widened by half, matching the non-minimum branch.
				float minScaleMarginX = _precisionControl.getCursorOverflowMarginX(minScaleFactor) * 1.5f;
				float minScaleMarginY = _precisionControl.getCursorOverflowMarginY(minScaleFactor);
				float minTranslateX = _viewportWidth - _screenWidth * minScaleFactor;
				float minTranslateY = _viewportHeight - _screenHeight * minScaleFactor;

				if (minScaleFactor == scaleFactorX) {
					// When fitting by width, x may shift only by up to the margin. Vertically, the
					// image is centered, or aligned to the bottom with the margin if it was panned
					// up and the slack is smaller than the margin.
					translateX = Math.min(Math.max(-minScaleMarginX, translateX), 0);
					if (translateY < 0f && minTranslateY < minScaleMarginY) {
						translateY = minTranslateY - minScaleMarginY;
					} else {
						translateY = minTranslateY / 2;
					}
					translateY = Math.max(translateY, actionBarHeight);
				} else {
					// When fitting by height, the roles swap: x is centered or aligned with the
					// margin, and y is clamped between minus the margin and the action bar height.
					if (translateX < 0f && minTranslateX < minScaleMarginX) {
						translateX = minTranslateX - minScaleMarginX;
					} else {
						translateX = minTranslateX / 2;
					}
					translateY = Math.min(Math.max(-minScaleMarginY, translateY), actionBarHeight);
				}
				newScaleFactor = minScaleFactor;
				// Set to 1 so the backup below always runs in this branch.
				scaleFactor = 1;

			} else { // When scale factor is not minimum factor
				float maxScaleFactor = 6;
				newScaleFactor = Math.min(scaleFactor, maxScaleFactor);

				// When clamped to the maximum, scale the translation about the zoom centroid
				if (Float.compare(newScaleFactor, maxScaleFactor) == 0 && !(Float.compare(scaleFactor, maxScaleFactor) == 0)) {
					// Finds the view point that stays fixed between the backed-up and live
					// transforms. With old scale 1 and translate 0, and live scale 8 and translate
					// -700, it is 100. The new translate is then -800 * 6 / 8 + 100 = -500.
					float centroidX = (_oldScaleFactor * _translateX - _oldTranslateX * _scaleFactor) / (_oldScaleFactor - _scaleFactor);
					float centroidY = (_oldScaleFactor * _translateY - _oldTranslateY * _scaleFactor) / (_oldScaleFactor - _scaleFactor);
					float dx = _translateX - centroidX;
					float dy = _translateY - centroidY;
					translateX = dx * maxScaleFactor / _scaleFactor + centroidX;
					translateY = dy * maxScaleFactor / _scaleFactor + centroidY;
				}

				float translateOverflowMarginX = _precisionControl.getCursorOverflowMarginX(newScaleFactor);
				// Slack left after the scaled screen and 1.5 times the hot spot margin. A positive
				// value centers the image. Otherwise translateX is clamped between that value and
				// 0.
				float marginX = _viewportWidth - _screenWidth * newScaleFactor - translateOverflowMarginX * 1.5f;

				if (marginX > 0) {
					translateX = (_viewportWidth - _screenWidth * newScaleFactor) / 2;
				} else {
					translateX = Math.min(Math.max(marginX, translateX), 0);
				}
				float translateOverflowMarginY = _precisionControl.getCursorOverflowMarginY(newScaleFactor);
				float marginY = _viewportHeight - _screenHeight * newScaleFactor - translateOverflowMarginY;
				// The same rule vertically, except that the upper bound is the action bar height
				// rather than 0.
				if (marginY > 0) {
					translateY = (_viewportHeight - _screenHeight * newScaleFactor) / 2;
				} else {
					translateY = Math.min(Math.max(marginY, translateY), actionBarHeight);
				}
			}
		} else {
			// No screen yet: reset the stored transformation, then restore the previous one
			_translateX = 0;
			_translateY = 0;
			_scaleFactor = 1;
			// Reapplies the captured values through setTransformation. Before that, the fields are
			// zeroed and the scale set to 1.
			newScaleFactor = scaleFactor;
			scaleFactor = 1;
		}

		// Skipped when the requested scale was above 6, so the earlier backup remains for the next
		// centroid calculation.
		if (Float.compare(scaleFactor, 6.0f) <= 0) {
			backupValuesForRestore();
		}

		setTransformation(translateX, translateY, newScaleFactor, animate);
	}

	public void startRendering() {

		synchronized (_dataLock) { // ### LEAF LOCK
			// Lets frames draw again. Textures dropped by stopRendering are rebuilt because their
			// arrays are null.
			_isStopSignalled = false;
			_dataLock.notifyAll();
		}
	}

	public void stopRendering() {

		synchronized (_dataLock) { // ### LEAF LOCK

			// Dispose of OpenGL objects
			_screenTilesTextures = null;
			_tileBuffer = null;
			_tileVertices = null;
			_tileIndeces = null;
			_tileTextureCoords = null;
			_cursorTexture = null;
			_cursorVertices = null;
			_cursorIndeces = null;
			_cursorTextureCoords = null;

			if (_hintControl != null) {
				_hintControl.dispose();
			}
			_precisionControl.dispose();

			// Signal that rendering should stop
			_isStopSignalled = true;
			_dataLock.notifyAll();
		}
	}

	// OK to call from any safe thread

	public void updateScreen() {

		synchronized (_dataLock) { // ### LEAF LOCK
			// Re-uploads every tile into the existing textures on the next frame.
			_isDirtyImage = true;
			_dataLock.notifyAll();
		}
	}
}
