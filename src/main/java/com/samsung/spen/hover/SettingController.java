/*
 * Declares the contract for a pen-settings controller: registering listeners for hover, touch,
 * stroke, filling, text, canvas and settings-view events, choosing and enabling pen types, reading
 * and applying stroke, filling and text settings, binding to view groups, and showing or hiding
 * the settings view. No shared state or call order is defined here; implementations decide both,
 * including when release is called.
 */
package com.samsung.spen.hover;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.samsung.spen.internal.canvas.CanvasListener;
import com.samsung.spen.internal.core.HoverHost;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.samsung.spensdk.applistener.SettingFillingChangeListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.samsung.spensdk.applistener.SettingTextChangeListener;
import com.samsung.spensdk.applistener.SettingViewShowListener;

import java.util.HashMap;

public interface SettingController
{

	public abstract void setHoverListener (SPenHoverListener listener);

	public abstract void setCustomHoverPointerListener (CustomHoverPointerSettingListener listener);

	public abstract void setStrokeChangeListener (SettingStrokeChangeListener listener);

	public abstract void setPenPair (int penType, int eraserType);

	/**
	 * Sets a hover pointer from a listener, size, color, drawable and custom-pointer listener in
	 * one call, alongside the separate setHoverListener and setCustomHoverPointerListener setters.
	 */
	public abstract void setHoverPointer (SPenHoverListener hoverChangedListener, int hoverSize,
			int hoverColor, Drawable draw, CustomHoverPointerSettingListener customHoverPointerListener);

	public abstract void setHoverEnabled (boolean isEnabled);

	public abstract void setFillingChangeListener (SettingFillingChangeListener listener);

	public abstract void setEnabledForType (boolean isEnabled, int type);

	public abstract void setCanvasListener (CanvasListener listener);

	public abstract void setTouchListener (SPenTouchListener listener);

	public abstract void setPenSettingHolder (HoverHost holder);

	public abstract void setTextChangeListener (SettingTextChangeListener listener);

	public abstract void setViewShowListener (SettingViewShowListener listener);

	public abstract void selectPenType (int type);

	/**
	 * Unlike most setters here, reports an outcome as a boolean.
	 */
	public abstract boolean setPenFlag (int type, boolean isEnabled);

	public abstract boolean isActive ();

	public abstract boolean hasFeature (int feature);

	public abstract boolean canPaintWith (int toolType, int feature);

	public abstract SettingStrokeInfo getCurrentStrokeInfo ();

	public abstract SettingFillingInfo getCurrentFillingInfo ();

	public abstract SettingTextInfo getCurrentTextInfo ();

	/**
	 * Three boolean flags select which stroke settings are returned; what each combination means
	 * is left to implementations.
	 */
	public abstract SettingStrokeInfo getStrokeInfo (boolean isSelected, boolean includeHistory,
			boolean isCurrent);

	public abstract int getPenType (int toolType);

	/**
	 * Each apply method receives a modified settings object of its own kind and returns a boolean
	 * outcome.
	 */
	public abstract boolean applyStrokeInfo (SettingStrokeInfo modifiedInfo);

	public abstract boolean applyFillingInfo (SettingFillingInfo modifiedInfo);

	public abstract boolean applyTextInfo (SettingTextInfo modifiedInfo);

	public abstract boolean hasHoverDrawable (Drawable drawable);

	public abstract boolean isPenTypeEnabled (int penType);

	/**
	 * Takes one view group to enable in and one to disable in, plus tag maps with Integer and
	 * String values respectively, and returns a boolean outcome.
	 */
	public abstract boolean attachToViews (ViewGroup enableOnlyInView, ViewGroup disableInView,
			HashMap < String, Integer > viewTagsForEnable, HashMap < String, String > viewTagsForDisable);

	public abstract void showSettingView ();

	public abstract void hideSettingView ();

	public abstract void release ();

}
