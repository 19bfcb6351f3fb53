/*
 * Draws a bitmap through its own Matrix and lets the user pan with one finger, pinch-zoom with
 * two, and double-tap to zoom in or back out. fitImageToView builds the base matrix and sets
 * minScale whenever the size or bitmap changes. onTouchEvent applies each gesture to a savedMatrix
 * snapshot taken when the gesture starts; on release clampToBounds posts panAnimator to ease the
 * edges back or centre the image. Double taps run zoomAnimator, which steps the scale every 15 ms
 * on the handler. While isAnimate is set, touch input is swallowed, and currentScale, translateX
 * and translateY are cached copies of the matrix values, re-read after each change.
 */
package com.rallaro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.log.Logger2;
import app.ui.GestureMode;
import app.ui.OnImageClickListener;
import app.ui.ZoomGestureListener;

public class ZoomableImageView extends AppCompatImageView {

    public static final int MODE_IDLE;
    /**
     * Image that onDraw paints; while null, drawing, double tap and clamping do nothing.
     */
    public Bitmap bitmap;
    public static final int DEFAULT_MODE = 0;
    /**
     * Created with no looper argument, so it runs the animators on the thread that built the view.
     */
    public final Handler handler;
    public boolean isAnimate;
    public long lastTapTime;
    /**
     * Maps bitmap pixels to view pixels and is passed straight to drawBitmap.
     */
    public final Matrix imageMatrix;
    public final float maxScale;
    /**
     * The fit scale from fitImageToView; pinch and clamp keep the scale from going below it.
     */
    public float minScale;
    /**
     * Finger spacing when the pinch began; starts at 1 so the ratio is defined before any pinch.
     */
    public float oldDist;
    /**
     * Midpoint of the two fingers, used as the pinch pivot.
     */
    public final PointF pm;
    /**
     * Where the drag began; moves are measured from this point.
     */
    public final PointF pn;
    public GestureMode touchMode;
    public int tapCount;

    /**
     * Zoom animation state: target scale, the factor applied this frame, and the point held fixed
     * while scaling.
     */
    public float targetScale;
    public float scaleStep;
    public float pivotX;
    public float pivotY;

    public float currentScale;
    public float translateX;
    public float translateY;
    /**
     * Where panAnimator and panSnapAnimator ease the translation to.
     */
    public float targetTranslateX;
    public float targetTranslateY;

    /**
     * Size last handed to fitImageToView, used for centring and clamping.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Matrix at gesture start; each move rebuilds imageMatrix from it rather than adding to the
     * last frame.
     */
    public final Matrix savedMatrix;
    /**
     * Gets every event first; when it consumes one, onTouchEvent does nothing else.
     */
    public final GestureDetector gestureDetector;

    public final Runnable panAnimator;
    public final Runnable panSnapAnimator;
    public final Runnable zoomAnimator;

    static {
        MODE_IDLE = 0;
    }

    /**
     * Needs at least two pointers. Example: fingers at (0,0) and (3,4) give 5.
     */
    public static float getPointerSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmap = null;
        this.touchMode = GestureMode.eNone;
        this.maxScale = 2;
        this.isAnimate = false;
        this.imageMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.oldDist = 1;
        this.pm = new PointF();
        this.pn = new PointF();
        this.handler = new Handler();
        this.tapCount = 0;
        // Each 15 ms frame moves 30% of the remaining gap: a 100 px gap closes by 30, then 21,
        // then 14.7, and so on. The check uses translation cached by the previous frame or by
        // clampToBounds.
        this.panAnimator = new Runnable() {
            @Override
            public void run() {
                float easing = 0.3f;
                if(Math.abs(ZoomableImageView.this.targetTranslateX - ZoomableImageView.this.translateX) < 5f
                        && Math.abs(ZoomableImageView.this.targetTranslateY - ZoomableImageView.this.translateY) < 5f) {
                    ZoomableImageView.this.isAnimate = false;
                    ZoomableImageView.this.handler.removeCallbacks(panAnimator);
                    // Once both gaps are under 5 px, the rest is applied in one step so the final
                    // translation equals the target.
                    float[] values = new float[9];
                    ZoomableImageView.this.imageMatrix.getValues(values);
                    currentScale = values[Matrix.MSCALE_X];
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    float dx = ZoomableImageView.this.targetTranslateX - translateX;
                    float dy = ZoomableImageView.this.targetTranslateY - translateY;
                    ZoomableImageView.this.imageMatrix.postTranslate(dx, dy);
                }
                else {
                    ZoomableImageView.this.isAnimate = true;
                    float[] values = new float[9];
                    ZoomableImageView.this.imageMatrix.getValues(values);
                    currentScale = values[Matrix.MSCALE_X];
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    float dx = (ZoomableImageView.this.targetTranslateX - translateX) * easing;
                    float dy = (ZoomableImageView.this.targetTranslateY - translateY) * easing;
                    ZoomableImageView.this.imageMatrix.postTranslate(dx, dy);
                    ZoomableImageView.this.handler.postDelayed(this, 15);
                }
                ZoomableImageView.this.invalidate();
            }
        };
        // Same easing as panAnimator, but clampToBounds runs after each step, which may retarget
        // the pan while it moves.
        this.panSnapAnimator = new Runnable() {
            @Override
            public void run() {
                float easing = 0.3f;
                if(Math.abs(ZoomableImageView.this.targetTranslateX - ZoomableImageView.this.translateX) < 5f
                        && Math.abs(ZoomableImageView.this.targetTranslateY - ZoomableImageView.this.translateY) < 5f) {
                    ZoomableImageView.this.isAnimate = false;
                    ZoomableImageView.this.handler.removeCallbacks(panAnimator);
                    float[] values = new float[9];
                    ZoomableImageView.this.imageMatrix.getValues(values);
                    currentScale = values[Matrix.MSCALE_X];
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    float dx = ZoomableImageView.this.targetTranslateX - translateX;
                    float dy = ZoomableImageView.this.targetTranslateY - translateY;
                    ZoomableImageView.this.imageMatrix.postTranslate(dx, dy);
                }
                else {
                    ZoomableImageView.this.isAnimate = true;
                    float[] values = new float[9];
                    ZoomableImageView.this.imageMatrix.getValues(values);
                    currentScale = values[Matrix.MSCALE_X];
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    float dx = (ZoomableImageView.this.targetTranslateX - translateX) * easing;
                    float dy = (ZoomableImageView.this.targetTranslateY - translateY) * easing;
                    ZoomableImageView.this.imageMatrix.postTranslate(dx, dy);
                    ZoomableImageView.this.handler.postDelayed(this, 15);
                    ZoomableImageView.this.clampToBounds();
                }
                ZoomableImageView.this.invalidate();
            }
        };

        this.zoomAnimator = new Runnable() {
            @Override
            public void run() {
                // Gap relative to the current scale, e.g. target 2 from 1 gives 1, and target 1
                // from 2 gives -0.5.
                float delta = (targetScale / currentScale) - 1f;

                if (Math.abs(delta) > 0.05) {
                    isAnimate = true;

                    // Step towards the target scale; an overshooting step is undone
                    if (targetScale > currentScale) {
                        // Zooming in moves 20% of the relative gap per frame: from 1 towards 2 the
                        // step is 1.2, giving 1.2; then about 1.133, giving 1.36.
                        scaleStep = 1f + (0.2f * delta);
                        currentScale *= scaleStep;

                        if (currentScale > targetScale) {
                            currentScale /= scaleStep;
                            scaleStep = 1f;
                        }
                    } else {
                        // Zooming out closes half the ratio gap per frame: from 2 towards 1 the
                        // step is 0.75, giving 1.5; then about 0.833, giving 1.25.
                        scaleStep = 1f - ((1f - (targetScale / currentScale)) * 0.5f);
                        currentScale *= scaleStep;

                        if (currentScale < targetScale) {
                            currentScale /= scaleStep;
                            scaleStep = 1f;
                        }
                    }

                    if (scaleStep != 1f) {
                        imageMatrix.postScale(scaleStep, scaleStep, pivotX, pivotY);
                        handler.postDelayed(zoomAnimator, 15);
                        invalidate();
                        return;
                    }

                    isAnimate = false;
                    scaleStep = 1f;

                    // Within 5% of the target, the remaining ratio is applied at once so
                    // currentScale lands exactly on targetScale.
                    imageMatrix.postScale(targetScale / currentScale, targetScale / currentScale, pivotX, pivotY);
                    currentScale = targetScale;
                    handler.removeCallbacks(zoomAnimator);
                    invalidate();

                    // Returning to the minimum refits the image, which resets the matrix and
                    // centres it again.
                    if (Math.abs(currentScale - minScale) < 0.0001) {

                        int w = ZoomableImageView.this.viewWidth;
                        int h = ZoomableImageView.this.viewHeight;

                        fitImageToView(w, h);
                    }
                }
                else {
                    // The gap was already under 5% when this frame began, so the target is set in
                    // one step.
                    isAnimate = false;
                    scaleStep = 1f;

                    imageMatrix.postScale(targetScale / currentScale, targetScale / currentScale, pivotX, pivotY);
                    currentScale = targetScale;
                    handler.removeCallbacks(zoomAnimator);
                    invalidate();

                    // Unlike the branch above, this needs an exact match before refitting.
                    if (currentScale == minScale) {

                        int w = ZoomableImageView.this.viewWidth;
                        int h = ZoomableImageView.this.viewHeight;

                        fitImageToView(w, h);
                    }
                }
            }
        };

        // The listener gets this view so it can act on it.
        this.gestureDetector = new GestureDetector(this.getContext(), new ZoomGestureListener(this));
    }

    /**
     * Keeps the scaled image from showing empty space: restores minScale about the view centre if
     * needed, then picks a target translation per axis and starts panAnimator.
     */
    public final void clampToBounds() {
        if (bitmap == null) {
            return;
        }

        // Get the current scale and translation
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        currentScale = matrixValues[Matrix.MSCALE_X];

        // Enforce minimum scale
        if (currentScale < minScale) {

            // Calculate the scale factor to change the size to the minimum
            float scaleFactor = minScale / currentScale;

            imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0f, viewHeight / 2.0f);

            invalidate();
        }

        // Recalculate the current translation and scale
        imageMatrix.getValues(matrixValues);
        currentScale = matrixValues[Matrix.MSCALE_X];
        translateX = matrixValues[Matrix.MTRANS_X];
        translateY = matrixValues[Matrix.MTRANS_Y];

        // Calculate the excess dimensions
        int excessW = viewWidth - (int) (bitmap.getWidth() * currentScale);
        int excessH = viewHeight - (int) (bitmap.getHeight() * currentScale);

        boolean needsTranslationX = false;
        boolean needsTranslationY = false;

        // Horizontal: keep the edges inside the view, or center a narrower image
        if (excessW < 0) {
            if (translateX > 0) {
                targetTranslateX = 0;
                needsTranslationX = true;
            }
            else if (translateX < excessW) {
                targetTranslateX = excessW;
                needsTranslationX = true;
            }
        } else {
            // Integer division, so an odd excess such as 201 centres at 100.
            targetTranslateX = excessW / 2;
            needsTranslationX = true;
        }
        // Within tolerance, this axis is left alone.
        if (Math.abs(translateX - targetTranslateX) < 0.0001) {
            needsTranslationX = false;
        }

        // Vertical: keep the edges inside the view, or center a shorter image
        if (excessH < 0) {
            if (translateY > 0) {
                targetTranslateY = 0;
                needsTranslationY = true;
            }
            else if (translateY < excessH) {
                targetTranslateY = excessH;
                needsTranslationY = true;
            }
        }
        else {
            targetTranslateY = excessH / 2;
            needsTranslationY = true;
        }
        if (Math.abs(translateY - targetTranslateY) < 0.0001) {
            needsTranslationY = false;
        }

        // The axis that needs no move keeps its current value, so panAnimator moves only the
        // other.
        if (needsTranslationX || needsTranslationY) {

            if (!needsTranslationY) {
                targetTranslateY = translateY;
            }
            if (!needsTranslationX) {
                targetTranslateX = translateX;
            }

            isAnimate = true;
            // Removing first keeps two pan chains from running at once; the 150 ms delay holds off
            // the ease-back briefly.
            handler.removeCallbacks(panAnimator);
            handler.postDelayed(panAnimator,150);
        }
    }

    /**
     * Resets the matrix and rebuilds it so the whole bitmap is visible and centred, then makes
     * that scale the new minimum. With no bitmap it stops after the reset, leaving the scale
     * fields as they were.
     */
    public final void fitImageToView(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        imageMatrix.reset();

        if (bitmap == null) return;


        float scale;
        int translateX, translateY;

        // A bitmap that fits on both axes is shown at its own size, so minScale becomes 1.
        if (bitmap.getHeight() <= viewHeight && bitmap.getWidth() <= viewWidth) {
            // Center the original images if they are smaller than the view
            translateX = (viewWidth - bitmap.getWidth()) / 2;
            translateY = (viewHeight - bitmap.getHeight()) / 2;
            scale = 1f; // No scaling needed
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(translateX, translateY);
        } else {
            float widthScale = (float) viewWidth / bitmap.getWidth();
            float heightScale = (float) viewHeight / bitmap.getHeight();

            // The tighter axis decides the scale. Example: a 2000x1000 bitmap in a 1000x800 view
            // gives widthScale 0.5 and heightScale 0.8, so the scale is 0.5, the scaled height is
            // 500 and translateY is 150.
            if (widthScale < heightScale) {
                scale = widthScale;
                int scaledHeight = (int) (bitmap.getHeight() * scale);
                translateY = (viewHeight - scaledHeight) / 2;
                translateX = 0;

                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(translateX, translateY);
            } else {
                if (bitmap.getHeight() > viewHeight) {
                    scale = heightScale;
                    int scaledWidth = (int) (bitmap.getWidth() * scale);
                    translateX = (viewWidth - scaledWidth) / 2;
                    translateY = 0;

                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(translateX, translateY);
                } else {
                    scale = 0;
                    translateX = 0;
                    translateY = 0;
                }
            }
        }

        this.translateX = translateX;
        this.translateY = translateY;
        this.currentScale = scale;
        // Pinch, clamp and double tap all return to this value.
        this.minScale = scale;
        invalidate();
    }


    public final void handleDoubleTap(MotionEvent e) {
        // A tap during an animation or with no bitmap is ignored.
        if (this.isAnimate || bitmap == null) return;

        int scaledH = (int) (bitmap.getHeight() * currentScale);
        int scaledW = (int) (bitmap.getWidth() * currentScale);


        // A tap outside the image is ignored. When the image overflows the view, the vertical span
        // is checked if width is the tighter fit; otherwise the horizontal span is checked, and
        // only if the image is also taller than the view.
        if (scaledH > viewHeight || scaledW > viewWidth) {
            if ((float) viewWidth / scaledW < (float) viewHeight / scaledH) {
                if (e.getY() < translateY) return;
                if (e.getY() > translateY + scaledH) return;

            } else {
                if (scaledH > viewHeight) {
                    if (e.getX() < translateX) return;
                    if (e.getX() > translateX + scaledW) return;
                }
            }
        } else {
            if (e.getX() < translateX) return;
            if (e.getX() > translateX + scaledW) return;
            if (e.getY() < translateY) return;
            if (e.getY() > translateY + scaledH) return;
        }

        scaleStep = 1f;
        isAnimate = true;

        pivotX = e.getX();
        pivotY = e.getY();

        // Zoom in to the maximum scale, or back out to the minimum when already there
        if (Math.abs(currentScale - maxScale) > 0.1) {
            targetScale = maxScale;
        } else {
            // Zooming out starts from the snapshot taken at the last touch down.
            imageMatrix.set(savedMatrix);

            targetScale = minScale;
        }

        // Removing first keeps a second zoom chain from running alongside the first.
        handler.removeCallbacks(zoomAnimator);
        handler.post(zoomAnimator);
    }

    public void setClickCallBack(OnImageClickListener listener) {
    }



    @Override
    public final void onDraw(Canvas canvas) {
        if (bitmap == null || canvas == null) return;
        canvas.drawBitmap(bitmap, imageMatrix, null);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Every size change refits the image, dropping any zoom or pan.
        fitImageToView(w, h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) return true;

        // While an animation runs, events are consumed without changing the matrix.
        if (isAnimate) return true;

        float[] matrixValues = new float[9];

        // Masking drops the pointer index bits, leaving just the action code.
        switch (event.getAction() & 0xFF) {

            case MotionEvent.ACTION_DOWN:
                if (isAnimate) break;

                savedMatrix.set(imageMatrix);
                pn.set(event.getX(), event.getY());
                touchMode = GestureMode.eDrag;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 px apart. Example: fingers
                // at (100,200) and (300,400) give a pivot at (200,300).
                oldDist = getPointerSpacing(event);

                if (oldDist > 10.0f) {
                    savedMatrix.set(imageMatrix);

                    float x = event.getX(0) + event.getX(1);
                    float y = event.getY(0) + event.getY(1);

                    pm.set(x / 2, y / 2);
                    touchMode = GestureMode.eZoom;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Two taps within 500 ms count as a double tap
                tapCount++;

                if (tapCount == 1) {
                    lastTapTime = System.currentTimeMillis();
                } else if (tapCount == 2) {
                    long clickTime = System.currentTimeMillis();

                    // A second tap within 500 ms zooms and skips the clamp below; a slower one
                    // counts as a new first tap.
                    if (clickTime - lastTapTime <= 500) {
                        handleDoubleTap(event);
                        tapCount = 0;
                        break;
                    } else {
                        tapCount = 1;
                        lastTapTime = System.currentTimeMillis();
                        break;
                    }
                }
                // fall through

            case MotionEvent.ACTION_POINTER_UP:
                // Ending any gesture refreshes the cached values and eases the image back inside
                // its bounds.
                touchMode = GestureMode.eNone;

                imageMatrix.getValues(matrixValues);

                translateX = matrixValues[Matrix.MTRANS_X];
                translateY = matrixValues[Matrix.MTRANS_Y];
                currentScale = matrixValues[Matrix.MSCALE_X];

                if (!isAnimate) clampToBounds();

                break;

            case MotionEvent.ACTION_MOVE: {
                if (!isAnimate && touchMode == GestureMode.eDrag) {
                    float pNow_x = event.getX();
                    float pNow_y = event.getY();

                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the start point, not the last move. Example:
                    // down at (100,100), now at (130,90), moves the snapshot by +30, -10.
                    imageMatrix.postTranslate(pNow_x - pn.x, pNow_y - pn.y);

                    imageMatrix.getValues(matrixValues);

                    translateX = matrixValues[Matrix.MTRANS_X];
                    translateY = matrixValues[Matrix.MTRANS_Y];
                    currentScale = matrixValues[Matrix.MSCALE_X];

                    break;
                }

                if (!isAnimate && touchMode == GestureMode.eZoom) {
                    float distNow = getPointerSpacing(event);

                    if (distNow > 10.0f) {
                        imageMatrix.set(savedMatrix);

                        // Pinch ratio against the starting spacing, applied to the snapshot about
                        // the midpoint.
                        float pom = distNow / oldDist;

                        imageMatrix.getValues(matrixValues);

                        currentScale = matrixValues[0];
                        float pom1 = currentScale * pom;

                        // The result is kept between minScale and maxScale. Example: snapshot
                        // scale 1, spacing from 100 to 300 gives 3, so the factor is cut to 2.
                        if (pom1 <= minScale) {
                            float pom2 = minScale / currentScale;
                            imageMatrix.postScale(pom2, pom2, pm.x, pm.y);
                        } else if (pom1 >= maxScale) {

                            float pom2 = maxScale / currentScale;

                            imageMatrix.postScale(pom2, pom2, pm.x, pm.y);
                        } else {
                            imageMatrix.postScale(pom, pom, pm.x, pm.y);
                        }

                        imageMatrix.getValues(matrixValues);
                        translateX = matrixValues[Matrix.MTRANS_X];
                        translateY = matrixValues[Matrix.MTRANS_Y];
                        currentScale = matrixValues[Matrix.MSCALE_X];
                        break;

                    }
                    break;
                }
                break;
            }
        }

        // Any event that reaches here triggers a redraw, even when nothing changed.
        invalidate();
        return true;
    }

    /**
     * The given width and height, not the measured view size, become viewWidth and viewHeight. A
     * null bitmap is logged and leaves the previous bitmap field, and so the painted image, in
     * place.
     */
    public void setImageBitmap(Bitmap b, int maxWidth, int maxHeight) {
        super.setImageBitmap(b);
        if (b != null) {
            this.bitmap = b;
            fitImageToView(maxWidth, maxHeight);
        } else {
            Logger2.debug("ZoomableImageView:bitmap is null");
        }


    }
}
