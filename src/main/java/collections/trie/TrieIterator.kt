/*
 * Walks a trie of 32-slot arrays in both directions, keeping in roots the chain of nodes from the
 * root down to the leaf that holds the current element. The inherited index is split into 5-bit
 * segments, one per level, and the low segment picks the slot in the leaf. After each step
 * climbPath rebuilds only the levels whose segment wrapped, through fillPath. endReached marks the
 * position just past the last element, where the path still points at the last leaf.
 */
package collections.trie

import app.util2.CommonHelpers
import java.util.NoSuchElementException

class TrieIterator<T>(root: Array<Any?>, start: Int, end: Int, depth: Int) :
    ValueIterator<T>(start, end) {
    var depth = 0

    var roots: Array<Any?>

    var endReached = false


    init {
        this.depth = depth
        this.roots = arrayOfNulls(depth)
        endReached = (start == end)
        roots[0] = root

        // An empty range still loads the path for index - 1, so previous() finds the last leaf
        // without refilling.
        fillPath(index - if (endReached) 1 else 0, 1)
    }


    val currentValue: T
        get() {
            val index = this.index and 31
            val data = roots[depth - 1] as Array<T>
            return data[index]
        }

    // Walks down from startDepth to the leaf, picking each child by a 5-bit segment of updatedIndex.
    fun fillPath(updatedIndex: Int, startDepth: Int) {
        // Example: with depth 3 and startDepth 1 the shifts are 10 for level 1 and 5 for level 2.
        var shift = (depth - startDepth) * 5
        for (i in startDepth until depth) {
            val node = roots[i - 1] as Array<Any?>
            val index = CommonHelpers.extractBits(updatedIndex, shift)

            roots[i] = node[index]

            shift -= 5
        }
    }

    // Refills the path below the levels whose index segments all equal digit.
    fun climbPath(digit: Int) {
        var shift = 0
        // Example: moving from 31 to 32 makes the low segment 0, so the path is rebuilt from level
        // 1 to load the next leaf.
        while (CommonHelpers.extractBits(index, shift) == digit) {
            shift += 5
        }
        if (shift > 0) {
            val startDepth = depth - 1 - shift / 5
            fillPath(index, startDepth + 1)
        }
    }


    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val data = currentValue

        index++
        if (index == size) {
            endReached = true
        } else {
            climbPath(0)
        }

        return data
    }

    override fun previous(): T {
        if (!hasPrevious()) throw NoSuchElementException()

        index--
        if (endReached) {
            endReached = false
        } else {
            climbPath(31)
        }
        return currentValue
    }
}
