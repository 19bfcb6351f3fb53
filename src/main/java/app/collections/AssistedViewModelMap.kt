package app.collections

/**
 * The assisted factories of view models built with a creation callback, by view model class. The
 * app has none.
 */
object AssistedViewModelMap {
    @JvmField
    val factories: Map<Class<*>, Any> = emptyMap()
}
