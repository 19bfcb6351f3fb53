/*
 * Turns the holder's reader, which must be a BufferedReader, into a String iterator that reads one
 * line ahead. hasNext reads and caches a line, next returns it and clears the cache, and
 * endReached stops further reads.
 */
package io.lines

import app.collections.readonly.ReaderHolder
import java.io.BufferedReader
import java.util.NoSuchElementException

internal class LineIterator(@JvmField val source: ReaderHolder) : Iterator<String> {
    @JvmField
    var pendingLine: String? = null
    @JvmField
    var endReached: Boolean = false

    override fun hasNext(): Boolean {
        if (pendingLine == null && !endReached) {
            pendingLine = (source.reader as BufferedReader).readLine()
            if (pendingLine == null) {
                endReached = true
            }
        }
        return pendingLine != null
    }

    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val line = pendingLine!!
        pendingLine = null
        return line
    }
}
