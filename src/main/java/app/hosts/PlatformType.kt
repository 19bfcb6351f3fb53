package app.hosts

/** The device platform that picks the row's icon in HostAdapter. */
enum class PlatformType {
    WIN,
    MAC,
    UNKNOWN
}
