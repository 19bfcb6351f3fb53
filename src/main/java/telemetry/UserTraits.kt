package telemetry

/**
 * The traits of an identified analytics user, by name.
 */
class UserTraits : LinkedHashMap<String, Any?>() {
    /** Sets trait [key] to [value]; returns these traits. */
    fun putTrait(value: Any?, key: String): UserTraits {
        this[key] = value
        return this
    }

    companion object {
        @JvmStatic
        fun create(): UserTraits = UserTraits()
    }
}
