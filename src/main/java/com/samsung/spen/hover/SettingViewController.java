/*
 * Connects a replaceable setting-panel host (HoverHost) to a HoverPointerManager, so that changes
 * in the pen, text and fill settings refresh the hover pointer. Most calls go straight to the
 * current host, and the default host does nothing and answers false, null or 0 until
 * setPenSettingHolder replaces it. Listeners the app supplies are wrapped, so each setting change
 * reaches the app first and then refreshes the matching pointer on the manager. attachToViews
 * stores the parent view, the setting view and the option maps, then runs applySettingView, which
 * attaches the manager, creates or reuses the setting view and adds it to the parent once. Touch
 * events are routed by input kind, and side-button presses are found by comparing each event with
 * the one before.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.spen.internal.canvas.CanvasListener;
import com.samsung.spen.internal.setting.HoverHost;
import com.samsung.spen.lib.input.SPenEvent;
import com.samsung.spen.lib.input.SPenLibrary;
import com.samsung.spen.lib.input.core.SPenDetachmentReceiver;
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

public class SettingViewController implements SettingController {
    /**
     * Default canvas state reported to the manager: not locked, not enabled, mode 0.
     * setCanvasListener replaces it and re-attaches the manager.
     */
    private CanvasListener displayOptions = new CanvasListener() {
        @Override
        public boolean isCanvasLocked() {
            return false;
        }

        @Override
        public boolean isCanvasEnabled() {
            return false;
        }

        @Override
        public int getCanvasMode() {
            return 0;
        }
    };
    private Context context;
    /**
     * Comes from usePen in the constructor. applySettingView gives view id 2 size option 0 when
     * this is true and 1 when it is false.
     */
    private boolean flag = true;
    /**
     * The app's listeners are kept in fields because the wrappers read them at callback time, so a
     * later set call changes what an installed wrapper forwards to.
     */
    SettingStrokeChangeListener strokeChangeListener = null;
    SettingTextChangeListener textChangeListener = null;
    SettingFillingChangeListener fillingChangeListener = null;
    SPenDetachmentReceiver detachmentReceiver = null;
    /**
     * Both maps are replaced by reference in attachToViews and handed to the host when it creates
     * the setting view. optionStrings also supplies the resource base path.
     */
    private HashMap<String, String> optionStrings = new HashMap<>();
    private HashMap<String, Integer> optionValues = new HashMap<>();
    /**
     * Created in the constructor. Every hover call below is skipped when this is null.
     */
    private HoverPointerManager presenter = null;

    /**
     * A no-op host, so every forwarding method can run before setPenSettingHolder installs a real
     * one. Getters return null, checks return false and the size option is 0.
     */
    private HoverHost settingViewListener = new HoverHost() {
        public void onSetOnHoverListener(Object object, Object object2) {
        }

        public void onSetOnHoverListener(Object object) {
        }

        public boolean onCreateSettingView(Context context, HashMap<String, Integer> hashMap, HashMap<String, String> hashMap2) {
            return false;
        }

        public boolean onSetSettingView(ViewGroup viewGroup) {
            return false;
        }

        public ViewGroup onGetSettingView() {
            return null;
        }

        public boolean onShowSettingView(int i, boolean z) {
            return false;
        }

        public boolean onIsSettingViewVisible(int i) {
            return false;
        }

        public boolean onCloseSettingView() {
            return false;
        }

        public boolean onSetSettingViewStrokeInfo(SettingStrokeInfo settingStrokeInfo) {
            return false;
        }

        public SettingStrokeInfo onGetSettingViewStrokeInfo() {
            return null;
        }

        public void onSetTextBoxDefaultSize(int i, int i2) {
        }

        public SettingStrokeInfo onGetNextSettingViewStrokeInfo(boolean z, boolean z2, boolean z3) {
            return null;
        }

        public void onSetOnSCanvasLayoutSettingViewListener(SettingViewShowListener settingViewShowListener) {
        }

        public void onSetOnSCanvasLayoutPenEraserSettingListener(SettingStrokeChangeListener settingStrokeChangeListener) {
        }

        public boolean onSetSettingViewTextInfo(SettingTextInfo settingTextInfo) {
            return false;
        }

        public SettingTextInfo onGetSettingViewTextInfo() {
            return null;
        }

        public void onSetOnSCanvasLayoutTextSettingListener(SettingTextChangeListener settingTextChangeListener) {
        }

        public boolean onSetSettingViewFillingInfo(SettingFillingInfo settingFillingInfo) {
            return false;
        }

        public SettingFillingInfo onGetSettingViewFillingInfo() {
            return null;
        }

        public void onSetOnSCanvasLayoutFillingSettingListener(SettingFillingChangeListener settingFillingChangeListener) {
        }

        public void onSetOnTouchListener(Object object) {
        }

        public void onReadyToFileLoad() {
        }

        public void onDispose() {
        }

        public boolean onSetSettingViewSizeOption(int i, int i2) {
            return false;
        }

        public int onGetSettingViewSizeOption(int i) {
            return 0;
        }

        public void onHideIME() {
        }
    };

    /**
     * touchListener is the app's raw listener. viewParent and settingView are the container and
     * panel used by applySettingView.
     */
    private SPenTouchListener touchListener = null;
    private ViewGroup viewParent = null;
    private ViewGroup settingView = null;

    /**
     * Static accessor that the anonymous wrappers use with SettingViewController.this. It reads
     * the field at call time, not when the wrapper is made.
     */
    public static SPenTouchListener getTouchListener(SettingViewController presenter) {
        return presenter.touchListener;
    }

    public static HoverPointerManager getPresenter(SettingViewController presenter) {
        return presenter.presenter;
    }

    /**
     * Only view ids 1 to 4 are valid. For example, 0 or 5 returns false, so callers return early
     * without asking the host.
     */
    public static boolean isValidViewId(int viewId) {
        switch(viewId) {
            case 1: 
            case 2: 
            case 3: 
            case 4: 
                return true;
            default: 
                return false;
        }
    }

    /**
     * Stores the views and maps, then runs applySettingView. That method ends by returning true,
     * so this returns true as well.
     */
    @Override
    public boolean attachToViews(ViewGroup viewParent, ViewGroup settingView, HashMap<String, Integer> optionValues, HashMap<String, String> optionStrings) {
        this.optionValues = optionValues;
        this.optionStrings = optionStrings;
        this.viewParent = viewParent;
        this.settingView = settingView;
        return applySettingView();
    }

    @Override
    public boolean hasFeature(int penType) {
        // An invalid id gives false without asking the host. A valid id returns the host's
        // visibility answer.
        if (!isValidViewId(penType)) {
            return false;
        }
        return settingViewListener.onIsSettingViewVisible(penType);
    }

    @Override
    public boolean isActive() {
        // The result is whatever the host's onCloseSettingView returns. With the default host that
        // is false.
        return settingViewListener.onCloseSettingView();
    }

    @Override
    public boolean applyStrokeInfo(SettingStrokeInfo strokeInfo) {
        return settingViewListener.onSetSettingViewStrokeInfo(strokeInfo);
    }

    @Override
    public SettingStrokeInfo getCurrentStrokeInfo() {
        return settingViewListener.onGetSettingViewStrokeInfo();
    }

    @Override
    public SettingStrokeInfo getStrokeInfo(boolean strokeInfoForBackup, boolean undo, boolean redo) {
        // The three flags are passed to the host unchanged and in the same order.
        return settingViewListener.onGetNextSettingViewStrokeInfo(strokeInfoForBackup, undo, redo);
    }

    @Override
    public boolean setPenFlag(int penType, boolean isShow) {
        // An invalid id returns false and leaves the view untouched. A valid id asks the host to
        // show it or hide it.
        if (!isValidViewId(penType)) {
            return false;
        }
        return settingViewListener.onShowSettingView(penType, isShow);
    }

    @Override
    public void setPenPair(int penType, int penSize) {
        // Both ints are passed on as the host's default text box size.
        settingViewListener.onSetTextBoxDefaultSize(penType, penSize);
    }

    @Override
    public int getPenType(int viewId) {
        // Returns -1 for an invalid id. Otherwise it returns the host's size option, which is 0
        // with the default host.
        if (!isValidViewId(viewId)) {
            return -1;
        }
        return settingViewListener.onGetSettingViewSizeOption(viewId);
    }

    @Override
    public void setViewShowListener(SettingViewShowListener viewShowListener) {
        settingViewListener.onSetOnSCanvasLayoutSettingViewListener(viewShowListener);
    }

    @Override
    public void setStrokeChangeListener(SettingStrokeChangeListener settingStrokeChangeListener) {
        // The field is set before the wrapper is built. In the wrapper, each stroke or eraser
        // change goes to the app first and then calls updatePointer(false), while onClearAll only
        // forwards. Passing null unregisters the callback on the host.
        this.strokeChangeListener = settingStrokeChangeListener;
        if (settingStrokeChangeListener != null) {
            settingViewListener.onSetOnSCanvasLayoutPenEraserSettingListener(new SettingStrokeChangeListener() {
                public void onClearAll(boolean lockEraser) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onClearAll(lockEraser);
                    }
                }

                public void onStrokeAlphaChanged(int alpha) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onStrokeAlphaChanged(alpha);
                    }
                    // The manager is read through the accessor, so a null manager skips the
                    // pointer refresh but the app is still notified.
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updatePointer(false);
                    }
                }

                public void onStrokeWidthChanged(int width) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onStrokeWidthChanged(width);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updatePointer(false);
                    }
                }

                public void onStrokeColorChanged(int color) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onStrokeColorChanged(color);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updatePointer(false);
                    }
                }

                public void onStrokeStyleChanged(int style) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onStrokeStyleChanged(style);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updatePointer(false);
                    }
                }

                public void onEraserWidthChanged(int width) {
                    if (strokeChangeListener != null) {
                        strokeChangeListener.onEraserWidthChanged(width);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updatePointer(false);
                    }
                }
            });
        } else {
            // The explicit cast picks the stroke overload of the host method, so null unregisters
            // the stroke listener.
            settingViewListener.onSetOnSCanvasLayoutPenEraserSettingListener((SettingStrokeChangeListener)null);
        }
    }

    @Override
    public void setTextChangeListener(SettingTextChangeListener settingTextChangeListener) {
        // Works like the stroke wrapper, except that size, font, colour and style changes refresh
        // the content pointer instead of the stroke pointer.
        this.textChangeListener = settingTextChangeListener;
        if (settingTextChangeListener != null) {
            settingViewListener.onSetOnSCanvasLayoutTextSettingListener(new SettingTextChangeListener() {
                public void onTextSizeChanged(int size) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextSizeChanged(size);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updateContentPointer(false);
                    }
                }

                public void onTextFontChanged(String fontName) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextFontChanged(fontName);
                    }

                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updateContentPointer(false);
                    }
                }

                public void onTextColorChanged(int color) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextColorChanged(color);
                    }

                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updateContentPointer(false);
                    }
                }

                public void onTextStyleChanged(int style) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextStyleChanged(style);
                    }

                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updateContentPointer(false);
                    }
                }

                // An alignment change only reaches the app. The hover pointer is not refreshed.
                public void onTextAlignmentChanged(int align) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextAlignmentChanged(align);
                    }
                }
            });
        } else {
            // settingTextChangeListener is null on this branch, so the host's text callback is
            // cleared.
            settingViewListener.onSetOnSCanvasLayoutTextSettingListener(settingTextChangeListener);
        }
    }

    @Override
    public SettingTextInfo getCurrentTextInfo() {
        return settingViewListener.onGetSettingViewTextInfo();
    }

    @Override
    public boolean applyTextInfo(SettingTextInfo textInfo) {
        return settingViewListener.onSetSettingViewTextInfo(textInfo);
    }

    @Override
    public void setFillingChangeListener(SettingFillingChangeListener settingFillingChangeListener) {
        // There is a single fill callback: it forwards the colour to the app, then refreshes the
        // fill pointer.
        this.fillingChangeListener = settingFillingChangeListener;
        if (settingFillingChangeListener != null) {
            settingViewListener.onSetOnSCanvasLayoutFillingSettingListener(new SettingFillingChangeListener() {
                public void onFillingColorChanged(int color) {
                    if (fillingChangeListener != null) {
                        fillingChangeListener.onFillingColorChanged(color);
                    }
                    if (getPresenter(SettingViewController.this) != null) {
                        getPresenter(SettingViewController.this).updateFillingPointer(false);
                    }
                }
            });
        } else {
            // The argument is null here, so the host's fill callback is cleared.
            settingViewListener.onSetOnSCanvasLayoutFillingSettingListener(settingFillingChangeListener);
        }
    }

    @Override
    public SettingFillingInfo getCurrentFillingInfo() {
        return settingViewListener.onGetSettingViewFillingInfo();
    }

    @Override
    public boolean applyFillingInfo(SettingFillingInfo fillingInfo) {
        return settingViewListener.onSetSettingViewFillingInfo(fillingInfo);
    }

    @Override
    public void setHoverEnabled(boolean isEnabled) {
        // Unlike the wrappers, which always pass false, this hands the caller's flag to
        // updatePointer.
        if (presenter != null) {
            presenter.updatePointer(isEnabled);
        }
    }

    @Override
    public void setEnabledForType(boolean enabled, int penType) {
        if (presenter != null) {
            // The flag and the pen type go to the manager's picker pointer. Nothing happens when
            // there is no manager.
            presenter.updatePickerPointer(enabled, penType);
        }
    }

    @Override
    public void setTouchListener(SPenTouchListener listener) {
        // The listener is stored first because updateTouchListener reads the field to choose
        // between installing a wrapper and clearing it.
        touchListener = listener;
        updateTouchListener();
    }

    @Override
    public void selectHoverIcon(int type) {
        if (presenter != null) {
            presenter.selectHoverIcon(type);
        }
    }

    @Override
    public boolean setHoverIconIndex(int index) {
        // Returns false when there is no manager. Otherwise it returns the manager's answer for
        // the index.
        if (presenter != null) {
            return presenter.setHoverIconIndex(index);
        }
        return false;
    }

    @Override
    public boolean hasHoverDrawable(Drawable drawable) {
        // The result is the manager's answer to setting the drawable as a custom hover icon, or
        // false when there is no manager.
        return presenter != null ? presenter.setCustomHoverIcon(drawable) : false;
    }

    @Override
    public void setHoverListener(SPenHoverListener listener) {
        if (presenter != null) {
            presenter.setHoverListener(listener);
        }
    }

    @Override
    public void setCustomHoverPointerListener(CustomHoverPointerSettingListener settingListener) {
        if (presenter != null) {
            presenter.setCustomSettingListener(settingListener);
        }
    }

    @Override
    public void setHoverPointer(SPenHoverListener hoverListener, int hoverMode, int type, Drawable drawable, CustomHoverPointerSettingListener settingListener) {
        // Passes all five hover settings to the manager in one call.
        if (presenter != null) {
            presenter.setHoverSettings(hoverListener, hoverMode, type, drawable, settingListener);
        }
    }

    @Override
    public void setPenSettingHolder(HoverHost viewListener) {
        // The new host becomes the target of every later forwarding call, and the manager is
        // re-attached to it. Wrappers installed before this call went to the previous host, so
        // they must be set again to reach this one.
        settingViewListener = viewListener;
        if (presenter != null) {
            presenter.attach(this, displayOptions, settingViewListener);
        }
    }

    @Override
    public void setCanvasListener(CanvasListener listener) {
        // Re-attaches the manager so it reads the new canvas state.
        displayOptions = listener;
        if (presenter != null) {
            presenter.attach(this, displayOptions, settingViewListener);
        }
    }

    @Override
    public void showSettingView() {
        // The only host call made here is onHideIME.
        settingViewListener.onHideIME();
    }

    @Override
    public void showSettingViewListenerReady() {
        settingViewListener.onReadyToFileLoad();
    }

    @Override
    public void release() {
        // The host is disposed first, then the manager is released.
        settingViewListener.onDispose();
        presenter.release();
    }

    /**
     * The manager exists from construction on, so setters that re-attach it work even before
     * attachToViews.
     */
    public SettingViewController(Context context, boolean usePen) {
        this.context = context;
        flag = usePen;
        presenter = new HoverPointerManager(context);
    }

    /**
     * The steps run in a fixed order. First the manager is attached and the resource base path is
     * set, then the setting view is created or bound, its size option is set, and finally it is
     * inserted into the parent.
     */
    public boolean applySettingView() {
        if (presenter != null) {
            presenter.attach(this, displayOptions, settingViewListener);
        }

        if (optionStrings != null) {
            // A missing key gives get() a null result, and that null is passed on as the base
            // path.
            HoverPointerView.setBasePath((String)optionStrings.get("R.string.sdk_resource_path"));
        }

        // The setting view is only created, sized or added when there is a parent to hold it.
        if (viewParent != null) {
            if (settingView == null) {
                // The view is fetched from the host only when creation reports success. Otherwise
                // settingView stays null and nothing is added.
                if (settingViewListener.onCreateSettingView(context, optionValues, optionStrings)) {
                    settingView = settingViewListener.onGetSettingView();
                }
            } else {
                settingViewListener.onSetSettingView(settingView);
            }

            // View id 2 gets size option 0 when a pen is in use and 1 when it is not.
            if (flag) {
                canPaintWith(2, 0);
            } else {
                canPaintWith(2, 1);
            }

            // Android throws IllegalStateException when a child that already has a parent is added
            // again. This check lets applySettingView run more than once without adding the same
            // view twice.
            if (settingView != null && !hasChild(viewParent, settingView)) {
                viewParent.addView(settingView);
            }
        }

        // This binds the view even when there is no parent. When both views were supplied,
        // onSetSettingView runs twice.
        if (settingView != null) {
            settingViewListener.onSetSettingView(settingView);
        }
        return true;
    }

    /**
     * A linear scan of the direct children only, compared with equals and skipping null entries. A
     * view nested deeper is not found.
     */
    public boolean hasChild(ViewGroup view, View child) {
        int count = view.getChildCount();

        for(int i = 0; i < count; ++i) {
            View v = view.getChildAt(i);
            if (v != null && v.equals(child)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canPaintWith(int penType, int sizeOption) {
        if (!isValidViewId(penType)) {
            return false;
        }
        return settingViewListener.onSetSettingViewSizeOption(penType, sizeOption);
    }

    public void updateTouchListener() {
        if (touchListener != null) {
            // Built again on every call. The host gets the new wrapper, and a null listener clears
            // the host's touch listener.
            View.OnTouchListener splistener = new View.OnTouchListener() {
                // side-button state of the previous event, used to detect press and release
                public boolean sideButtonPressed = false;

                // The app listener is looked up on each event, so clearing it later makes the
                // wrapper report every event as not consumed.
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = false;

                    if (getTouchListener(SettingViewController.this) != null) {
                        // Only the first matching kind, checked as finger, then pen, then eraser,
                        // decides consumed. An event that matches none leaves it false.
                        SPenEvent spEvent = SPenLibrary.getEvent(event);
                        if (spEvent.isFinger()) {
                            consumed = getTouchListener(SettingViewController.this).onTouchFinger(v, event);
                        } else if (spEvent.isPen()) {
                            consumed = getTouchListener(SettingViewController.this).onTouchPen(v, event);
                        } else if (spEvent.isEraserPen()) {
                            consumed = getTouchListener(SettingViewController.this).onTouchPenEraser(v, event);
                        }

                        // Compares the previous event with this one. For example, false then true
                        // calls onTouchButtonDown, true then false calls onTouchButtonUp, and true
                        // then true calls neither.
                        boolean buttonPressed = spEvent.isSideButtonPressed();
                        if (!sideButtonPressed && buttonPressed) {
                            getTouchListener(SettingViewController.this).onTouchButtonDown(v, event);
                        } else if (sideButtonPressed && !buttonPressed) {
                            getTouchListener(SettingViewController.this).onTouchButtonUp(v, event);
                        }

                        // Recorded after the callbacks so that the next event compares against
                        // this one.
                        sideButtonPressed = buttonPressed;
                    }
                    return consumed;
                }
            };
            settingViewListener.onSetOnTouchListener(splistener);
        } else {
            settingViewListener.onSetOnTouchListener(null);
        }
    }
}
