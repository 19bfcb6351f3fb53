/*
 * Lists keys for the titles, messages and buttons of the access-code, authentication, waiting and
 * guest-session dialogs, as bare constants with no text attached.
 */
package app.broker;

public enum DialogTextKey {
    Default_code,
    Waiting_Title, Waiting_Message, Starting_Guest_Title, Starting_Guest_Message ,
    Invalid_Access_Code,
    Incorrect_Access_Code,
    Enter_Access_Code,
    Client_Authorization,
    UnableToAuthenticateTitle,
    UnableToAuthenticateMessage,
    Retry,
    Cancel,
    AuthenticatingTitle,
    AuthenticatingMessage,
    StartingGuestSessionTitle,
    StartingGuestSessionMessage,
    AccessDeniedTryAgain,
    SwitchingUsers,
    PleaseEnterTheAccessCode,
    RadiusServerDidNotRespond,
    AccessDeniedTitle
}
