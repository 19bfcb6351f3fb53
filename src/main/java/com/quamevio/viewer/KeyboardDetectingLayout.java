/*
 * A RelativeLayout that tracks whether the soft keyboard is shown, judged by the IME bottom inset
 * of the first child added, and reports changes to its listener. Checks run on global layout of
 * the root view, after each size change, and 50 ms after an orientation change. Detaching cancels
 * the pending checks. A hidden keyboard is reported by calling setKeyboardBarVisible(false)
 * directly, a shown one by posting a ShowFragmentRunnable. After an orientation change it
 * schedules a layout request 100 ms later and, on Amazon devices with the keyboard up, hides the
 * keypad.
 */
package com.quamevio.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.rallaro.utils.InputHelper;
import com.quamevio.client.GoToUserInterface;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.log.Logger2;
import app.logging.LogHelper;
import dorverex.LayoutRequestRunnable;

public class KeyboardDetectingLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	public static final int DEFAULT_INDEX;

	public KeyboardListener listener = null;
	/**
	 * -1 matches no Configuration orientation value, so the first configuration change always
	 * counts as an orientation change.
	 */
	public int lastOrientation = -1;
	
	public View watchedView = null;
	/**
	 * Last state reported; a check notifies the listener only when a new reading differs from it
	 * or an orientation change is pending.
	 */
	public boolean keyboardVisible = false;
	/**
	 * Set by onConfigurationChanged and cleared by whichever run handles it first:
	 * checkKeyboardVisibility when the watched view is attached, otherwise orientationRunnable.
	 */
	public boolean orientationChanged = false;
	
	public final Handler handler = new Handler();
	
	/**
	 * Lets onAttachedToWindow add the layout listener back only when onDetachedFromWindow removed
	 * it.
	 */
	private boolean layoutListenerDetached = false;
	
	public final Runnable checkKeyboardRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			checkKeyboardVisibility();
		}
	};
	
	public final Runnable orientationRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			checkKeyboardVisibility();
			
			// Needed when checkKeyboardVisibility returned early because the watched view was not
			// attached and so left the flag set.
			if(orientationChanged)
			{
				orientationChanged = false;
				hideKeyboardIfNeeded();
			}
			
		}
	};
	
	static
	{
		DEFAULT_INDEX = 0;
	}
	
	@Override
	public final void addView(View child)
	{
		// Only the first child is watched; later adds skip registration, so the listener is added
		// once.
		if(watchedView == null)
		{
			watchedView = child;
			watchedView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		
		super.addView(child);
	}
	
	@Override
	public final void addView(View child, int width, int height)
	{
		if(watchedView == null)
		{
			watchedView = child;
			watchedView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		
		super.addView(child, width, height);
	}
	
	public KeyboardDetectingLayout(Context context)
	{
		super(context);
	}
	
	public final void checkKeyboardVisibility()
	{
		boolean keyboardVisible;
		if(watchedView != null && watchedView.isAttachedToWindow()) {
			
			View view = watchedView;
			
			try
			{
				if(view != null && view.isAttachedToWindow())
				{
					WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(watchedView);
					// a positive bottom inset of the IME counts as a visible soft keyboard
					keyboardVisible = insets != null && insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0;
				}
				else
				{
					keyboardVisible = false;
				}
			}
			catch(Exception exception)
			{
				LogHelper.logError(getClass().getSimpleName(), "isSoftKeyboardVisible failed : got unexpected exception", exception);
				// On failure the previous state is kept, so no change is reported.
				keyboardVisible = this.keyboardVisible;
			}
			
			if(this.keyboardVisible != keyboardVisible || orientationChanged)
			{
				if(orientationChanged)
				{
					hideKeyboardIfNeeded();
					orientationChanged = false;
				}
				
				this.keyboardVisible = keyboardVisible;
				
				if(listener != null)
				{
					// The listener is always cast to GoToUserInterface, so any other
					// KeyboardListener would throw here.
					if(!keyboardVisible) {
						((GoToUserInterface) listener).setKeyboardBarVisible(keyboardVisible);
					}
					else
					{
						ShowFragmentRunnable runnable2;
						
						runnable2 = new ShowFragmentRunnable(DEFAULT_INDEX, this, keyboardVisible);
						handler.post(runnable2);
					}
				}
			}
			
		}
	}
	
	public final void hideKeyboardIfNeeded()
	{
		boolean keyboardVisible;
		KeyboardListener listener;
		
		listener = this.listener;
		if(listener == null)
		{
			return;
		}
		keyboardVisible = this.keyboardVisible;
		
		// The keypad is hidden only when the keyboard was last seen visible and the manufacturer
		// string contains Amazon.
		if(keyboardVisible && Build.MANUFACTURER.contains("Amazon")) {
			Logger2.info("GoToUserInterface:hiding keyboard to match OS state after orientation change");
			InputHelper.hideKeypad((Activity) ((GoToUserInterface) listener).getContext());
		}
		
		((GoToUserInterface) listener).handler.postDelayed(new LayoutRequestRunnable(((GoToUserInterface) listener), 1), 100L);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// For example, portrait to landscape sets orientationChanged, cancels queued checks and
		// runs orientationRunnable 50 ms later. Repeated changes within 50 ms leave only the last
		// run pending.
		if(lastOrientation != newConfig.orientation)
		{
			lastOrientation = newConfig.orientation;
			orientationChanged = true;
			
			handler.removeCallbacks(checkKeyboardRunnable);
			
			handler.removeCallbacks(orientationRunnable);
			handler.postDelayed(orientationRunnable, 50L);
		}
	}
	
	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		handler.removeCallbacks(checkKeyboardRunnable);
		handler.removeCallbacks(orientationRunnable);
		// The root layout listener is removed here and added again on the next attach.
		if(watchedView != null)
		{
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
			layoutListenerDetached = true;
		}
	}
	
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(layoutListenerDetached)
		{
			layoutListenerDetached = false;
			getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
	
	@Override
	public final void onGlobalLayout()
	{
		checkKeyboardVisibility();
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		handler.removeCallbacks(checkKeyboardRunnable);
		// Removing first keeps at most one size-triggered check queued.
		handler.post(checkKeyboardRunnable);
	}
	
	public void setListener(KeyboardListener nlistener)
	{
		listener = nlistener;
	}
}
