/*
 * Wraps one JSON event string together with the wall-clock time it was created. Equality and
 * hashing use both, so identical JSON made in different milliseconds gives unequal items.
 */
package app.logging

class SplunkLogItem(val eventJson: String) {
    /**
     * SplunkWriter.flushEvents compares the oldest item's timestamp against 30 seconds ago to
     * decide whether a small queue is due to be sent.
     */
    val timestamp = System.currentTimeMillis()
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplunkLogItem) return false

        if (timestamp != other.timestamp) return false
        if (eventJson != other.eventJson) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + eventJson.hashCode()
        return result
    }

    override fun toString(): String {
        return "SplunkLogItem(timestamp=$timestamp, eventJson=$eventJson)"
    }
}
