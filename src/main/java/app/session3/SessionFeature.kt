package app.session3

/**
 * A session feature as the backend names it in ConsoleConnected, FeaturesEnabled and
 * FeaturesDisabled; FeaturesSerializer turns names it doesn't know into Unknown.
 */
enum class SessionFeature {
    Chat,
    RemoteView,
    InitiateRemoteControl,
    RemoteControl,
    MonitorSwitch,
    ScreenBlanking,
    CameraShare,
    CtrlAltDel,
    Unknown,
    AdminMode,
    Reboot,
    Annotation,
}
