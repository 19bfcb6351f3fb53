/*
 * Six ranked constants with no fields and no behavior.
 */
package app.auth.ui;

public enum LogEmitState {
    OTP_EDITTEXT_RANK_1,
    OTP_EDITTEXT_RANK_2,
    OTP_EDITTEXT_RANK_3,
    OTP_EDITTEXT_RANK_4,
    OTP_EDITTEXT_RANK_5,
    OTP_EDITTEXT_RANK_6;

    LogEmitState() {

    }
}
