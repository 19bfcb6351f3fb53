/*
 * Builds the in-session remote view: a keyboard-detecting layout holding the render surface, a
 * bottom key bar and a top toolbar, all tied to one JediScreen controller. Toolbar and key bar
 * clicks come back through ButtonClickListener instances to handleMenuAction and the key handlers,
 * and every dialog goes through one DialogManager. UI work such as error dialogs, gesture help and
 * key bar events is posted to a Handler as small Runnable tasks. Two polls reschedule themselves
 * on that handler every five seconds: checkNetwork from construction, and checkConnectionQuality
 * once screen sharing starts. mouseMode is shared by the controller, its KeyMapper, the toolbar
 * and the gesture guide.
 */
package com.quamevio.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.preference.ScreenKeyListener;

import app.keyhandler.KeyState;
import app.keyhandler.WinKeyHandler;
import app.log.Logger2;
import app.pendo.PendoHelper;
import app.ui2.BiometricCompatUtils;
import app.update.ActivitySessionBinding;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ConnectionMarker;
import com.rallaro.utils.ErrorListener;
import com.rallaro.utils.SessionMarker;
import com.rallaro.views.RallaRoActivity;
import com.quamevio.viewer.GenericMotionListener;
import com.quamevio.viewer.HoverListener;
import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.KeyMapper;
import com.quamevio.viewer.KeyboardDetectingLayout;
import com.quamevio.viewer.KeyboardListener;
import com.quamevio.viewer.OpenGLRenderer;
import com.quamevio.viewer.RenderSurfaceView;
import com.quamevio.viewer.TouchListener;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dorverex.CheckedChangeListener;
import dorverex.ConnectionState;
import dorverex.DialogManager;
import dorverex.DialogType;
import dorverex.DismissClickListener;
import dorverex.MenuWidthListener;
import dorverex.SessionDialog;

import config.AppConfig;

import comm.pipe.CommModule;

/**
 * The constructor registers the view in two InSessionController listener lists, and that is how
 * onError and the marker callbacks reach it.
 */
public class GoToUserInterface
  extends FrameLayout
  implements KeyboardListener, ConnectionMarker, ErrorListener
    // The session client's pushed commands (timeoutWarning, restartingSS, restartedSS) reach the
    // registered interfaces as session markers.
    , SessionMarker
{
  /**
   * Shows every session dialog; its currentDialog is read so that a second disconnected or
   * inactivity dialog is not stacked.
   */
  public final DialogManager dialogManager;
  /**
   * Root child of this view; it holds the surface, key bar and toolbar and reports keyboard
   * changes through the KeyboardListener interface.
   */
  public final KeyboardDetectingLayout keyboardLayout;
  /**
   * Owns the key handler map keyed by KeyState and the current keyState; its surfaceView is set
   * once the surface exists.
   */
  public final ActivitySessionBinding keyboardManager;
  /**
   * This poster and viewerCallback are handed to the controller as its session and viewer
   * callbacks.
   */
  public final UiPoster sessionCallback;
  public final UiPoster viewerCallback;
  public final JediScreen renderController;
  public final RenderSurfaceView glView;
  /**
   * Set by ShowProgressTask and cleared by DismissProgressTask; null when no progress dialog is
   * held.
   */
  public ProgressDialog progressDialog;
  public MenuWidthListener preDrawListener;
  public ViewTreeObserver treeObserver;
  /**
   * Created with the constructing thread's looper, so every posted task and delayed poll runs on
   * that thread.
   */
  public final Handler handler = new Handler();
  /**
   * The open gesture guide, or null; GestureHelpTask replaces it and setGestureScreenPhone
   * relayouts it.
   */
  public Dialog gestureDialog = null;
  /**
   * The inflated key bar; setKeyboardBarVisible shows and hides it, and ShowProgressTask hides it.
   */
  public View keyboardExtensionView = null;
  public boolean enabledFlag = true;
  /**
   * Set by startScreenSharing; setMouseMode shows the stylus image toast only after this is true.
   */
  public boolean screenSharingStarted = false;
  /**
   * Each ConnectionState pairs this interface with a code; codes 0 through 11 are each used once,
   * counting the keyboard binding (1) and the S Pen detachment listener (2) made in the
   * constructor.
   */
  public final ConnectionState retryListener = new ConnectionState(this, 3);
  public final ConnectionState reconnectListener = new ConnectionState(this, 4);
  public final ConnectionState timeoutListener = new ConnectionState(this, 5);
  public final ConnectionState timeoutCancelListener = new ConnectionState(this, 6);
  public final ConnectionState errorDismissListener = new ConnectionState(this, 7);
  public final ConnectionState disconnectConfirmListener = new ConnectionState(this, 8);
  public final ConnectionState disconnectCancelListener = new ConnectionState(this, 9);
  public final ConnectionState connectionLostListener = new ConnectionState(this, 10);
  public final ConnectionState idleWarningListener = new ConnectionState(this, 11);
  public final ConnectionState idleTimeoutListener = new ConnectionState(this, 0);
  /**
   * Refers to the same object as renderController once the constructor assigns it; checkNetwork
   * and startScreenSharing test it for null.
   */
  public JediScreen controller;
  public static final int defaultIndex = 0;
  /**
   * Pointer mode: 1 with the mouse shown, 4 with it hidden, 2 for the stylus layouts; the
   * constructor sets it from the saved mouse preference.
   */
  public int mouseMode = 0;
  /**
   * Flipped by toggleRightClick; in mode 2 the toggle icon changes too.
   */
  public boolean rightClickEnabled = false;
  /**
   * Decides whether the constructor registers an S Pen detachment listener.
   */
  public final boolean isSamsung = android.os.Build.MANUFACTURER.toLowerCase().contains("samsung");
  public SPenEventLibrary spenLibrary;
  /**
   * Key bar buttons share this listener (code 0), and toolbar items share the next one (code 1).
   */
  public final ButtonClickListener keyClickListener = new ButtonClickListener(this, 0);
  public final ButtonClickListener toolbarClickListener = new ButtonClickListener(this, 1);
  /**
   * Elapsed-realtime stamp of the last idle warning shown; IdleWarningTask compares against it to
   * throttle warnings.
   */
  public long lastIdleCheckTime = 0L;
  /**
   * Last level from checkConnectionQuality. It starts at 0, the no-problem level, so a healthy
   * first check shows no toast.
   */
  public int connectionQualityLevel = defaultIndex;
  
  public GoToUserInterface(Context context)
  {
    super(context);
    Logger2.debug("GoToUserInterface: FSA: GotoUserInterface constructor");
    dialogManager = new DialogManager(context);
    keyboardLayout = new KeyboardDetectingLayout(context);
    keyboardLayout.setListener(this);
    InSessionController.getInstance().userInterfaces.registerListener(this);
    // A saved preference of true gives mouse mode 1 and false gives 4; mode 2 is never chosen at
    // startup.
    if (CommonUtils.shouldShowMouse()) {
      mouseMode = 1;
    } else {
      mouseMode = 4;
    }
    InSessionController.getInstance().listeners.registerListener(this);
    keyboardManager = new ActivitySessionBinding(context, this.keyboardLayout, new ConnectionState(this, 1));

    // This first poster goes only into the JediScreen constructor; the other two become its
    // session and viewer callbacks further down.
    UiPoster screenPoster = new UiPoster(this);
    sessionCallback = new UiPoster(this);
    viewerCallback = new UiPoster(this);
    // Because keyboardLayout is a child of this view, findViewById on this view reaches the
    // surface, key bar and toolbar added to it below.
    addView(this.keyboardLayout);
    JediScreen screen = new JediScreen(screenPoster);
    screen.extraListener = null;
    RenderSurfaceView surfaceView = new RenderSurfaceView(context);
    screen.surfaceView = surfaceView;
    surfaceView.setFocusableInTouchMode(true);
    surfaceView.setFocusable(true);
    // Touch, hover, generic motion and key input on the surface all go to the same JediScreen.
    surfaceView.setOnTouchListener(new TouchListener(screen, 0));
    surfaceView.setOnHoverListener(new HoverListener(screen));
    surfaceView.setOnGenericMotionListener(new GenericMotionListener(screen));
    surfaceView.setOnKeyListener(new ScreenKeyListener(screen, 1));
    // The renderer is stored on the screen as well as set on the surface, so the display metrics
    // below can reach it.
    surfaceView.setRenderer(screen.renderer = new OpenGLRenderer(context));
    surfaceView.setRenderMode(0);
    this.keyboardLayout.addView(surfaceView);
    surfaceView.requestFocus();
    renderController = screen;
    this.glView = surfaceView;
    this.keyboardManager.surfaceView = this.glView;
    // -2 is WRAP_CONTENT and rule 12 is ALIGN_PARENT_BOTTOM, which pins the key bar to the bottom
    // of its parent.
    RelativeLayout.LayoutParams layoutParamsForScrollView = new RelativeLayout.LayoutParams(-2, -2);
    layoutParamsForScrollView.addRule(12);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    if (RallaRoApplication.instance.largeScreen) {
      keyboardExtensionView = inflater.inflate(R.layout.keyboard_extention_tablet, null);
    }
    else {
      keyboardExtensionView = inflater.inflate(R.layout.keyboard_extention_phone, null);
    }

    this.keyboardExtensionView.setLayoutParams(layoutParamsForScrollView);
    this.keyboardLayout.addView(this.keyboardExtensionView);
    // The key bar starts GONE until setKeyboardBarVisible shows it.
    this.keyboardExtensionView.setVisibility(8);
    int toolBarViewId;
    if (RallaRoApplication.instance.largeScreen) {
      toolBarViewId = R.layout.control_bar_tablet;
    } else {
      toolBarViewId = R.layout.control_bar_phone;
    }

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);

    // Rule 10 is ALIGN_PARENT_TOP, which places the toolbar at the top.
    layoutParams.addRule(10);
    LayoutInflater inflaterForToolBar = (LayoutInflater)context.getSystemService("layout_inflater");
    // Inflated against this view but not attached; it is added to keyboardLayout further down.
    View toolbarView = inflaterForToolBar.inflate(toolBarViewId, this, false);
    toolbarView.setLayoutParams(layoutParams);

    List<View> toolBarItems = new ArrayList();
    toolBarItems.add(toolbarView.findViewById(R.id.keyboard));
    toolBarItems.add(toolbarView.findViewById(R.id.disconnect));
    toolBarItems.add(toolbarView.findViewById(R.id.dynamicMenu));
    toolBarItems.add(toolbarView.findViewById(R.id.ctrlAltDel));
    toolBarItems.add(toolbarView.findViewById(R.id.gestureHelp));
    toolBarItems.add(toolbarView.findViewById(R.id.showPrefs));
    toolBarItems.add(toolbarView.findViewById(R.id.toggleRightClick));
    toolBarItems.add(toolbarView.findViewById(R.id.dynamicMenuBackground));
    toolBarItems.add(toolbarView.findViewById(R.id.mouseButton));
    toolBarItems.add(toolbarView.findViewById(R.id.setRightClick));
    // Each of these ids must exist in the inflated toolbar layout, because setOnClickListener is
    // called without a null check.
    for (int index = 0; index < toolBarItems.size(); index++) {
      ((View)toolBarItems.get(index)).setOnClickListener(this.toolbarClickListener);
    }
    // The pre-draw listener receives this interface and is attached to the toolbar's tree
    // observer, which is kept in treeObserver.
    this.preDrawListener = new MenuWidthListener(this);

    this.treeObserver = toolbarView.getViewTreeObserver();
    this.treeObserver.addOnPreDrawListener(this.preDrawListener);
    this.keyboardLayout.addView(toolbarView);

    // controller must be set before checkNetwork below, because that method only reschedules
    // itself while controller is non-null.
    this.controller = this.renderController;
    this.controller.sessionCallback = this.sessionCallback;
    this.controller.viewerCallback = this.viewerCallback;
    // Pushes the startup mouse mode into the controller and its KeyMapper, the same sync that
    // setMouseMode does later.
    int mode = this.mouseMode;
    this.controller.mouseMode = mode;
    KeyMapper keyMapper = this.controller.keyMapper;
    if (keyMapper != null && mode != keyMapper.mode) {
      keyMapper.setMode(mode);
    }

    // The context must be an Activity; the cast reads the default display's metrics for the
    // controller and the renderer.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    this.controller.displayMetrics = displayMetrics;
    this.controller.renderer.setDisplayMetrics(displayMetrics);
    this.controller.userInterface = this;
    ((ToggleButton)findViewById(R.id.mouseButton)).setChecked(CommonUtils.shouldShowMouse());
    // The first network check runs now at attempt 0, then every five seconds.
    checkNetwork(defaultIndex);
    // Only on Samsung devices is the S Pen library created, with a code 2 ConnectionState as its
    // detachment listener.
    if (isSamsung) {
      spenLibrary = new SPenEventLibrary();
      spenLibrary.registerSPenDetachmentListener(getContext(), new ConnectionState(this, 2));
    }
  }
  
  // Polls the session latency and tells the user when the connection quality changes.
  public static void checkConnectionQuality(GoToUserInterface gtui)
  {
    DialogManager dialogManager = gtui.dialogManager;
    // With no viewer the method returns before posting the next check, which ends the polling
    // chain.
    if (InSessionController.getInstance().viewer == null) {
      return;
    }
    InSessionController sessionController = InSessionController.getInstance();
    int levelIndex = 0;
    // Read latency is tested first, from the highest threshold down; write latency is read only
    // when read latency is 7000 or less.
    long latency = sessionController.viewer.session.commModule.getReadLatency();
    // Read levels: above 240000 gives 8, above 120000 gives 7, above 10000 gives 6, above 7000
    // gives 1. Example: a read latency of 8000 gives level 1 and the viewer-side intermittent
    // toast.
    if (240000L < latency) {
      levelIndex = 8;
    } else if (120000L < latency)
    {
      levelIndex = 7;
    } else if (10000L < latency)
    {
      levelIndex = 6;
    } else if (7000L < latency)
    {
      levelIndex = 1;
    } else {
      // Write levels follow the same thresholds with 4, 3, 2 and 5. Example: read 5000 and write
      // 15000 give level 2 and the host problem toast.
      latency = sessionController.viewer.session.commModule.getWriteLatency();
      if (240000L < latency) {
        levelIndex = 4;
      } else if (120000L < latency)
      {
        levelIndex = 3;
      } else if (10000L < latency)
      {
        levelIndex = 2;
      } else if (7000L < latency)
      {
        levelIndex = 5;
      } else {
        // Both latencies at 7000 or below give level 0.
        levelIndex = defaultIndex;
      }
    }
    // Nothing is shown while the level stays the same; the new level is stored before the switch,
    // so a repeated level stays quiet.
    if (levelIndex != gtui.connectionQualityLevel) {
      gtui.connectionQualityLevel = levelIndex;
      switch (gtui.connectionQualityLevel) {
        case 3: 
        case 7: 
          // Levels 3 and 7 share a case, but only level 7 shows the reconnect and retry dialog;
          // level 3 only updates the stored level.
          if (levelIndex == 3)
          {
            break;
          }
          SessionDialog dlg = new SessionDialog(gtui.getContext(), gtui.reconnectListener, gtui.retryListener);
          dialogManager.showDialog(dlg);
          break;
        case 4: 
        case 8: 
          // Session resources stop for levels 4 and 8 even when the dialog below is skipped.
          InSessionController.getInstance().stopSessionResources();
          boolean lostCommunication = gtui.connectionQualityLevel == 4;
          SessionDialog currentDialog = dialogManager.currentDialog;
          DialogType type = currentDialog == null ? DialogType.eUnknown : currentDialog.getType();
          // An already open disconnected dialog is left alone instead of stacking a second one.
          if (type == DialogType.eDisconnected)
          {
            break;
          }
          String message;
          // Level 4, from write latency, gets the lost-connection-with-host message; level 8, from
          // read latency, gets the disconnected message.
          if (lostCommunication) {
            message = gtui.getContext().getString(R.string.lost_connection_with_host);
          } else {
            message = gtui.getContext().getString(R.string.disconnected);
          }
          // The broker member name is the format argument for the chosen message.
          message = MessageFormat.format(message, InSessionController.getInstance().getBrokerMemberName());
          dialogManager.showDialog(new SessionDialog(gtui.getContext(), message, gtui.getContext().getString(R.string.connection_Lost), gtui.connectionLostListener));
          AnalyticsHelper.getInstance().logEvent(gtui.getContext().getString(R.string.g2p_fir_en_insession), gtui.getContext().getString(R.string.g2p_fir_pn_connection_lost_disconnect));
          break;
        case 1: 
          gtui.showToast(gtui.getContext().getString(R.string.intermittent_internet_problem_viewer));
          break;
        case 5: 
          gtui.showToast(gtui.getContext().getString(R.string.intermittent_internet_problem_host));
          break;
        case 2: 
          gtui.showToast(gtui.getContext().getString(R.string.internet_problem_host));
          break;
        case 6: 
          gtui.showToast(gtui.getContext().getString(R.string.internet_problem_viewer));
          break;
        // Level 0 after any other level tells the user the connection has recovered.
        case 0: 
          gtui.showToast(gtui.getContext().getString(R.string.connection_resolved));
      }
      
    }
    // Reached on every path except the no-viewer return, so the check repeats every five seconds.
    gtui.handler.postDelayed(new ConnectionQualityRetryTask(gtui), 5000L);
  }
  
  @Override
  public final void onError(int code, String message)
  {
    // Posting moves the dialog work onto the handler's thread, whatever thread onError is called
    // on.
    handler.post(new ErrorDialogTask(this, code, message));
  }
  
  public final void setDynamicMenuVisible(boolean isVisible)
  {
    View menuBackground = findViewById(R.id.dynamicMenuBackground);
    // Visibility 8 is GONE and 0 is VISIBLE; the rest of this class uses the same constants.
    if (!isVisible) {
      menuBackground.setVisibility(8);
      return;
    }
    menuBackground.setVisibility(0);
  }
  
  public final boolean handleMenuAction(int itemId)
  {
    // Returns true for each handled toolbar id; anything else, including the dynamic menu ids,
    // returns false.
    switch (itemId) {
      case R.id.keyboard: 
      {
        View nativeView = this.controller.surfaceView;
        Context context = nativeView.getContext();
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService("input_method");
        
        nativeView.requestFocus();
        // Flag 2 is SHOW_FORCED; after focusing the surface, the toggle shows the soft keyboard if
        // it is hidden and hides it if it is shown.
        inputManager.toggleSoftInputFromWindow(nativeView.getWindowToken(), 2, 0);
        return true;
      }
      case R.id.disconnect: 
        disconnect();
        return true;
      case R.id.ctrlAltDel: 
        this.controller.textSink.matches(JediScreen.resetEvent);
        return true;
      case R.id.gestureHelp: 
        showGestureHelp();
        return true;
      case R.id.showPrefs: 
        InSessionController.getInstance().client.sendMessage2("showPrefs", null);
        return true;
      case R.id.toggleRightClick: 
        toggleRightClick();
        return true;
      case R.id.mouseButton: 
        // The saved preference, not mouseMode, decides the direction: a shown mouse switches to
        // mode 4 and a hidden one to mode 1.
        if (CommonUtils.shouldShowMouse()) {
          setMouseMode(4);
          AnalyticsHelper.getInstance().logEvent(getContext().getString(R.string.g2p_fir_en_insession), getContext().getString(R.string.g2p_fir_pn_mouse_off));
        } else {
          setMouseMode(1);
          AnalyticsHelper.getInstance().logEvent(getContext().getString(R.string.g2p_fir_en_insession), getContext().getString(R.string.g2p_fir_pn_mouse_on));
        }
        return true;
      // Both right-click ids run the same toggle.
      case R.id.setRightClick: 
        toggleRightClick();
        return true;
    }
    return false;
  }
  
  public final void disconnect()
  {
    InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService("input_method");
    
    // The soft keyboard is hidden before the confirmation dialog appears; confirm and cancel go to
    // the two disconnect listeners.
    inputManager.hideSoftInputFromWindow(controller.surfaceView.getWindowToken(), 0);
    String consoleUserName = InSessionController.getInstance().getBrokerMemberName();
    SessionDialog dialog = new SessionDialog(getContext(), consoleUserName, disconnectConfirmListener, disconnectCancelListener);
    dialogManager.showDialog(dialog);
  }
  
  public final void setKeyboardBarVisible(boolean isVisible)
  {
    // Does nothing when no key bar was inflated.
    if (keyboardExtensionView != null)
    {
      if (isVisible)
      {
        keyboardExtensionView.setVisibility(0);
        keyboardExtensionView.requestLayout();

        // isMac gives the Win toggle the command key look.
        boolean isCMDMode = AppConfig.getInstance().isMac;
        WinKeyHandler keyHandler = (WinKeyHandler)((HashMap)keyboardManager.keyHandlers).get(KeyState.winKeyState);
        if (keyHandler != null) {
          Context winKeyContext = keyHandler.context;
          // A winState of -1 becomes 1 before the toggle is looked up again.
          if (keyHandler.winState == -1) {
            keyHandler.winState = 1;
          }
          CompoundButton toggleButton = keyHandler.winToggle;
          // The old toggle's checked state is copied onto the newly found R.id.win button, so
          // showing the bar again does not reset it.
          boolean toggled = false;
          if (toggleButton != null) {
            toggled = keyHandler.winToggle.isChecked();
          }
          // The Win handler's context must be an Activity for this lookup.
          keyHandler.winToggle = ((ToggleButton)((Activity) winKeyContext).findViewById(R.id.win));
          if (keyHandler.winToggle != null) {
            if (isCMDMode) {
              keyHandler.winToggle.setLines(0);

              Drawable cmdKeyboardBackground = winKeyContext.getResources().getDrawable(R.drawable.toggle_cmd_keyboard_button);
              
              keyHandler.winToggle.setBackgroundDrawable(cmdKeyboardBackground);
            }
            keyHandler.winToggle.setChecked(toggled);
          }
        }
        // Eleven key bar buttons share keyClickListener; ids missing from the current layout are
        // skipped by the null check.
        List<View> keyboardButtons = new ArrayList();
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.esc));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.win));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.ctrl));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.alt));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.del));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.page));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.function));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.arrowleftkey));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.arrowdownkey));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.arrowupkey));
        keyboardButtons.add(((Activity) getContext()).findViewById(R.id.arrowrightkey));
        for (int index = 0; index < keyboardButtons.size(); index++) {
          if (keyboardButtons.get(index) != null) {
            ((View)keyboardButtons.get(index)).setOnClickListener(this.keyClickListener);
          }
        }
        keyboardExtensionView.invalidate();
      } else {
        // Hiding posts KeyboardHiddenTask, which sends eKeyBoardHidden to every key handler.
        keyboardExtensionView.setVisibility(8);
        handler.post(new KeyboardHiddenTask(this));
      }
    }
  }
  
  // Retries every five seconds; after ten failed checks the session is reported as lost.
  public final void checkNetwork(int attempt)
  {
    ConnectivityManager manager = (ConnectivityManager)getContext().getSystemService("connectivity");
    NetworkInfo info = manager.getActiveNetworkInfo();

    // A missing network, or one that is neither connected nor connecting, counts as a failed
    // check.
    if ((info == null) || (!info.isConnectedOrConnecting()))
    {
      // Attempts start at 0, so ten failures raise the count to 10, and the eleventh failure in a
      // row shows the lost dialog, stops session resources and ends the poll.
      if (attempt == 10)
      {
        SessionDialog dialog = new SessionDialog(getContext(), getContext().getString(R.string.network_error), getContext().getString(R.string.connection_Lost), connectionLostListener);
        dialogManager.showDialog(dialog);
        AnalyticsHelper.getInstance().logEvent(getContext().getString(R.string.g2p_fir_en_insession), getContext().getString(R.string.g2p_fir_pn_connection_lost_disconnect));
        InSessionController.getInstance().stopSessionResources();
        return;
      }
      attempt++;
      
    }
    else
    {
      // Any successful check resets the count, so only consecutive failures add up.
      attempt = defaultIndex;
    }
    // Polling continues while the screen is held (onDestroy drops it), viewer or not.
    if (controller != null) {
      handler.postDelayed(new NetworkCheckTask(this, attempt), 5000L);
    }
  }
  
  public final void setMouseMode(int mode) {
    // Setting the current mode again does nothing, not even a toast.
    if (mouseMode != mode) {
      mouseMode = mode;
      JediScreen screen = controller;
      // The controller and its KeyMapper get the new mode before the toolbar views change.
      screen.mouseMode = mode;
      KeyMapper keyMapper = screen.keyMapper;
      if (keyMapper != null && mode != keyMapper.mode) {
        keyMapper.setMode(mode);
      }
      boolean setMouseStylus = false;
      if (mode == 2) {
        setMouseStylus = true;
      }
      ImageView toggleRightClick = (ImageView)findViewById(R.id.toggleRightClick);
      // The right-click toggle image is visible only in mode 2; a mode other than 1, 2 or 4
      // changes nothing below it.
      if (setMouseStylus) {
        toggleRightClick.setVisibility(0);
      } else {
        toggleRightClick.setVisibility(8);
      }
      View setRightClick = findViewById(R.id.setRightClick);
      View dividerLine2 = findViewById(R.id.dividerLine2);
      View mouseButton = findViewById(R.id.mouseButton);
      View dividerLine3 = findViewById(R.id.dividerLine3);
      // Modes 1 and 4 save the mouse preference, show a toast and show the right-click, mouse and
      // divider views; mode 2 hides them.
      if (mouseMode == 1)
      {
        showToast(getContext().getString(R.string.mouseOn));
        CommonUtils.setShowMouse(true);
        setRightClick.setVisibility(0);
        dividerLine2.setVisibility(0);
        mouseButton.setVisibility(0);
        dividerLine3.setVisibility(0);
      }
      else if (mouseMode == 4)
      {
        showToast(getContext().getString(R.string.mouseOff));
        CommonUtils.setShowMouse(false);
        setRightClick.setVisibility(0);
        dividerLine2.setVisibility(0);
        mouseButton.setVisibility(0);
        dividerLine3.setVisibility(0);
      }
      else if (mouseMode == 2)
      {
        setRightClick.setVisibility(8);
        dividerLine2.setVisibility(8);
        mouseButton.setVisibility(8);
        dividerLine3.setVisibility(8);
        // The stylus image toast appears only after screen sharing has started; gravity 16 is
        // CENTER_VERTICAL and duration 1 is LENGTH_LONG.
        if (screenSharingStarted)
        {
          ViewGroup toastLayout = new LinearLayout(getContext());
          ImageView toastImage = new ImageView(getContext());
          toastImage.setImageResource(R.drawable.stylus_toast);
          toastLayout.addView(toastImage);
          
          Toast toast = new Toast(getContext().getApplicationContext());
          toast.setGravity(16, 0, 0);
          toast.setDuration(1);
          toast.setView(toastLayout);
          toast.show();
        }
      }
    }
  }
  
  public final void showGestureHelp()
  {
    handler.post(new GestureHelpTask(this));
  }
  
  public final void showToast(String message) {
    // Null and empty messages are dropped; duration 1 is LENGTH_LONG.
    if ((message != null) && (message.length() > 0)) {
      Toast toast = Toast.makeText(getContext(), message, 1);
      toast.show();
    }
  }
  
  public final void startScreenSharing() {
    Logger2.debug("GoToUserInterface: FSA startScreenSharing ");
    screenSharingStarted = true;
    // Without a controller only the flag is set, and quality polling does not start here.
    if (controller != null) {
      Logger2.debug("GoToUserInterface: FSA connectSession ");
      controller.queueRedraw();
      // The first quality check runs five seconds after sharing starts, and each check then
      // reschedules itself.
      handler.postDelayed(new ConnectionQualityTask(this), 5000L);
    }
  }
  
  public final void toggleRightClick()
  {
    // In mode 2 the flag and the icon flip together.
    if (mouseMode == 2)
    {
      ImageView toggleRightClick = (ImageView)findViewById(R.id.toggleRightClick);
      if (!rightClickEnabled)
      {
        toggleRightClick.setImageResource(R.drawable.right_click_on);
        rightClickEnabled = true;
      }
      else
      {
        toggleRightClick.setImageResource(R.drawable.right_click_off);
        rightClickEnabled = false;
      }
    } else if (mouseMode == 1 || mouseMode == 4)
    {
      // In modes 1 and 4 only turning right-click on shows a toast, and turning it off is silent;
      // other modes leave the flag unchanged.
      if (!rightClickEnabled)
      {
        showToast(getContext().getString(R.string.setRightClickAction));
        rightClickEnabled = true;
      }
      else
      {
        rightClickEnabled = false;
      }
    }
  }
  
  public final void onDynamicMenuItem(int viewId) {
    View menuBackground = findViewById(R.id.dynamicMenuBackground);
    // A menu item hides the menu and runs its action; the menu button or its background toggles
    // the menu instead.
    if ((viewId != R.id.dynamicMenu) && (viewId != R.id.dynamicMenuBackground))
    {
      setDynamicMenuVisible(false);
      int itemViewId = viewId;
      handleMenuAction(itemViewId);

    }
    else
    {
      // Example: a GONE background makes the menu visible, and any other visibility hides it.
      setDynamicMenuVisible(menuBackground.getVisibility() == 8);
      View ctrlAltDelMenuItem = findViewById(R.id.ctrlAltDel);
      View dividerLine1 = findViewById(R.id.dividerLine1);
      // Ctrl+Alt+Del and its divider show only once the session controller reports started.
      if (InSessionController.getInstance().started)
      {
        ctrlAltDelMenuItem.setVisibility(0);
        dividerLine1.setVisibility(0);
      }
      else
      {
        ctrlAltDelMenuItem.setVisibility(8);
        dividerLine1.setVisibility(8);
      }
    }
  }
  
  public void setGestureScreenPhone(Configuration newConfig)
  {
    // Only relayouts a guide that is already open, and it always uses the phone layouts.
    if (gestureDialog != null) {
      if (mouseMode == 2) {
        gestureDialog.setContentView(R.layout.gesture_help_stylus);
      } else if (mouseMode == 4) {
        gestureDialog.setContentView(R.layout.gesturehelp_fingercontrol_phone);
      } else {
        gestureDialog.setContentView(R.layout.gesture_help_phone);
      }
      // The new content view needs its checkbox and close button wired again.
      BiometricCompatUtils.setupDialogAccessibility(gestureDialog);
      CheckBox showGestureCheckBox = (CheckBox)gestureDialog.findViewById(R.id.CheckBox_ShowGestureGuide);
      showGestureCheckBox.setChecked(CommonUtils.shouldShowGestureHelp());
      showGestureCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(1));
      
      View gestureDialogClose = gestureDialog.findViewById(R.id.CloseGestureGuide);
      gestureDialogClose.setOnClickListener(new DismissClickListener(gestureDialog));
    }
  }
  
  public void setView() {
    // The guide shows only when the preference is on and the context is a RallaRoActivity.
    if (CommonUtils.shouldShowGestureHelp() && (getContext() instanceof RallaRoActivity))
    {
      if (CommonUtils.shouldShowGestureHelp()) {
        // showGestureHelp only posts a task, so the dialog is built after the setContentView call
        // below has run.
        showGestureHelp();
      }
    }
    ((Activity) getContext()).setContentView(this);
    
    BiometricCompatUtils.setImportantForAccessibility(this, false);
    BiometricCompatUtils.setLightSystemBars(((Activity) getContext()).getWindow());

    // This check runs after the content view is set, so a throw here leaves the view in place.
    if (PendoHelper.instance == null) {
      throw new IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()");
    }
    PendoHelper.trackPage("ursa_rc_screen");
  }
}
