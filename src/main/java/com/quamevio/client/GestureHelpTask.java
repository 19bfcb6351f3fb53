/*
 * Builds and shows the gesture guide dialog for the interface's current mouse mode and screen
 * size. It hides the soft keyboard, replaces any guide still showing, picks a layout, wires the
 * show-again checkbox and the close button, then shows the dialog. The dialog is kept in
 * gestureDialog, where setGestureScreenPhone can later swap its layout.
 */
package com.quamevio.client;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import app.ui2.BiometricCompatUtils;
import dorverex.CheckedChangeListener;
import dorverex.DismissClickListener;

class GestureHelpTask
  implements Runnable
{
  public final GoToUserInterface userInterface;
    
  public GestureHelpTask(GoToUserInterface ui)
  {
    userInterface = ui;
  }
  
  @Override
  public final void run() {
    InputMethodManager inputManager = (InputMethodManager)userInterface.getContext().getSystemService("input_method");
      
    // Hides the soft keyboard attached to the surface view's window.
    inputManager.hideSoftInputFromWindow(userInterface.controller.surfaceView.getWindowToken(), 0);
      
    // Dismissing first keeps only one guide open when the task runs again.
    if ((userInterface.gestureDialog != null) && (userInterface.gestureDialog.isShowing())) {
      userInterface.gestureDialog.dismiss();
      userInterface.gestureDialog = null;
    }
      
    userInterface.gestureDialog = new Dialog(userInterface.getContext());
    // A transparent ColorDrawable lets the layout supply its own background.
    userInterface.gestureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    // Mode 2 picks the stylus layout on any screen, mode 4 the finger control layout, and any
    // other mode the default guide; the last two come in tablet and phone forms.
    if (userInterface.mouseMode == 2) {
      userInterface.gestureDialog.setContentView(R.layout.gesture_help_stylus);
    } else if (userInterface.mouseMode == 4) {
      if (RallaRoApplication.instance.largeScreen) {
        userInterface.gestureDialog.setContentView(R.layout.gesturehelp_fingercontrol_tablet);
      } else {
        userInterface.gestureDialog.setContentView(R.layout.gesturehelp_fingercontrol_phone);
      }
    }
    else if (RallaRoApplication.instance.largeScreen) {
      userInterface.gestureDialog.setContentView(R.layout.gesture_help_tablet);
    } else {
      userInterface.gestureDialog.setContentView(R.layout.gesture_help_phone);
    }
      
    BiometricCompatUtils.setupDialogAccessibility(userInterface.gestureDialog);
    CheckBox showGestureCheckBox = (CheckBox)userInterface.gestureDialog.findViewById(R.id.CheckBox_ShowGestureGuide);
    // The checkbox starts from the saved show-gesture-help preference.
    showGestureCheckBox.setChecked(CommonUtils.shouldShowGestureHelp());
    showGestureCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(0));
      
    View gestureDialogClose = userInterface.gestureDialog.findViewById(R.id.CloseGestureGuide);
    gestureDialogClose.setOnClickListener(new DismissClickListener(userInterface.gestureDialog));
    userInterface.gestureDialog.show();
  }
}
