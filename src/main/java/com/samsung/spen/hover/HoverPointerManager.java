/*
 * Drives the S Pen hover pointer: installs hover listeners on a host view, turns the hover mode
 * and current tool settings into a pointer drawable or stock icon id, and pushes it to
 * HoverIconHandler on hover enter, removing it on hover exit. attach() must run first, because
 * without the tool manager updatePointer does nothing and without the host no listener is
 * installed. The setters record state in shared fields and call updateHoverListener, while the
 * update*Pointer methods fill currentDrawable or defaultIconId, which applyPointer reads later.
 * Device calls are guarded by the library's support checks, and failures are logged and turned
 * into -1 or false.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.engine.canvas.CanvasListener;
import com.samsung.spen.engine.listener.HoverHost;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spen.lib.input.core.HoverIconHandler;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.lang.reflect.InvocationTargetException;

/**
 * Mode 0 with no app listener, no custom setting listener and no custom icon leaves the host
 * without a hover listener; any other combination installs one.
 */
public class HoverPointerManager {
    private static final String TAG = "HoverPointerManager";
    /**
     * Used for every hover icon support check and to build the icon provider.
     */
    private Context context;
    /**
     * When set, each update*Pointer method passes its built drawable through this listener and
     * stores whatever it returns.
     */
    private CustomHoverPointerSettingListener customSettingListener;
    /**
     * Receives the hover listeners; null until attach(), and while null no listener is installed
     * or cleared.
     */
    private HoverHost hoverHost;
    /**
     * App listener that decides whether the main listener consumes hover events and receives
     * button down and up callbacks.
     */
    private SPenHoverListener hoverListener;

    /**
     * Source of the current stroke, text and filling settings; null until attach(), and those
     * pointer updates are skipped while it is null.
     */
    private SettingController settingInfo;
    // 1: fixed icon, 2/3: pointer follows the current tool settings (3 = selected look)
    private int hoverMode;
    /**
     * Builds every pointer drawable; assigned only in the constructor.
     */
    private HoverPointerView iconProvider;
    /**
     * Tells updatePointer whether the system pointer or picker mode is active and which tool type
     * is selected.
     */
    private CanvasListener penToolManager;
    /**
     * Id returned when a custom drawable was registered; resetPointer removes this id on hover
     * exit.
     */
    private int currentIconId;
    /**
     * Stock icon used in modes 2 and 3 when currentDrawable is null; only clearPointer sets it, to
     * 5.
     */
    private int defaultIconId;
    /**
     * Stock icon for mode 1, from 1 to 9 when set through setHoverIconIndex; -1 means none.
     */
    private int selectedIconId;
    /**
     * Pointer drawable computed by the update*Pointer methods for modes 2 and 3.
     */
    private Drawable currentDrawable;
    /**
     * Fixed icon for mode 1; when non-null it wins over selectedIconId.
     */
    private Drawable customDrawable;

    /**
     * Starts in mode 0 with both icon ids at -1 and no drawables, so nothing is shown until a mode
     * and an icon are set.
     */
    public HoverPointerManager(Context context) {
        this.settingInfo = null;
        this.penToolManager = null;
        this.hoverHost = null;
        this.hoverListener = null;
        this.customSettingListener = null;
        this.iconProvider = null;
        this.currentIconId = -1;
        this.selectedIconId = -1;
        this.defaultIconId = -1;
        this.customDrawable = null;
        this.currentDrawable = null;
        this.hoverMode = 0;
        this.context = context;
        this.iconProvider = new HoverPointerView(this.context);
    }

    /**
     * Lets the icon provider release the drawables it has built; the pointer currently shown is
     * not reapplied here.
     */
    public void refresh() {
        if (this.iconProvider != null) {
            this.iconProvider.disposeDrawn();
        }
    }

    /**
     * Must be called before pointers or listeners take effect: updatePointer needs penToolManager,
     * the stroke, text and filling updates need settingInfo, and listeners are installed only
     * through hoverHost. This call does not install a listener by itself.
     */
    public void attach(SettingController settingInfo, CanvasListener penToolManager, HoverHost hoverHost) {
        this.settingInfo = settingInfo;
        this.penToolManager = penToolManager;
        this.hoverHost = hoverHost;
    }

    /**
     * Sets every hover field at once without the support checks the single setters make, though
     * updateHoverListener still does nothing when hover listeners are unsupported. The pointer
     * drawable is not recomputed here, so updatePointer must follow for modes 2 and 3.
     */
    public void setHoverSettings(SPenHoverListener hoverListener, int hoverMode, int selectedIconId, Drawable customDrawable, CustomHoverPointerSettingListener customSettingListener) {
        this.hoverListener = hoverListener;
        this.customSettingListener = customSettingListener;
        this.selectedIconId = selectedIconId;
        this.customDrawable = customDrawable;
        this.hoverMode = hoverMode;
        updateHoverListener();
    }

    /**
     * Passing false to updatePointer only recomputes the drawable, which appears on the next hover
     * enter. Switching to mode 0 skips updateHoverListener, so a listener already installed stays
     * on the host.
     */
    public void setHoverMode(int hoverMode) {
        if (!SPenEventLibrary.isHoverListenerSupport()) {
            Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
        } else if (SPenEventLibrary.isHoverIconSupport(this.context)) {
            this.hoverMode = hoverMode;
            updatePointer(false);
            if (this.hoverMode != 0) {
                updateHoverListener();
            }
        } else {
            Log.e(TAG, "S Pen Hover Icon is not supported in this device");
        }
    }

    /**
     * Only 1 to 9 are accepted; 0 or 10, for example, are logged and return false with state
     * unchanged. customDrawable is cleared because in mode 1 a custom drawable would win over this
     * id.
     */
    public boolean setHoverIconIndex(int iconIndex) {
        if (!SPenEventLibrary.isHoverListenerSupport()) {
            Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
            return false;
        } else if (SPenEventLibrary.isHoverIconSupport(this.context)) {
            if (iconIndex < 1 || iconIndex > 9) {
                Log.e(TAG, "S Pen Hover Icon is invalid : " + iconIndex);
                return false;
            }
            this.selectedIconId = iconIndex;
            this.customDrawable = null;
            updateHoverListener();
            return true;
        } else {
            Log.e(TAG, "S Pen Hover Icon is not supported in this device");
            return false;
        }
    }

    /**
     * selectedIconId is reset to -1 so the drawable is the only mode-1 icon; a null drawable is
     * stored as well, which leaves mode 1 with nothing to apply.
     */
    public boolean setCustomHoverIcon(Drawable customDrawable) {
        if (!SPenEventLibrary.isHoverListenerSupport()) {
            Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
            return false;
        } else if (SPenEventLibrary.isHoverIconSupport(this.context)) {
            this.selectedIconId = -1;
            this.customDrawable = customDrawable;
            updateHoverListener();
            return true;
        } else {
            Log.e(TAG, "S Pen Hover Icon is not supported in this device");
            return false;
        }
    }

    /**
     * Clears both mode-1 icons, reinstalls the listeners and recomputes the pointer without
     * applying it; the new drawable appears on the next hover enter.
     */
    public void setCustomSettingListener(CustomHoverPointerSettingListener listener) {
        if (!SPenEventLibrary.isHoverListenerSupport()) {
            Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
        } else if (SPenEventLibrary.isHoverIconSupport(this.context)) {
            this.selectedIconId = -1;
            this.customDrawable = null;
            this.customSettingListener = listener;
            updateHoverListener();
            updatePointer(false);
        } else {
            Log.e(TAG, "S Pen Hover Icon is not supported in this device");
        }
    }

    /**
     * Unlike the icon setters, only hover listener support is checked, so this listener can be
     * installed on devices without hover icon support.
     */
    public void setHoverListener(SPenHoverListener listener) {
        if (!SPenEventLibrary.isHoverListenerSupport()) {
            Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
            return;
        }
        this.hoverListener = listener;
        updateHoverListener();
    }

    /**
     * Rebuilds both listeners from the current fields on each call, so each call also restarts
     * button tracking at state 0.
     */
    private void updateHoverListener() {
        if (SPenEventLibrary.isHoverListenerSupport()) {
            // Without a custom drawable, any registered custom icon is dropped first:
            // removeHoveringIcon sets stock icon 1 and removes id -1.
            if (SPenEventLibrary.isHoverIconSupport(this.context) && this.customDrawable == null) {
                removeHoveringIcon(-1);
            }
            // Listeners are cleared only in mode 0 when nothing else needs hover events; mode 0
            // with hoverListener set, for example, still installs them so button callbacks reach
            // the app.
            if (this.hoverMode == 0 && ((this.selectedIconId == -1 || this.customDrawable == null) && this.hoverListener == null && this.customSettingListener == null)) {
                if (this.hoverHost != null) {
                    this.hoverHost.onSetOnHoverListener(null);
                    return;
                }
                return;
            }
            // Main listener: applies or removes the pointer on enter and exit, reports button
            // changes and reapplies the pointer on release, then lets hoverListener decide
            // consumption, falling back to the view's own onHoverEvent.
            View.OnHoverListener listener = new View.OnHoverListener() {
                public int previousButtonState = 0;

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    HoverPointerManager.this.handleHoverEvent(event);
                    this.previousButtonState = HoverPointerManager.this.trackButtonState(v, event, this.previousButtonState, true);
                    if (HoverPointerManager.this.hoverListener != null) {
                        return HoverPointerManager.this.hoverListener.onHover(v, event);
                    }
                    return v.onHoverEvent(event);
                }
            };
            // Second listener only reports button changes, never touches the pointer, and always
            // consumes the event.
            View.OnHoverListener penListener = new View.OnHoverListener() {
                public int previousButtonState = 0;

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    this.previousButtonState = HoverPointerManager.this.trackButtonState(v, event, this.previousButtonState, false);
                    return true;
                }
            };
            if (this.hoverHost != null) {
                this.hoverHost.onSetOnHoverListener(listener, penListener);
            }
        }
    }

    /**
     * The onHover caller ignores the result; actions other than enter and exit, such as hover
     * move, leave the pointer untouched.
     */
    private boolean handleHoverEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // 9: hover enter, 10: hover exit
        if (event.getAction() == 9) {
            applyPointer();
        } else if (event.getAction() == 10) {
            resetPointer();
        }
        return true;
    }

    /**
     * Callbacks fire only on the exact transitions 0 to 2 and 2 to 0; states 0, 2, 2, 0 give a
     * down on the second event and an up on the fourth. Any other value, such as 4, is only
     * remembered, so a later 4 to 0 fires nothing. The caller must store the returned state as the
     * next previousState.
     */
    private int trackButtonState(View v, MotionEvent event, int previousState, boolean callEvent) {
        if (event == null) {
            return previousState;
        }
        int currentState = event.getButtonState();
        Log.e(TAG, "Test Hover Cur=" + currentState + "Pre=" + previousState);
        // button state 2 means the pen side button is held
        if (previousState == 0 && currentState == 2) {
            if (this.hoverListener != null) {
                this.hoverListener.onHoverButtonDown(v, event);
            }
        } else if (previousState == 2 && currentState == 0) {
            if (this.hoverListener != null) {
                this.hoverListener.onHoverButtonUp(v, event);
            }
            // Only the main listener passes true, so only it reapplies the pointer after the
            // button is released.
            if (callEvent) {
                applyPointer();
            }
        }
        return currentState;
    }

    /**
     * Chooses the pointer in priority order: system pointer, then picker mode, then tool type,
     * where 10 and 11 select stroke, 12 text, 14 filling and anything else the default. Nothing
     * happens before attach() supplies the tool manager. true pushes the result at once; false
     * only stores it for the next hover enter.
     */
    public void updatePointer(boolean applyPointer) {
        if (this.penToolManager != null) {
            if (this.penToolManager.usesSystemPointer()) {
                clearPointer(applyPointer);
            } else if (this.penToolManager.isPickerMode()) {
                updateContentPointer(applyPointer);
            } else {
                switch (this.penToolManager.getToolType()) {
                    case 10:
                    case 11:
                        updateStrokePointer(applyPointer);
                        return;
                    case 12:
                        updateTextPointer(applyPointer);
                        return;
                    case 14:
                        updateFillingPointer(applyPointer);
                        return;
                    default:
                        updateDefaultPointer(applyPointer);
                        return;
                }
            }
        }
    }

    /**
     * Drops the drawable and sets defaultIconId to 5, so applyPointer falls back to stock icon 5.
     * defaultIconId is never set back to -1 here, so a later null drawable, for example from a
     * custom listener, also falls back to 5.
     */
    public void clearPointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            this.currentDrawable = null;
            this.defaultIconId = 5;
            if (calledByEvent) {
                applyPointer();
            }
        }
    }

    /**
     * Like each update*Pointer method, this acts only in modes 2 and 3, asks for the selected look
     * in mode 3, lets customSettingListener replace the built drawable, and stores whatever
     * results, null included.
     */
    public void updateContentPointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.customSettingListener != null) {
                this.currentDrawable = this.customSettingListener.onHoverPointerForPicker(getContentDrawable(statusPressed));
            } else {
                this.currentDrawable = getContentDrawable(statusPressed);
            }
            if (calledByEvent) {
                applyPointer();
            }
        }
    }

    /**
     * Uses the provider's circle drawable, chosen by updatePointer for any tool type without its
     * own pointer.
     */
    public void updateDefaultPointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.customSettingListener != null) {
                this.currentDrawable = this.customSettingListener.onHoverPointerDefault(getDefaultDrawable(statusPressed));
            } else {
                this.currentDrawable = getDefaultDrawable(statusPressed);
            }
            if (calledByEvent) {
                applyPointer();
            }
        }
    }

    /**
     * Needs settingInfo from attach(); while it is null currentDrawable keeps its previous value
     * and nothing is applied.
     */
    public void updateStrokePointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.settingInfo != null) {
                SettingStrokeInfo info = this.settingInfo.getCurrentStrokeInfo();
                if (this.customSettingListener != null) {
                    this.currentDrawable = this.customSettingListener.onHoverPointerForStroke(info, getStrokeDrawable(info, statusPressed));
                } else {
                    this.currentDrawable = getStrokeDrawable(info, statusPressed);
                }
                if (calledByEvent) {
                    applyPointer();
                }
            }
        }
    }

    /**
     * Same flow as the stroke pointer, built from the current text settings.
     */
    public void updateTextPointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.settingInfo != null) {
                SettingTextInfo info = this.settingInfo.getCurrentTextInfo();
                if (this.customSettingListener != null) {
                    this.currentDrawable = this.customSettingListener.onHoverPointerForText(info, getTextDrawable(info, statusPressed));
                } else {
                    this.currentDrawable = getTextDrawable(info, statusPressed);
                }
                if (calledByEvent) {
                    applyPointer();
                }
            }
        }
    }

    /**
     * Not reached from updatePointer; the caller picks iconID for the provider's colored picker
     * drawable, and the custom listener gets the same picker callback as picker mode.
     */
    public void updatePickerPointer(boolean calledByEvent, int iconID) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.customSettingListener != null) {
                this.currentDrawable = this.customSettingListener.onHoverPointerForPicker(getPickerDrawable(iconID, statusPressed));
            } else {
                this.currentDrawable = getPickerDrawable(iconID, statusPressed);
            }
            if (calledByEvent) {
                applyPointer();
            }
        }
    }

    /**
     * Built from the current filling settings and skipped entirely while settingInfo is null.
     */
    public void updateFillingPointer(boolean calledByEvent) {
        if (this.hoverMode == 2 || this.hoverMode == 3) {
            boolean statusPressed = this.hoverMode == 3;
            if (this.settingInfo != null) {
                SettingFillingInfo info = this.settingInfo.getCurrentFillingInfo();
                if (this.customSettingListener != null) {
                    this.currentDrawable = this.customSettingListener.onHoverPointerForFilling(info, getFillingDrawable(info, statusPressed));
                } else {
                    this.currentDrawable = getFillingDrawable(info, statusPressed);
                }
                if (calledByEvent) {
                    applyPointer();
                }
            }
        }
    }

    /**
     * Mode 1 prefers customDrawable over selectedIconId; modes 2 and 3 prefer currentDrawable over
     * defaultIconId; any other mode does nothing. Only custom drawables update currentIconId, so a
     * stock id leaves the old value in place and a failed registration stores -1.
     */
    private void applyPointer() {
        if (this.hoverMode == 1) {
            if (this.customDrawable != null) {
                this.currentIconId = setCustomHoveringIcon2(this.customDrawable);
            } else if (this.selectedIconId != -1) {
                setHoveringIcon2(this.selectedIconId);
            }
        } else if (this.hoverMode != 2 && this.hoverMode != 3) {
        } else {
            if (this.currentDrawable != null) {
                this.currentIconId = setCustomHoveringIcon2(this.currentDrawable);
            } else if (this.defaultIconId != -1) {
                setHoveringIcon2(this.defaultIconId);
            }
        }
    }

    /**
     * Removes the custom icon id saved by applyPointer. In mode 1 it also runs when only a stock
     * icon was selected, removing whatever currentIconId holds; in modes 2 and 3 nothing is
     * removed when only a stock icon was shown.
     */
    private void resetPointer() {
        if (this.hoverMode == 1) {
            if (this.customDrawable != null) {
                removeHoveringIcon(this.currentIconId);
            } else if (this.selectedIconId != -1) {
                removeHoveringIcon(this.currentIconId);
            }
        } else if ((this.hoverMode == 2 || this.hoverMode == 3) && this.currentDrawable != null) {
            removeHoveringIcon(this.currentIconId);
        }
    }

    /**
     * Returns false without icon support; otherwise sets stock icon 1 before removing the custom
     * id, so the pointer has already switched even if the removal throws. Callers in this class
     * ignore the result.
     */
    private boolean removeHoveringIcon(int iconId) {
        boolean result = false;
        if (!SPenEventLibrary.isHoverIconSupport(this.context)) {
            return false;
        }
        try {
            HoverIconHandler.getInstance().setHoveringIcon(1);
            HoverIconHandler.getInstance().removeCustomHoveringIcon(iconId);
            result = true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "removeCustomHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
        } catch (ClassNotFoundException e2) {
            Log.e(TAG, "removeCustomHoveringIcon() ClassNotFoundException");
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            Log.e(TAG, "removeCustomHoveringIcon() NoSuchMethodException");
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            Log.e(TAG, "removeCustomHoveringIcon() IllegalAccessException");
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            Log.e(TAG, "removeCustomHoveringIcon() IllegalAccessException");
            e5.printStackTrace();
        }
        return result;
    }

    /**
     * Registers the drawable with HoverIconHandler and returns its id; -1 means no icon support, a
     * null icon or a caught exception, and applyPointer stores it as currentIconId either way.
     */
    private int setCustomHoveringIcon2(Drawable icon) {
        if (!SPenEventLibrary.isHoverIconSupport(this.context)) {
            return -1;
        }
        if (icon == null) {
            return -1;
        }
        try {
            return HoverIconHandler.getInstance().setCustomHoveringIcon(0, icon);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setCustomHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
            return -1;
        } catch (Resources.NotFoundException e2) {
            Log.e(TAG, "setCustomHoveringIcon() NotFoundException");
            e2.printStackTrace();
            return -1;
        } catch (ClassNotFoundException e3) {
            Log.e(TAG, "setCustomHoveringIcon() ClassNotFoundException");
            e3.printStackTrace();
            return -1;
        } catch (NoSuchMethodException e4) {
            Log.e(TAG, "setCustomHoveringIcon() NoSuchMethodException");
            e4.printStackTrace();
            return -1;
        } catch (IllegalAccessException e5) {
            Log.e(TAG, "setCustomHoveringIcon() IllegalAccessException");
            e5.printStackTrace();
            return -1;
        } catch (InvocationTargetException e6) {
            Log.e(TAG, "setCustomHoveringIcon() InvocationTargetException");
            e6.printStackTrace();
            return -1;
        }
    }

    /**
     * Shows a stock icon by id; applyPointer ignores the boolean result, and currentIconId is not
     * touched.
     */
    private boolean setHoveringIcon2(int iconId) {
        if (!SPenEventLibrary.isHoverIconSupport(this.context)) {
            return false;
        }
        try {
            HoverIconHandler.getInstance().setHoveringIcon(iconId);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
            return false;
        } catch (Resources.NotFoundException e2) {
            Log.e(TAG, "setHoveringIcon() NotFoundException");
            e2.printStackTrace();
            return false;
        } catch (ClassNotFoundException e3) {
            Log.e(TAG, "setHoveringIcon() ClassNotFoundException");
            e3.printStackTrace();
            return false;
        } catch (NoSuchMethodException e4) {
            Log.e(TAG, "setHoveringIcon() NoSuchMethodException");
            e4.printStackTrace();
            return false;
        } catch (IllegalAccessException e5) {
            Log.e(TAG, "setHoveringIcon() IllegalAccessException");
            e5.printStackTrace();
            return false;
        } catch (InvocationTargetException e6) {
            Log.e(TAG, "setHoveringIcon() InvocationTargetException");
            e6.printStackTrace();
            return false;
        }
    }

    /**
     * Each getter returns null only when iconProvider is null and passes bSelected through, so
     * mode 3 gets the selected look.
     */
    public Drawable getDefaultDrawable(boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getCircleDrawable(bSelected);
    }

    public Drawable getContentDrawable(boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getPickerDrawable(bSelected);
    }

    public Drawable getStrokeDrawable(SettingStrokeInfo strokeInfo, boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getStrokeDrawable(strokeInfo, bSelected);
    }

    public Drawable getTextDrawable(SettingTextInfo textInfo, boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getTextDrawable(textInfo, bSelected);
    }

    public Drawable getFillingDrawable(SettingFillingInfo fillingInfo, boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getFillingDrawable(fillingInfo, bSelected);
    }

    public Drawable getPickerDrawable(int iconIndex, boolean bSelected) {
        if (this.iconProvider == null) {
            return null;
        }
        return this.iconProvider.getColoredPickerDrawable(iconIndex, bSelected);
    }
}
