package app.session3

/**
 * The "RemoteAccessType" of a RemoteAccessEvent; SafeEnumSerializer turns any other name into
 * Unknown.
 */
enum class CustomerActionType {
    RemoteControl,
    Unknown,
}
