/*
 * Subclass that copies another instance's entries when built; get casts stored values to the key's
 * type unchecked.
 */
package app.extras

class MutableCreationExtras : CreationExtras {

    constructor(initialExtras: CreationExtras) {
        extras.putAll(initialExtras.extras)
    }

    constructor() : this(EmptyCreationExtras)

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return extras[key] as T?
    }
}
