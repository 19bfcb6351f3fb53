/*
 * Keeps one lazily created, process-wide PaintState whose untyped fields are filled by getInstance
 * and put back to their defaults by resetState. resetState resets the fields, refreshes the
 * ActivityHost, logs out, prepares the ConnectionManager, refreshes again and resets the fields a
 * second time, then resets the TaggedDispatcher. The set*2 methods cast paint to
 * android.graphics.Paint before writing to it.
 */
package app.common

import android.graphics.Paint
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import app.computerlist.ListenerRegistry

import config.AppConfig

import session.ConnectionManager

/**
 * The older app's home navigation state, in untyped fields: cache is the screen shown (a
 * ResumableScreen), paint the DefaultTab, blendMode the tablet section's view id and pending the
 * NavigationActivity listeners (a ListenerRegistry). resetState signs out.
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
     * Scales a 0..1 alpha to 0..255, and Math.rint rounds halves to even: 0.5 gives 127.5, which
     * becomes 128.
     */
    fun setAlpha2(alpha: Float) {
        (paint as Paint).alpha = Math.rint((255 * alpha).toDouble()).toFloat().toInt()
    }

    /**
     * The Long's bits are read as a Compose packed Color value, then converted to a 32-bit ARGB
     * int.
     */
    fun setColor2(color: Long) {
        (paint as Paint).color = Color(color.toULong()).toArgb()
    }

    /**
     * Only 1 selects STROKE; every other value, including 0 and negatives, gives FILL.
     */
    fun setStyle2(style: Int) {
        (paint as Paint).style = when (style) {
            1 -> Paint.Style.STROKE
            else -> Paint.Style.FILL
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: PaintState? = null

        @JvmField
        var thread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        // Counts a nanosecond duration into the bucket of its rounded millisecond value.
        @JvmStatic
        fun incrementBucket(paint: SparseIntArray?, bucket: Long) {
            if (paint != null) {
                // Adding half a million before dividing rounds to the nearest millisecond:
                // 1,499,999 ns gives key 1, and 1,500,000 ns gives key 2.
                val key = ((500000L + bucket) / 1000000L).toInt()
                // Negative durations and a null array leave the counts unchanged.
                if (bucket >= 0L) {
                    paint.put(key, paint.get(key) + 1)
                }
            }
        }

        @JvmStatic
        fun resetState(keepSignedIn: Boolean?) {
            // The returned controller is discarded; only the call's side effects are kept.
            LoginController.getInstance()
            // The user id is read before logout runs, and the cast throws if it is not a String.
            val userId = AppConfig.getInstance().userId as String

            val defaultTab = DefaultTab.kMyComputers
            getInstance().apply {
                cache = null
                // -1: no tablet section chosen.
                blendMode = -1
                paint = defaultTab
                (pending as ListenerRegistry).clear()
            }

            ActivityHost.getInstance().refresh()
            LoginController.logout(keepSignedIn, userId)

            ConnectionManager.getInstance().prepare()

            ActivityHost.getInstance().refresh()

            // The same reset runs again after logout and prepare, so the fields end at their
            // defaults even if those calls changed them.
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
            // Double-checked locking: instance is @Volatile, and the null test is repeated under
            // the class lock so that only one instance is created.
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
