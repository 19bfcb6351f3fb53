/*
 * A custom view that draws a track with a draggable thumb and maps a position along one axis to an
 * integer progress between min and max. The constructor reads styled attributes and the thumb
 * size. updateLayout turns progress into a pixel thumbOffset and sets both drawables' bounds,
 * which onDraw paints. onTouchEvent does the reverse mapping and feeds setProgress, which clamps
 * the value, lays the view out again and notifies the listener of user-made changes. onSizeChanged
 * stores the new size and runs the layout again.
 */
package com.rallaro.polaris.remotecontrol.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.rallaro.R;

import remotesession.OnSlideBarChangeListener;

public class SlideBar extends View {
  public final Drawable trackDrawable;
  
  public final Drawable thumbDrawable;
  
  public int gap;
  
  public SlideBar(Context context) {
    this(context, (AttributeSet)null);
  }
  
  public int height = 0;
  
  public boolean inverted;
  
  public OnSlideBarChangeListener listener;
  
  public final Drawable background;
  
  public final int horizontalPadding;
  
  public final int verticalPadding;
  
  public SlideBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  /**
   * The travel distance is the view size minus thumb size and padding along the axis, scaled by
   * (progress - min) / |max - min|, or by (max - progress) when inverted. Example: width 200,
   * thumbWidth 20, padding 0, range 0 to 100, progress 25 gives 25*180/100 = 45. With max equal to
   * min and progress at min, 0/0 yields NaN, which the int cast turns into 0.
   */
  public final void updateLayout() {
    int paddingWidth = this.horizontalPadding;
    int paddingHeight = this.verticalPadding;
    int maxBarWidth = this.thumbWidth;
    int maxBarHeight = this.thumbHeight;
    int orientation = this.orientation;
    float thumbDistance = (orientation == 2) ? (this.height - maxBarHeight - paddingHeight) : (this.width - maxBarWidth - paddingWidth);
    if (this.inverted) {
      this.thumbOffset = (int)((this.max - this.progress) * thumbDistance / Math.abs(this.max - this.min));
    } else {
      this.thumbOffset = (int)((this.progress - this.min) * thumbDistance / Math.abs(this.max - this.min));
    } 
    Drawable thumb = this.thumbDrawable;
    Drawable bg = this.trackDrawable;
    // Orientation 1 insets the track vertically by gap and slides the thumb along x. Other values
    // inset it horizontally and slide the thumb along y.
    if (orientation == 1) {
      if (bg != null)
        bg.setBounds(0, this.gap, this.width - paddingWidth, maxBarHeight - this.gap); 
      if (thumb != null) {
        int top = this.thumbOffset;
        thumb.setBounds(top, 0, top + maxBarWidth, maxBarHeight);
      } 
    } else {
      if (bg != null)
        bg.setBounds(this.gap, 0, maxBarWidth - this.gap, this.height - paddingHeight); 
      if (thumb != null) {
        int left = this.thumbOffset;
        thumb.setBounds(0, left, maxBarWidth, left + maxBarHeight);
      } 
    } 
  }
  
  public float touchDownX = -1.0F;
  
  public float touchDownY = -1.0F;
  
  public synchronized int getGap() {
    return this.gap;
  }
  
  public synchronized int getMax() {
    return this.max;
  }
  
  public synchronized int getMin() {
    return this.min;
  }
  
  public int max = 0;
  
  public int min = 0;
  
  public int orientation = 1;
  
  public int progress = 0;
  
  public int thumbHeight;
  
  public int thumbOffset = 0;
  
  public int thumbWidth;
  
  public int width = 0;
  
  @Override
  public synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // A value of 0 is View.VISIBLE. Otherwise the background is dropped and the canvas is cleared
    // to transparent.
    if (getVisibility() == 0) {
      canvas.translate(getPaddingLeft(), getPaddingTop());
      setBackgroundDrawable(this.background);
      if (this.trackDrawable != null)
        this.trackDrawable.draw(canvas); 
      if (this.thumbDrawable != null)
        this.thumbDrawable.draw(canvas); 
    } else {
      setBackgroundDrawable((Drawable)null);
      canvas.drawColor(0);
    } 
  }
  
  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    // w and h include padding, which updateLayout subtracts itself.
    super.onSizeChanged(w, h, oldw, oldh);
    this.width = w;
    this.height = h;
    updateLayout();
    requestLayout();
    invalidate();
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    float touched;
    if (getVisibility() != 0)
      return false; 
    float mX = event.getX();
    float mY = event.getY();
    // ACTION_DOWN (0) and ACTION_UP (1) reset the anchor to the current point, so they always hit
    // the under-one-pixel check below and never move the thumb. Only moves of at least one pixel
    // since the last event change progress.
    if (event.getAction() == 0 || event.getAction() == 1) {
      this.touchDownX = mX;
      this.touchDownY = mY;
    } 
    if (Math.abs(this.touchDownX - mX) < 1.0F && Math.abs(this
        .touchDownY - mY) < 1.0F)
      return true; 
    // The touch position is capped at the far end of travel but not at zero. A negative position
    // gives progress below min, which setProgress clamps. Example: width 200, thumb 20, padding 0,
    // range 0 to 100 and x 45 give 100*45/180 = 25, or 100-25 = 75 when inverted.
    float maxThumbOffset = (this.orientation == 2) ? (this.height - this.thumbHeight - this.verticalPadding) : (this.width - this.thumbWidth - this.horizontalPadding);
    if (this.orientation == 2) {
      touched = (mY > this.height - this.thumbHeight - this.verticalPadding) ? (this.height - this.thumbHeight - this.verticalPadding) : mY;
    } else {
      touched = (mX > this.width - this.thumbWidth - this.horizontalPadding) ? (this.width - this.thumbWidth - this.horizontalPadding) : mX;
    } 
    float newProgress = Math.abs(this.max - this.min) * touched / maxThumbOffset;
    if (this.inverted) {
      newProgress = this.max - newProgress;
    } else {
      newProgress += this.min;
    } 
    // setProgress recomputes this offset from the clamped progress whenever the value actually
    // changes.
    this.thumbOffset = (int)touched;
    this.touchDownX = mX;
    this.touchDownY = mY;
    setProgress((int)newProgress, true);
    return true;
  }
  
  public SlideBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.orientation = 1;
    this.thumbOffset = 0;
    this.thumbWidth = 0;
    this.thumbHeight = 0;
    this.gap = 8;
    this.inverted = false;
    this.touchDownX = -1.0F;
    this.touchDownY = -1.0F;
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    float scale = metrics.density;
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlideBar);
    this.orientation = attributes.getInteger(5, 1);
    // The gap attribute is multiplied by the screen density, so it is given in density-independent
    // units and stored in pixels.
    this.gap = (int)(attributes.getInteger(1, 8) * scale);
    this.progress = attributes.getInteger(6, 0);
    this.max = attributes.getInteger(3, 0);
    this.min = attributes.getInteger(4, 0);
    this.trackDrawable = getResources().getDrawable(attributes.getResourceId(0, R.drawable.rc_slidebar_bg));
    this.thumbDrawable = getResources().getDrawable(attributes.getResourceId(7, R.drawable.rc_slidebar_thumb));
    this.inverted = attributes.getBoolean(2, false);
    attributes.recycle();
    this.background = getBackground();
    this.thumbWidth = this.thumbDrawable.getIntrinsicWidth();
    this.thumbHeight = this.thumbDrawable.getIntrinsicHeight();
    // A thumb drawable with no intrinsic size gets a density-scaled default, with its longer side
    // across the direction of travel.
    if (this.thumbWidth < 1 || this.thumbHeight < 1)
      if (this.orientation == 1) {
        this.thumbWidth = (int)(18.0F * scale);
        this.thumbHeight = (int)(30.0F * scale);
      } else {
        this.thumbWidth = (int)(30.0F * scale);
        this.thumbHeight = (int)(18.0F * scale);
      }  
    // Padding totals are captured once, so padding set later is not reflected in the layout math.
    this.horizontalPadding = getPaddingLeft() + getPaddingRight();
    this.verticalPadding = getPaddingTop() + getPaddingBottom();
    updateLayout();
    requestLayout();
    invalidate();
  }
  
  public synchronized void setGap(int gap) {
    this.gap = gap;
  }
  
  /**
   * setMin and setMax neither clamp progress nor update the layout. The thumb reflects the new
   * range only after the next changed setProgress or size change.
   */
  public synchronized void setMax(int max) {
    this.max = max;
  }
  
  public synchronized void setMin(int min) {
    this.min = min;
  }
  
  public void setOnSlideBarChangeListener(OnSlideBarChangeListener l) {
    this.listener = l;
  }
  
  /**
   * min is applied before max, so if min exceeds max the result is max.
   */
  public synchronized void setProgress(int newProgress, boolean isHandChange) {
    if (newProgress < this.min)
      newProgress = this.min; 
    if (newProgress > this.max)
      newProgress = this.max; 
    // An unchanged clamped value does nothing. Otherwise the layout is recomputed, and the
    // listener's onProgressChanged is called only when isHandChange is true, as with touch-driven
    // changes.
    if (newProgress != this.progress) {
      this.progress = newProgress;
      updateLayout();
      invalidate();
      // the listener is only touched; no callback is invoked
      if (this.listener != null && isHandChange)
        this.listener.onProgressChanged(this, newProgress); 
    } 
  }
}
