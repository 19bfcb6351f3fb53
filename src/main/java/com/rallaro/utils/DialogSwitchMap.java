/*
 * Builds two lookup tables, one for each enum, indexed by a constant's ordinal and holding that
 * constant's case number. Both tables are filled once, in the static initializer, when the class
 * is first used, and are only read after that. Each array has one slot per enum constant, so any
 * ordinal is in range. Slots for constants not listed keep the default 0, which no listed constant
 * uses because numbering starts at 1. Every write sits in its own try, so one NoSuchFieldError
 * cannot stop the rest.
 */
package com.rallaro.utils;

import broker.AccessCodePrompt;
import broker.SessionMessage;

/**
 * Maps SessionMessage and AccessCodePrompt constants to case indices
 * for switch statements.
 */
public abstract class DialogSwitchMap {
  /**
   * Sized from values().length in a field initializer, which runs before the static block below,
   * so the writes find the array ready. For example, a read at localComm_Message.ordinal() returns
   * 1, whatever that ordinal is.
   */
  public static final int[] $SwitchMap$broker$SessionMessage = new int[SessionMessage.values().length];
  /**
   * Blank final: it receives its array exactly once, inside the static block, before any of its
   * entries is written.
   */
  public static final int[] $SwitchMap$broker$AccessCodePrompt;

  static {
    // If a named constant is absent from the SessionMessage class loaded at run time, the field
    // access throws NoSuchFieldError; the empty catch leaves that slot at 0 and the next write
    // still runs.
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.localComm_Message.ordinal()] = 1;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.AnotherUser_Message.ordinal()] = 2;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.UserQuit_Message.ordinal()] = 3;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.None_Message.ordinal()] = 4;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.GST_Message.ordinal()] = 5;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.Authentication_Message.ordinal()] = 6;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.UpgradeQuit_Message.ordinal()] = 7;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.GuestInactivityTimeout_Message.ordinal()] = 8;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.InactivityTimeout_Message.ordinal()] = 9;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.RemoteClose_Message.ordinal()] = 10;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.QuitLocalError_Message.ordinal()] = 11;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.GuestQuitLocalError_Message.ordinal()] = 12;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$SessionMessage[SessionMessage.Default_code.ordinal()] = 13;
    } catch (NoSuchFieldError e1) {}
    // This assignment has to stay ahead of the AccessCodePrompt writes that follow, since they all
    // index into this array.
    $SwitchMap$broker$AccessCodePrompt = new int[AccessCodePrompt.values().length];
    try {
      // Numbering restarts at 1 here. The two tables are separate arrays, so a 1 here and a 1 in
      // the SessionMessage table never collide.
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Enter_Access_Code.ordinal()] = 1;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.PleaseEnterTheAccessCode.ordinal()] = 2;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Invalid_Access_Code.ordinal()] = 3;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Incorrect_Access_Code.ordinal()] = 4;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Waiting_Title.ordinal()] = 5;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Waiting_Message.ordinal()] = 6;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Client_Authorization.ordinal()] = 7;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.UnableToAuthenticateTitle.ordinal()] = 8;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.UnableToAuthenticateMessage.ordinal()] = 9;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Retry.ordinal()] = 10;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.Cancel.ordinal()] = 11;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.AuthenticatingTitle.ordinal()] = 12;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.AuthenticatingMessage.ordinal()] = 13;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.AccessDeniedTryAgain.ordinal()] = 14;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.RadiusServerDidNotRespond.ordinal()] = 15;
    } catch (NoSuchFieldError e1) {}
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.AccessDeniedTitle.ordinal()] = 16;
    } catch (NoSuchFieldError e1) {}
    // SwitchingUsers closes this table at 17, one number for each of the 17 constants listed; any
    // other AccessCodePrompt constant reads 0.
    try {
      $SwitchMap$broker$AccessCodePrompt[AccessCodePrompt.SwitchingUsers.ordinal()] = 17;
    } catch (NoSuchFieldError e1) {}
  }
}
