/*
 * Static helpers for two concerns. The first stores a member's locale in shared preferences and
 * sets the app locale. The second shows or hides the soft keyboard for an activity. The keyboard
 * helpers find the activity's content view and pass it to one routine that chooses between show
 * and hide.
 */
package com.rallaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.RallaRoApplication;

import app.log.Logger2;

import java.util.Locale;

public abstract class InputHelper {

 /**
  * Calls CommonUtils.checkLocale() first, then sets the app locale to Locale.US every time.
  */
 public static void resetToDefaultLocale() {
   CommonUtils.checkLocale();

   // This is the default locale
   Locale locale = Locale.US;

   RallaRoApplication.instance.setAppLocale(locale);
 }

  public static void saveMemberLocale(RestMessages.Member member) {
    if (!member.getUserLocale().isEmpty()) {
      String getLocale = member.getUserLocale();
      SharedPreferences.Editor editor = CommonUtils.prefs.edit();
      
      if (getLocale != null)
        editor.putString("USER_LOCALE", getLocale);
      else
        editor.putString("USER_LOCALE", "");

      // commit() writes synchronously, so the stored value is already in place when checkLocale()
      // runs.
      editor.commit();

      CommonUtils.checkLocale();

      Locale locale = Locale.US;
      RallaRoApplication.instance.setAppLocale(locale);

    } else {

      // An empty member locale clears the stored value to an empty string. This branch skips
      // checkLocale() but still passes Locale.US to setAppLocale.
      SharedPreferences.Editor editor = CommonUtils.prefs.edit();
      editor.putString("USER_LOCALE", "");
      editor.commit();

      RallaRoApplication.instance.setAppLocale(Locale.US);
    }
  }

  public static void showOrHideKeypad(Activity context, View view, KeypadVisibility visibility) {

    try {
      // getSystemService may return null, hence the check. Any exception, such as one from a null
      // view, is logged here rather than thrown to the caller.
      InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

      if (imm != null) {
        if (visibility == KeypadVisibility.HIDE) {
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else if (visibility == KeypadVisibility.SHOW) {
          imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
      }
    } catch (Exception ex) {
      Logger2.error("Helper:showOrHideKeypad Exception" + ex.getMessage());
    }
  }

  /**
   * Static synchronized, so hide and show calls from different threads take turns on the
   * InputHelper class lock.
   */
  public static synchronized void hideKeypad(Activity context) {
    // Getting top-level view
    View v = context.findViewById(android.R.id.content); 

    showOrHideKeypad(context, v, KeypadVisibility.HIDE);
  }

  public static synchronized void showKeypad(Activity context) {
    // Getting top-level view
    View v = context.findViewById(android.R.id.content); 

    showOrHideKeypad(context, v, KeypadVisibility.SHOW);
  }
}
