/*
 * Gives read-only lists their List behavior by walking iterators instead of using indexed access:
 * equality, hashing and index searches all work this way. Iteration, list iterators and sublists
 * come from helper objects built around this list. Elements are compared with ==, so null matches
 * null and other elements match by equals.
 */
package app.collections.readonly

import androidx.collection.q0_2

abstract class AbstractReadOnlyList : ReadOnlyCollectionBase(), kotlin.collections.List<Any?>{

    companion object {
        private val MAX_ARRAY_SIZE = 2147483639

        /**
         * Both collections must report accurate sizes. Once the sizes match, both iterators
         * advance together; the result is true when the first runs out and false at the first pair
         * that differs.
         */
        fun equals(c: kotlin.collections.Collection<*>, other: kotlin.collections.Collection<*>): Boolean {
            if(c.size != other.size)
                return false;
            else {
                val iterator2 = other.iterator()
                val iterator1 = c.iterator()

                do {
                    if(!iterator1.hasNext())
                        return true;
                } while(iterator1.next() == iterator2.next())

                return false;
            }
        }

        /**
         * Uses the java.util.List.hashCode formula: start at 1, then hash = 31 * hash +
         * elementHash, with null counting as 0. For [1, 2] that gives 32, then 32 * 31 + 2 = 994,
         * and overflow wraps silently.
         */
        fun hashCodeOfCollection(c: kotlin.collections.Collection<*>): Int {
            var hash = 1

            var elementHash: Int
            val iterator: Iterator<*> = c.iterator()

            while(iterator.hasNext()) {
                val obj = iterator.next()
                var i = hash * 31
                elementHash = 0

                if(obj != null) {
                    elementHash = obj.hashCode()
                }
                hash = i + elementHash
            }

            return hash
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is kotlin.collections.List<*>) {
            return false
        }

        return Companion.equals(this, other)
    }

    override fun hashCode(): Int {
        return Companion.hashCodeOfCollection(this)
    }

    override fun indexOf(element: Any?): Int {
        val iterator = iterator()
        var index = 0

        while (iterator.hasNext()) {
            if (iterator.next() == element) {
                return index
            }
            index++
        }
        return -1
    }

    override fun iterator(): Iterator<Any?> {
        return q0_2(this, 5) as Iterator<Any?>
    }

    override fun lastIndexOf(element: Any?): Int {
        // Starts past the last element and walks backward. After previous(), nextIndex() is the
        // index of the element just returned, so searching [a, b, a] for a yields 2.
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    override fun listIterator(): ListIterator<Any?> {
        return ReadOnlyListIterator(this, 0) as ListIterator<Any?>
    }

    override fun listIterator(index: Int): ListIterator<Any?> {
        return ReadOnlyListIterator(this, index) as ListIterator<Any?>
    }

    override fun subList(fromIndex: Int, toIndex: Int): kotlin.collections.List<Any?> {
        return ReadOnlySubList(this, fromIndex, toIndex) as kotlin.collections.List<Any?>
    }
}
