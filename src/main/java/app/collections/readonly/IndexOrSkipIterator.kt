/*
 * Wraps an iterator in one of two modes chosen by the constructor. Mode 0 pairs each element with
 * its position as an IndexedEntry. Mode 1 drops the first count elements of a sequence lazily, on
 * the first hasNext or next call. The remaining field holds the next index in mode 0 and the
 * number still to skip in mode 1.
 */
package app.collections.readonly

import a9.CollectionHelpers
import qe.KMarkers
import xe.SequenceBounds

class IndexOrSkipIterator : Iterator<Any?>, KMarkers {

    @JvmField
    val iterator: Iterator<Any?>
    @JvmField
    val mode: Int
    @JvmField
    var remaining: Int = 0

    constructor(iterator: Iterator<Any?>) {
        mode = 0
        this.iterator = iterator
    }

    constructor(bounds: SequenceBounds) {
        mode = 1
        iterator = bounds.sequence.iterator()
        remaining = bounds.count
    }

    override fun hasNext(): Boolean {
        when(mode) {
            0 -> return iterator.hasNext()
            else -> {
                // Skip the remaining leading elements first
                while(remaining > 0 && iterator.hasNext()) {
                    iterator.next()
                    remaining--
                }
                return iterator.hasNext()
            }
        }
    }

    override fun next(): Any? {
        when(mode) {
            0 -> {
                // The index is read before the increment, so the first entry gets 0. A negative
                // value means the counter wrapped past Int.MAX_VALUE.
                var i = remaining
                ++remaining
                if(i < 0)
                    CollectionHelpers.throwIndexOverflow()

                var index = i as Int
                val value = iterator.next()

                return IndexedEntry(index, value)
            }
            else -> {
                // With count 2 over a, b, c, d, the first call discards a and b and returns c.
                val source = iterator
                while(remaining > 0 && source.hasNext()) {
                    source.next()
                    remaining--
                }
                return source.next()
            }
        }
    }
}
