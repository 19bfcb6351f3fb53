package entrypoints

import ed.ComponentHolder
import ed.ComponentProvider

/**
 * Finds the component behind an object: a component is returned as it is, a holder (Application,
 * Activity, Fragment, component manager) gives the component it builds. The entry point class
 * names what the caller reads from it.
 */
object EntryPointAccessors {
    @JvmStatic
    fun get(holder: Any, entryPoint: Class<*>): Any {
        if (holder is ComponentHolder) return holder
        if (holder is ComponentProvider) return holder.generatedComponent()
        throw IllegalStateException(
            "Given component holder ${holder.javaClass} does not implement " +
                "${ComponentHolder::class.java} or ${ComponentProvider::class.java}"
        )
    }
}
