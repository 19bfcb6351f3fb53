/*
 * Shows and hides a pop-up panel of extra keys at the bottom of keyboardLayout: kind 0 builds
 * twelve function keys, every other kind builds four page keys. onKeyState toggles the panel. It
 * inflates the panel on the first press, and again whenever the orientation differs from the one
 * recorded at the last inflate. Inflation replaces the previous panel in keyboardLayout and wires
 * every button to the shared keyClickListener, which maps the tapped id through panelKeyCode.
 * onEvent and updateView hide a shown panel, so any broadcast other than this panel's own showing
 * event closes it.
 */
package app.keyhandler;

import app.update.ActivitySessionBinding;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.quamevio.viewer.KeyboardDetectingLayout;
import dorverex.ConnectionState;
import app.log.Logger2;

import java.util.ArrayList;

public final class PanelKeyHandler extends KeyHandlerBase {
    /**
     * Built once in the constructor and attached to each panel button at every inflate, so rebuilt
     * panels reuse the same listener.
     */
    public final View.OnClickListener keyClickListener;
    public final int kind;
    public int lastOrientation; // Tracks the last orientation to prevent redundant updates
    /**
     * The view toggled between VISIBLE and GONE. It is found in the activity by R.id.fnkeys or
     * R.id.pagekeys once the panel is attached, while keyboardView is the inflated root that is
     * added and removed.
     */
    public View panelView;
    public ToggleButton panelToggle;
    public View keyboardView;
    /**
     * -1 until an inflate completes, then 0 while the panel is shown with its toggle checked and 1
     * while it is hidden. Only a completed inflate moves it off -1.
     */
    public int panelState;

    public PanelKeyHandler(Context context, KeyboardDetectingLayout keyboardLayout, ConnectionState keySender, ActivitySessionBinding notificationCenter, int kind) {
        super(context, keyboardLayout, keySender, notificationCenter);
        this.kind = kind;

        panelView = null;
        panelToggle = null;
        keyboardView = null;
        lastOrientation = -1;

        // One listener is built here and shared by every key on the panel: it sends the key of
        // the button pressed (page keys for kind 1, function keys otherwise).
        keyClickListener = view -> {
            // An id matching none of the function, home, page-up or page-down ids falls through to
            // the end key code.
            keySender.sendKey(panelKeyCode(view.getId()));
            // This is not a panel-showing event, so a panel handler receiving it hides its shown
            // panel and a modifier handler releases a pressed latch.
            sink.dispatchToListeners(KeyEvent2.eActionKeyPressed);
        };
        panelState = -1; // Panel not yet created, set to an invalid state
    }

    @Override
    public final void onEvent(KeyEvent2 event) {
        switch (kind) {
            case 0:  // FunctionKeyHandler
                // Its own eFnPanelShowing is skipped so the panel it has just shown stays up.
                // Every other event hides a shown panel, including the eActionKeyPressed sent
                // after a tap on one of its own keys.
                if (event != KeyEvent2.eFnPanelShowing && panelState == 0) { // Pressed state
                    panelView.setVisibility(View.GONE);
                    panelToggle.setChecked(false);
                    panelState = 1; // Released state
                }
                break;

            default:  // PageKeyHandler
                if (event != KeyEvent2.ePagePanelShowing && panelState == 0) { // Pressed state
                    panelView.setVisibility(View.GONE);
                    panelToggle.setChecked(false);
                    panelState = 1; // Released state
                }
                break;
        }
    }

    @Override
    public final void onKeyState(KeyState keyState) {
        int orientation;
        switch (kind) {
            case 0:  // FunctionKeyHandler
                // Looked up before any inflate, because inflate checks this toggle. If inflate
                // reaches a null toggle it throws into its catch and leaves panelState unchanged.
                panelToggle = ((Activity) context).findViewById(R.id.function);
                if (panelState != -1) { // Check if panel is already created
                    if (panelState == 0) { // Pressed state
                        panelView.setVisibility(View.GONE);
                        panelToggle.setChecked(false);
                        panelState = 1; // Released state
                    } else if (panelState == 1) { // Released state
                        // Read from the activity configuration, the same source inflate stores in
                        // lastOrientation, so the comparison is like for like.
                        orientation = context.getResources().getConfiguration().orientation;
                        // Example: the panel was inflated in portrait (lastOrientation is
                        // ORIENTATION_PORTRAIT), the device is rotated to landscape, and the key
                        // is pressed while the panel is hidden. The values differ, so the panel is
                        // rebuilt before being shown, on phones with the landscape layout.
                        if (lastOrientation != orientation) {
                            inflateFunctionKeys();
                        }
                        panelView.setVisibility(View.VISIBLE);
                        panelToggle.setChecked(true);
                        panelState = 0; // Pressed state
                    }
                } else { // Panel not yet created
                    // The first press only inflates. inflate itself checks the toggle and sets
                    // panelState to 0, so no visibility change is made here.
                    inflateFunctionKeys();
                }
                // Broadcast on every press, whether it showed or hid the panel. A page-key handler
                // that receives it hides its own shown panel.
                sink.dispatchToListeners(KeyEvent2.eFnPanelShowing);
                break;

            default:  // PageKeyHandler
                panelToggle = ((Activity) context).findViewById(R.id.page);
                if (panelState != -1) { // Check if panel is already created
                    if (panelState == 0) { // Pressed state
                        panelView.setVisibility(View.GONE);
                        panelToggle.setChecked(false);
                        panelState = 1; // Released state
                    } else if (panelState == 1) { // Released state
                        orientation = context.getResources().getConfiguration().orientation;
                        if (lastOrientation != orientation) {
                            inflatePageKeys();
                        }
                        panelView.setVisibility(View.VISIBLE);
                        panelToggle.setChecked(true);
                        panelState = 0; // Pressed state
                    }
                } else { // Panel not yet created
                    inflatePageKeys();
                }
                // Likewise, a function-key handler that receives this hides its shown panel, while
                // this handler's own onEvent skips it.
                sink.dispatchToListeners(KeyEvent2.ePagePanelShowing);
                break;
        }
    }

    @Override
    public final void updateView() {
        switch (kind) {
            case 0:  // FunctionKeyHandler
                // Refreshing the view always closes a shown panel rather than restoring it. A
                // panel never created (-1) or already hidden is left alone.
                if ((panelToggle != null) && (panelState == 0)) { // Panel is pressed
                    panelView.setVisibility(View.GONE);
                    panelToggle.setChecked(false);
                    panelState = 1; // Set to released state
                }
                break;

            default:  // PageKeyHandler
                if ((panelToggle != null) && (panelState == 0)) { // Panel is pressed
                    panelView.setVisibility(View.GONE);
                    panelToggle.setChecked(false);
                    panelState = 1; // Set to released state
                }
                break;
        }
    }

    /** The Android key code of a function or page key button. */
    static int panelKeyCode(int viewId) {
        // Each index in this array is the offset from KEYCODE_F1, since Android's F1 to F12 key
        // codes are consecutive: R.id.fn5 at index 4 gives KEYCODE_F5.
        int[] fnIds = {R.id.fn1, R.id.fn2, R.id.fn3, R.id.fn4, R.id.fn5, R.id.fn6, R.id.fn7, R.id.fn8, R.id.fn9, R.id.fn10, R.id.fn11, R.id.fn12};
        for (int i = 0; i < fnIds.length; i++) {
            if (fnIds[i] == viewId) {
                return KeyEvent.KEYCODE_F1 + i;
            }
        }
        if (viewId == R.id.home) {
            return KeyEvent.KEYCODE_MOVE_HOME;
        } else if (viewId == R.id.pageup) {
            return KeyEvent.KEYCODE_PAGE_UP;
        } else if (viewId == R.id.pagedown) {
            return KeyEvent.KEYCODE_PAGE_DOWN;
        }
        // Fallback for every other id, which is how R.id.End gets its code.
        return KeyEvent.KEYCODE_MOVE_END;
    }

    public void inflateFunctionKeys() {
        KeyboardDetectingLayout keyboardLayout = this.keyboardLayout;
        Context context = this.context;
        try {
            RelativeLayout.LayoutParams layoutParams2;
            // Drops the previous panel first so that a rebuild after rotation does not leave two
            // panels in the layout.
            keyboardLayout.removeView(keyboardView);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recorded before any early return, so onKeyState compares against the orientation of
            // the latest attempt even if that attempt built nothing.
            lastOrientation = context.getResources().getConfiguration().orientation;
            // Large screens get a full-width bar; phones get a centred panel sized to its content.
            if (RallaRoApplication.instance.largeScreen) {
                keyboardView = layoutInflater.inflate(R.layout.functionkeys_layout, null);
                View v1 = keyboardLayout.findViewById(R.id.keyboard_container);
                if (v1 == null) {
                    // With no container the method stops after removing the old panel: nothing is
                    // added and panelState keeps its value.
                    return;
                }
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The margin lifts the panel above the container. Before that container is laid
                // out, getHeight returns 0 and the panel sits at the very bottom.
                p.bottomMargin = v1.getHeight();
                keyboardView.setLayoutParams(p);
            } else {
                try {
                    // Any orientation other than portrait, including undefined, takes the
                    // landscape layout.
                    if (lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        keyboardView = layoutInflater.inflate(R.layout.functionkeys_layout_phone, null);
                    } else {
                        keyboardView = layoutInflater.inflate(R.layout.functionkeys_layout_phone_landscape, null);
                    }
                    View v2 = keyboardLayout.findViewById(R.id.keyboard_container_phone);
                    if (v2 == null) {
                        return;
                    }
                    layoutParams2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams2.bottomMargin = v2.getHeight();
                    keyboardView.setLayoutParams(layoutParams2);
                    keyboardView.setVisibility(View.VISIBLE);
                } catch(Exception e2) {
                    // The failure is only logged; execution continues to addView with whatever
                    // keyboardView holds.
                    Logger2.info("FunctionKeyHandler.initKeys() Phone mode: " + e2);
                }
            }
            keyboardLayout.addView(keyboardView);

            // Create an ArrayList of buttons
            ArrayList<View> buttons = new ArrayList<>();
            // Buttons are found through the activity, so this lookup must follow addView. A button
            // missing from the inflated layout makes the listener loop throw into the outer catch,
            // leaving the panel attached but panelState unchanged.
            buttons.add(((Activity) context).findViewById(R.id.fn1));
            buttons.add(((Activity) context).findViewById(R.id.fn2));
            buttons.add(((Activity) context).findViewById(R.id.fn3));
            buttons.add(((Activity) context).findViewById(R.id.fn4));
            buttons.add(((Activity) context).findViewById(R.id.fn5));
            buttons.add(((Activity) context).findViewById(R.id.fn6));
            buttons.add(((Activity) context).findViewById(R.id.fn7));
            buttons.add(((Activity) context).findViewById(R.id.fn8));
            buttons.add(((Activity) context).findViewById(R.id.fn9));
            buttons.add(((Activity) context).findViewById(R.id.fn10));
            buttons.add(((Activity) context).findViewById(R.id.fn11));
            buttons.add(((Activity) context).findViewById(R.id.fn12));

            // Loop through the list and apply the listener
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i)
                        .setOnClickListener(keyClickListener);
            }
            // Only a fully wired panel reaches these lines, which mark it shown and record
            // panelView.
            panelToggle.setChecked(true);
            panelState = 0;
            panelView = ((Activity) context).findViewById(R.id.fnkeys);

        } catch (Exception e) {
            Logger2.info("FunctionKeyHandler.initKeys() " + e);
        }
    }

    public void inflatePageKeys() {
        KeyboardDetectingLayout keyboardLayout = this.keyboardLayout;
        Context context = this.context;
        try {
            RelativeLayout.LayoutParams p;
            keyboardLayout.removeView(keyboardView);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lastOrientation = context.getResources().getConfiguration().orientation;
            if (RallaRoApplication.instance.largeScreen) {
                keyboardView = layoutInflater.inflate(R.layout.pagekeys_layout_tablet, null);
                View v1 = keyboardLayout.findViewById(R.id.keyboard_container);
                if (v1 == null) {
                    return;
                }
                p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.bottomMargin = v1.getHeight();
                keyboardView.setLayoutParams(p);
            } else {
                try {
                    // Phones use one page-key layout in both orientations, yet a rotation still
                    // rebuilds it so the bottom margin is measured again.
                    keyboardView = layoutInflater.inflate(R.layout.pagekeys_layout_phone, null);
                    View v2 = keyboardLayout.findViewById(R.id.keyboard_container_phone);
                    if (v2 == null) {
                        return;
                    }
                    RelativeLayout.LayoutParams paramsPhone = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsPhone.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    paramsPhone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsPhone.bottomMargin = v2.getHeight();
                    keyboardView.setLayoutParams(paramsPhone);
                    keyboardView.setVisibility(View.VISIBLE);
                } catch (Exception e2) {
                    Logger2.info("PageKeyHandler.initKeys() Phone mode: " + e2);
                }
            }
            keyboardLayout.addView(keyboardView);

            ArrayList<View> buttons = new ArrayList<>();
            buttons.add(((Activity) context).findViewById(R.id.home));
            buttons.add(((Activity) context).findViewById(R.id.pageup));
            buttons.add(((Activity) context).findViewById(R.id.pagedown));
            buttons.add(((Activity) context).findViewById(R.id.End));

            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setOnClickListener(keyClickListener);
            }
            this.panelToggle.setChecked(true);
            panelState = 0;
            panelView = ((Activity)context).findViewById(R.id.pagekeys);

        } catch (Exception e) {
            Logger2.info("PageKeyHandler.initKeys() " + e);
        }
    }

}
