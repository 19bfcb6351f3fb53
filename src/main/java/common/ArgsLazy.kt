package common

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy
import kotlin.reflect.KClass

/**
 * A fragment's navigation arguments, read on first use of [value] through the navigation library's
 * NavArgsLazy from [argsClass] (a NavArgs with a static fromBundle) and the Bundle of
 * [argumentProducer].
 */
class ArgsLazy : Lazy<NavArgs> {
    var argsClass: KClass<out NavArgs>? = null
    var argumentProducer: (() -> Bundle)? = null
    private var cached: NavArgs? = null

    override val value: NavArgs
        get() = cached ?: @Suppress("UNCHECKED_CAST") NavArgsLazy(argsClass as KClass<NavArgs>, argumentProducer!!).value.also { cached = it }

    override fun isInitialized(): Boolean = cached != null
}
