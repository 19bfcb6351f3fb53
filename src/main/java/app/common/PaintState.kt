package app.common

import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray

import androidx.collection.o0_2
import androidx.collection.q0_2

import app.collections.readonly.ArrayUtils
import app.collections.readonly.CollectionUtils2
import app.computerlist.ListenerRegistry

import colors.ColorConverter

import core.AppConfig
import core.ConnectionManager
import core.PermissionDescriptor

import sequences.SequenceUtils
import sequences.SequenceView

import navigation.DisplayRecord
import navigation.NavDestination
import navigation.NavGraph

/**
 * Holds paint settings and, in other uses, navigation lookup state in untyped fields. Each method
 * casts the fields to the type it needs, so a field holding another type throws
 * ClassCastException.
 */
class PaintState {
    @JvmField
    var blendMode = 0

    @JvmField
    var paint: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var pending: Any? = null

    /**
     * Finds the destination with this id in three steps: this graph's own nodes, then nested
     * graphs when self is true, then the parents. excluded is the graph the search came from and
     * is never entered again.
     */
    fun findInHierarchy(id: Int, excluded: NavDestination?, target: NavDestination?, self: Boolean): NavDestination? {
        val display = paint as NavGraph
        val nodes = cache as o0_2<NavDestination?>

        var pulse: NavDestination? = nodes.e(id)
        if (target != null) {
            // With a target, a cached hit counts only if it is that same destination under the
            // same parent. Otherwise the search goes on as if nothing was found.
            if (pulse == target && pulse?.A == target.A) {
                return pulse
            }
            pulse = null
        } else if (pulse != null) {
            return pulse
        }

        if (self) {
            // Search nested graphs first, skipping the one the search came from.
            val iterator = (SequenceUtils.asSequence(q0_2(nodes, 0)) as SequenceView).iterator()
            do {
                if (!iterator.hasNext()) {
                    pulse = null
                    break
                }
                val child = iterator.next() as NavDestination
                pulse = if (child is NavGraph && child != excluded) {
                    child.f0.findInHierarchy(id, display, target, true)
                } else {
                    null
                }
            } while (pulse == null)
        }

        if (pulse == null) {
            val parent = display.A
            if (parent != null && parent != excluded) {
                // Passing this graph as excluded keeps the parent from descending back into it.
                return display.A!!.f0.findInHierarchy(id, display, target, self)
            }
            return null
        }
        return pulse
    }

    /**
     * Returns the greatest of three values: base, the best match among children other than from,
     * and the parent's match when recurse is set. Returns null when none of them exist.
     */
    fun collectResults(base: DisplayRecord?, descriptor: PermissionDescriptor, recurse: Boolean, from: NavDestination?): DisplayRecord? {
        val display = paint as NavGraph
        val results = ArrayList<DisplayRecord>()

        for (child in display) {
            val match = if (child != from) {
                (child as NavDestination).f(descriptor)
            } else null
            if (match != null) {
                results.add(match)
            }
        }

        val result = CollectionUtils2.maxOrNull(results) as DisplayRecord?
        val parent = display.A

        val merged = ArrayUtils.filterNotNull(
            arrayOf(
                base,
                result,
                if (parent != null && recurse && parent != from) {
                    parent.j(descriptor, display)
                } else null
            )
        )

        return CollectionUtils2.maxOrNull(merged) as DisplayRecord?
    }

    /**
     * rint rounds to nearest with ties to even. 0.5 gives 127.5 and then 128, and 1.0 gives 255.
     */
    fun setAlpha2(alpha: Float) {
        (paint as Paint).alpha = Math.rint((255 * alpha).toDouble()).toFloat().toInt()
    }

    fun setBlendMode(blendMode: Int) {
        // Skipping an unchanged mode avoids replacing the paint's mode object on every call.
        if (this.blendMode == blendMode) {
            return
        }

        this.blendMode = blendMode

        val target = paint as Paint
        // Paint.blendMode exists only from API 29, so older releases take the equivalent
        // Porter-Duff xfermode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            target.blendMode = ColorConverter.toBlendMode(blendMode)
            return
        }
        target.xfermode = PorterDuffXfermode(ColorConverter.toPorterDuffMode(blendMode))
    }

    fun setColor2(color: Long) {
        (paint as Paint).color = ColorConverter.toArgb(color)
    }

    fun setStyle2(style: Int) {
        (paint as Paint).style = when (style) {
            1 -> Paint.Style.STROKE
            else -> Paint.Style.FILL
        }
    }

    companion object {
        @JvmField
        var instance: PaintState? = null

        @JvmField
        var thread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        // Counts a nanosecond duration into the bucket of its rounded millisecond value.
        @JvmStatic
        fun incrementBucket(paint: SparseIntArray?, bucket: Long) {
            if (paint != null) {
                // Adding half a million rounds to the nearest millisecond, so 1,499,999 ns lands
                // in 1 and 1,500,000 ns in 2. Negative durations are not counted.
                val key = ((500000L + bucket) / 1000000L).toInt()
                if (bucket >= 0L) {
                    paint.put(key, paint.get(key) + 1)
                }
            }
        }

        @JvmStatic
        fun resetState(keepSignedIn: Boolean?) {
            LoginController.getInstance()
            // The user id is read before the shared state is cleared and is then handed to logout.
            val userId = AppConfig.getInstance().userId as String

            val defaultTab = DefaultTab.kMyComputers
            getInstance().apply {
                cache = null
                // -1 makes the next setBlendMode call with any other value apply instead of being
                // skipped as unchanged.
                blendMode = -1
                paint = defaultTab
                (pending as ListenerRegistry).clear()
            }

            ActivityHost.getInstance().refresh()
            LoginController.logout(keepSignedIn, userId)

            ConnectionManager.getInstance().prepare()

            ActivityHost.getInstance().refresh()

            // Reset again after logout and connection preparation, so anything those calls stored
            // in the shared instance is cleared as well.
            getInstance().apply {
                cache = null
                blendMode = -1
                paint = defaultTab
                (pending as ListenerRegistry).clear()
            }

            TaggedDispatcher.getInstance().reset()
        }

        @JvmStatic
        fun getInstance(): PaintState {
            // The lock is taken only while the instance is still null, and the second check stops
            // two threads from each creating one. These defaults match what resetState restores.
            if (instance == null) {
                synchronized(PaintState::class.java) {
                    if (instance == null) {
                        instance = PaintState().apply {
                            paint = DefaultTab.kMyComputers
                            cache = null
                            pending = ListenerRegistry()
                            blendMode = -1
                        }
                    }
                }
            }

            return instance!!
        }
    }
}
