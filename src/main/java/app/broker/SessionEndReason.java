/*
 * Lists the reasons a remote session can end, as bare constants with no attached text.
 */
package app.broker;

public enum SessionEndReason {
    Default_code, localComm_Message, AnotherUser_Message, UserQuit_Message,
    None_Message, GST_Message, Authentication_Message, UpgradeQuit_Message, GuestInactivityTimeout_Message,
    InactivityTimeout_Message, RemoteClose_Message, QuitLocalError_Message, GuestQuitLocalError_Message
}
