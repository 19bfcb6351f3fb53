/*
 * Fills one table that maps each listed BrokerErrorCode to a case number from 1 to 58, indexed by
 * the constant's ordinal. The array is created in a field initializer with one slot per constant,
 * then written once by the static initializer when the class is first used; after that it is only
 * read. Each number is the literal in its own write, not the enum's ordinal, so a constant's
 * ordinal and its case number can differ. The slot for any constant not listed stays 0.
 */
package com.rallaro.utils;

import app.broker.BrokerErrorCode;

/**
 * Maps BrokerErrorCode constants to case indices for switch statements.
 */
public abstract class ErrorCodeSwitchMap {
  /**
   * Because the length equals values().length, indexing with any constant's ordinal() stays inside
   * the array.
   */
  public static final int[] $SwitchMap$broker$BrokerErrorCode = new int[BrokerErrorCode.values().length];

  static {
    // Each write has its own try, so a NoSuchFieldError for one name skips only that slot and the
    // other 57 writes still run. The error is raised when the loaded enum lacks that constant.
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.BROKER_SESSION_TIMEOUT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.SAVED_PASSWORD_DISABLED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.SERVER_ERROR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      // CONNECTION_ERROR reads back 4; TwoFactorLoginTask stores this constant after a
      // ConnectException or an UnknownHostException.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.CONNECTION_ERROR.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.AUTHENTICATION_FAILED.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.PASSWORD_EXPIRED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.ACCOUNT_LOCKED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.COMPANY_SUSPENDED.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.COMPANY_DELETED.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBERSHIP_SUSPENDED.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.CORP_PLAN_EXPIRED.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      // No two constants share a slot or a number: CORP_PLAN_EXPIRED holds 11 and PLAN_EXPIRED
      // holds 12, so a reader of this table can tell them apart.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.PLAN_EXPIRED.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.ACCOUNT_INACTIVE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.NO_PLAN.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      // Each number is a literal inside its own write, so reordering these blocks changes nothing.
      // Editing a literal changes the value that every reader gets for that constant.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_LOCKED.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBERSHIP_DELETED.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBER_INVALID.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBER_DELETED.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBER_SUSPENDED.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.VIEWER_BLOCKED.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_OFFLINE.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      // MEMBER_INACTIVE holds 22 between two MACHINE_ entries; the table groups nothing by name,
      // and each constant carries only its own literal.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBER_INACTIVE.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_BLOCKED.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_INCOMPATIBLE.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NEEDS_OTP.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NEEDS_UPGRADE.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NOT_AUTHORIZED.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_RESTRICTED_ACCESS_TIMES.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_UNCONFIGURED.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      // MACHINE_IN_SESSION reads 30 and MACHINE_SECURITY_REASONS reads 31. Giving two constants
      // the same literal would make them indistinguishable to anything that reads this table.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_IN_SESSION.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_SECURITY_REASONS.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.SESSION_LIMIT_EXCEEDED.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      // ACCESS_DENIED holds 33. A slot left at 0 matches none of the numbered entries, so a reader
      // has to treat 0 as an unlisted constant.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.ACCESS_DENIED.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.METHOD_NOT_ALLOWED.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.RESPONSE_TYPE_NOT_SUPPORTED.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.CONTENT_LENGTH_REQUIRED.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.CONTENT_LENGTH_EXCEEDED.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBERSHIP_INACTIVE.ordinal()] = 38;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.NOT_IMPLEMENTED.ordinal()] = 39;
    } catch (NoSuchFieldError e) {}
    try {
      // REQUEST_PENDING gets 40; the values run densely from 1 to 58 with no gaps, one per write.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.REQUEST_PENDING.ordinal()] = 40;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.COMPANY_INVALID.ordinal()] = 41;
    } catch (NoSuchFieldError e) {}
    try {
      // REQUEST_RATE_LIMIT_EXCEEDED reads 42 because of this literal, not because of where the
      // constant sits in the enum.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.REQUEST_RATE_LIMIT_EXCEEDED.ordinal()] = 42;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_DELETED.ordinal()] = 43;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NOT_ACTIVE.ordinal()] = 44;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NAME_DELETED.ordinal()] = 45;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NAME_NOT_ACTIVE.ordinal()] = 46;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MACHINE_NOT_SHARED.ordinal()] = 47;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.OPERATION_NOT_ALLOWED.ordinal()] = 48;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.CONTENT_TYPE_NOT_SUPPORTED.ordinal()] = 49;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.INVALID_ARGUMENT.ordinal()] = 50;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.INVALID_SERVICE_URI.ordinal()] = 51;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.MEMBERSHIP_INVALID.ordinal()] = 52;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.SHARED_ACCESS_REGRANTED.ordinal()] = 53;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.SHARED_ACCESS_REVOKED.ordinal()] = 54;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.USER_AGENT_NOT_SUPPORTED.ordinal()] = 55;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.INCORRECT_LOGIN_OTP.ordinal()] = 56;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.INCORRECT_OTP_COUNT_EXCEEDED.ordinal()] = 57;
    } catch (NoSuchFieldError e) {}
    try {
      // INTERNAL_ERROR closes the table at 58; TwoFactorLoginTask stores it for any exception
      // other than a connection failure. A constant added to the enum needs its own block here
      // with an unused number, or its slot reads 0.
      $SwitchMap$broker$BrokerErrorCode[BrokerErrorCode.INTERNAL_ERROR.ordinal()] = 58;
    } catch (NoSuchFieldError e) {}
  }
}
