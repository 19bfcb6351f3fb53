package app.hosts

/** A device's state as the list shows it, worked out by HostModel.getHostStatus. */
enum class HostStatus {
    ONLINE,
    OFFLINE,
    INSESSION,
    UNKNOWN
}
