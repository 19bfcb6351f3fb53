package telemetry

/**
 * The properties of an analytics event, by name.
 */
class EventProperties : LinkedHashMap<String, Any?>() {
    /** Sets property [key] to [value]; returns these properties. */
    fun putProperty(value: Any?, key: String): EventProperties {
        this[key] = value
        return this
    }
}
