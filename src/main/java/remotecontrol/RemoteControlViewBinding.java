/*
 * Holds direct references to the views of the remote-control screen, from toolbars, Buttons,
 * ToggleButtons and ImageButtons to a ComposeView, an InputConnectionRelayer and a
 * RemoteViewRenderer, and exposes the top ConstraintLayout through getRoot. It performs no
 * inflation or lookup: the caller must already have found each view and pass it at the right
 * constructor position, after which the fields never change.
 */
package remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rallaro.polaris.remotecontrol.ui.InputConnectionRelayer;
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding only through getRoot; every other access is a direct field read.
 */
public final class RemoteControlViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout bottomToolBar;
    @NonNull
    public final LinearLayout bottomToolBarAndSpecKeyPanel;
    @NonNull
    public final RelativeLayout bottomToolBarAndSpecKeyPanelRelativeLayoutContainer;
    /**
     * btnCAPS through btnUP are Buttons except btnHide, an ImageButton, which is not a Button
     * subclass, so code collecting these as Button must leave it out.
     */
    @NonNull
    public final Button btnCAPS;
    @NonNull
    public final Button btnDEL;
    @NonNull
    public final Button btnDOWN;
    @NonNull
    public final Button btnEND;
    @NonNull
    public final Button btnESC;
    @NonNull
    public final Button btnEnter;
    /**
     * Two-digit numbering keeps btnF01 to btnF12 sorted in key order, so F10 to F12 follow F09 in
     * both fields and parameters instead of landing after F01.
     */
    @NonNull
    public final Button btnF01;
    @NonNull
    public final Button btnF02;
    @NonNull
    public final Button btnF03;
    @NonNull
    public final Button btnF04;
    @NonNull
    public final Button btnF05;
    @NonNull
    public final Button btnF06;
    @NonNull
    public final Button btnF07;
    @NonNull
    public final Button btnF08;
    @NonNull
    public final Button btnF09;
    @NonNull
    public final Button btnF10;
    @NonNull
    public final Button btnF11;
    @NonNull
    public final Button btnF12;
    @NonNull
    public final Button btnHOME;
    /**
     * btnHide sits between btnHOME and btnINS in both field and parameter order. Keep that
     * position when adding or removing buttons, or every later argument shifts.
     */
    @NonNull
    public final ImageButton btnHide;
    @NonNull
    public final Button btnINS;
    @NonNull
    public final Button btnLEFT;
    @NonNull
    public final Button btnPAUSE;
    @NonNull
    public final Button btnPGDOWN;
    @NonNull
    public final Button btnPGUP;
    @NonNull
    public final Button btnPRINT;
    @NonNull
    public final Button btnRIGHT;
    @NonNull
    public final Button btnSCROLL;
    @NonNull
    public final Button btnTAB;
    @NonNull
    public final Button btnUP;
    @NonNull
    public final ImageView cursor;
    /**
     * The nine imgBtn fields are all ImageButtons and sit next to each other in the constructor,
     * so a swap among them compiles without complaint.
     */
    @NonNull
    public final ImageButton imgBtnCloseToolbar;
    @NonNull
    public final ImageButton imgBtnComboKeys;
    @NonNull
    public final ImageButton imgBtnKeyboard;
    @NonNull
    public final ImageButton imgBtnLeaveSession;
    @NonNull
    public final ImageButton imgBtnMouse;
    @NonNull
    public final ImageButton imgBtnSettings;
    @NonNull
    public final ImageButton imgBtnShowToolbar;
    @NonNull
    public final ImageButton imgBtnSpeaker;
    @NonNull
    public final ImageButton imgBtnSwitchMonitor;
    /**
     * InputConnectionRelayer and RemoteViewRenderer are app view classes; this binding only stores
     * them and calls nothing on them.
     */
    @NonNull
    public final InputConnectionRelayer inputConnectionRelayer;
    @NonNull
    public final View inputConnectionRelayerCover;
    /**
     * Also an ImageButton, but separate from imgBtnMouse; both must be passed.
     */
    @NonNull
    public final ImageButton mouse;
    /**
     * A ComposeView, so its content comes from Compose code set on it, not from child views.
     */
    @NonNull
    public final ComposeView progress;
    @NonNull
    public final ImageButton rcSettingsBackBtn;
    @NonNull
    public final LinearLayout rcSettingsHeaderAndContentLinearLayoutContainer;
    @NonNull
    public final RelativeLayout rcSettingsRelativeLayoutContainer;
    @NonNull
    public final LinearLayout specKeyPanelContainerLinearLayout;
    /**
     * Six ToggleButtons in a row, tbtnKeyAlt to tbtnSpecKeys, each keeping a checked state between
     * clicks; ToggleButton extends Button, so one would also be accepted where a Button parameter
     * is expected.
     */
    @NonNull
    public final ToggleButton tbtnKeyAlt;
    @NonNull
    public final ToggleButton tbtnKeyCmd;
    @NonNull
    public final ToggleButton tbtnKeyCtrl;
    @NonNull
    public final ToggleButton tbtnKeyShift;
    @NonNull
    public final ToggleButton tbtnKeyWin;
    @NonNull
    public final ToggleButton tbtnSpecKeys;
    @NonNull
    public final ConstraintLayout topToolBar;
    @NonNull
    public final LinearLayout virtualCursorAndMouse;

    /**
     * Declared last among the fields, but the constructor takes it between
     * rcSettingsRelativeLayoutContainer and specKeyPanelContainerLinearLayout.
     */
    @NonNull
    public final RemoteViewRenderer remoteViewRenderer;

    /**
     * After rootLayout, parameters run in ASCII name order, so btnESC comes before btnEnter and
     * btnHOME before btnHide. Nineteen Buttons follow one another from btnCAPS to btnHOME, so an
     * argument shifted among them still compiles and only shows up as the wrong view being stored.
     */
    public RemoteControlViewBinding(@NonNull ConstraintLayout rootLayout,
                                    @NonNull ConstraintLayout bottomToolBar, @NonNull LinearLayout bottomToolBarAndSpecKeyPanel,
                                    @NonNull RelativeLayout bottomToolBarAndSpecKeyPanelRelativeLayoutContainer, @NonNull Button btnCAPS,
                                    @NonNull Button btnDEL, @NonNull Button btnDOWN, @NonNull Button btnEND,
                                    @NonNull Button btnESC, @NonNull Button btnEnter, @NonNull Button btnF01,
                                    @NonNull Button btnF02, @NonNull Button btnF03, @NonNull Button btnF04,
                                    @NonNull Button btnF05, @NonNull Button btnF06, @NonNull Button btnF07,
                                    @NonNull Button btnF08, @NonNull Button btnF09, @NonNull Button btnF10,
                                    @NonNull Button btnF11, @NonNull Button btnF12, @NonNull Button btnHOME,
                                    @NonNull ImageButton btnHide, @NonNull Button btnINS, @NonNull Button btnLEFT,
                                    @NonNull Button btnPAUSE, @NonNull Button btnPGDOWN, @NonNull Button btnPGUP,
                                    @NonNull Button btnPRINT, @NonNull Button btnRIGHT, @NonNull Button btnSCROLL,
                                    @NonNull Button btnTAB, @NonNull Button btnUP, @NonNull ImageView cursor,
                                    @NonNull ImageButton imgBtnCloseToolbar, @NonNull ImageButton imgBtnComboKeys,
                                    @NonNull ImageButton imgBtnKeyboard, @NonNull ImageButton imgBtnLeaveSession,
                                    @NonNull ImageButton imgBtnMouse, @NonNull ImageButton imgBtnSettings,
                                    @NonNull ImageButton imgBtnShowToolbar, @NonNull ImageButton imgBtnSpeaker,
                                    @NonNull ImageButton imgBtnSwitchMonitor, @NonNull InputConnectionRelayer inputConnectionRelayer,
                                    @NonNull View inputConnectionRelayerCover, @NonNull ImageButton mouse, @NonNull ComposeView progress,
                                    @NonNull ImageButton rcSettingsBackBtn, @NonNull LinearLayout rcSettingsHeaderAndContentLinearLayoutContainer,
                                    @NonNull RelativeLayout rcSettingsRelativeLayoutContainer, @NonNull RemoteViewRenderer remoteViewRenderer, @NonNull LinearLayout specKeyPanelContainerLinearLayout,
                                    @NonNull ToggleButton tbtnKeyAlt, @NonNull ToggleButton tbtnKeyCmd,
                                    @NonNull ToggleButton tbtnKeyCtrl, @NonNull ToggleButton tbtnKeyShift,
                                    @NonNull ToggleButton tbtnKeyWin, @NonNull ToggleButton tbtnSpecKeys,
                                    @NonNull ConstraintLayout topToolBar,
                                    @NonNull LinearLayout virtualCursorAndMouse) {
        // Only Object's constructor runs; ViewBinding is an interface, so there is no base state
        // to set up.
        super();

        // Assigned first although declared after this constructor; a final field may be declared
        // anywhere in the class and must still be assigned exactly once here.
        this.rootLayout = rootLayout;
        this.bottomToolBar = bottomToolBar;
        this.bottomToolBarAndSpecKeyPanel = bottomToolBarAndSpecKeyPanel;
        this.bottomToolBarAndSpecKeyPanelRelativeLayoutContainer = bottomToolBarAndSpecKeyPanelRelativeLayoutContainer;
        this.btnCAPS = btnCAPS;
        this.btnDEL = btnDEL;
        this.btnDOWN = btnDOWN;
        this.btnEND = btnEND;
        this.btnESC = btnESC;
        this.btnEnter = btnEnter;
        this.btnF01 = btnF01;
        this.btnF02 = btnF02;
        this.btnF03 = btnF03;
        this.btnF04 = btnF04;
        this.btnF05 = btnF05;
        this.btnF06 = btnF06;
        this.btnF07 = btnF07;
        this.btnF08 = btnF08;
        this.btnF09 = btnF09;
        this.btnF10 = btnF10;
        this.btnF11 = btnF11;
        this.btnF12 = btnF12;
        this.btnHOME = btnHOME;
        this.btnHide = btnHide;
        this.btnINS = btnINS;
        this.btnLEFT = btnLEFT;
        this.btnPAUSE = btnPAUSE;
        this.btnPGDOWN = btnPGDOWN;
        this.btnPGUP = btnPGUP;
        this.btnPRINT = btnPRINT;
        this.btnRIGHT = btnRIGHT;
        this.btnSCROLL = btnSCROLL;
        this.btnTAB = btnTAB;
        this.btnUP = btnUP;
        this.cursor = cursor;
        this.imgBtnCloseToolbar = imgBtnCloseToolbar;
        this.imgBtnComboKeys = imgBtnComboKeys;
        this.imgBtnKeyboard = imgBtnKeyboard;
        this.imgBtnLeaveSession = imgBtnLeaveSession;
        this.imgBtnMouse = imgBtnMouse;
        this.imgBtnSettings = imgBtnSettings;
        this.imgBtnShowToolbar = imgBtnShowToolbar;
        this.imgBtnSpeaker = imgBtnSpeaker;
        this.imgBtnSwitchMonitor = imgBtnSwitchMonitor;
        this.inputConnectionRelayer = inputConnectionRelayer;
        this.inputConnectionRelayerCover = inputConnectionRelayerCover;
        this.mouse = mouse;
        this.progress = progress;
        this.rcSettingsBackBtn = rcSettingsBackBtn;
        this.rcSettingsHeaderAndContentLinearLayoutContainer = rcSettingsHeaderAndContentLinearLayoutContainer;
        this.rcSettingsRelativeLayoutContainer = rcSettingsRelativeLayoutContainer;
        this.remoteViewRenderer = remoteViewRenderer;
        this.specKeyPanelContainerLinearLayout = specKeyPanelContainerLinearLayout;
        this.tbtnKeyAlt = tbtnKeyAlt;
        this.tbtnKeyCmd = tbtnKeyCmd;
        this.tbtnKeyCtrl = tbtnKeyCtrl;
        this.tbtnKeyShift = tbtnKeyShift;
        this.tbtnKeyWin = tbtnKeyWin;
        this.tbtnSpecKeys = tbtnSpecKeys;
        this.topToolBar = topToolBar;
        this.virtualCursorAndMouse = virtualCursorAndMouse;
    }

    /**
     * Typed as ConstraintLayout, the same type as bottomToolBar and topToolBar, so the compiler
     * cannot catch rootLayout and bottomToolBar, the first two parameters, being swapped.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Returns rootLayout, the first constructor argument, not bottomToolBar.
     */
    @NonNull
    @Override
    public final ConstraintLayout getRoot() {
        // The declared return type narrows ViewBinding's View to ConstraintLayout, so callers get
        // layout-specific methods without a cast.
        return rootLayout;
    }
}
