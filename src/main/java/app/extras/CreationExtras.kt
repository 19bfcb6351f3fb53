/*
 * Abstract base keeping extras in an insertion-ordered map; equality, hash and text come from that
 * map alone, whatever the subclass.
 */
package app.extras

import java.util.LinkedHashMap

public abstract class CreationExtras {

    val extras = LinkedHashMap<Key<*>, Any?>()

    public abstract operator fun <T> get(key: Key<T>): T?

    final override fun equals(other: Any?): Boolean {
        return other is CreationExtras && extras == other.extras
    }

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"
}
