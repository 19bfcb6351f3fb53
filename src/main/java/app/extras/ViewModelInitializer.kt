/*
 * Holds a clazz value and a function taking CreationExtras, nothing more.
 */
package app.extras

import kotlin.jvm.internal.h_2

class ViewModelInitializer(
    val clazz: h_2,
    val initializer: (CreationExtras) -> Any?,
)
