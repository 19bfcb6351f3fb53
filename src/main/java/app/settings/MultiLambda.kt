package app.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.ui.SettingsContent
import kotlin.coroutines.CoroutineContext

/**
 * A two-argument function whose behaviour is selected by [kind].
 */
class MultiLambda(private val kind: Int, marker: Byte) : (Any?, Any?) -> Any? {

    // The second parameter of the primary constructor only tells the two constructors apart.
    constructor(ignored: Int) : this(2, 0)

    /** The settings overlay; compiled, a composable lambda is the (Composer, Int) function invoked below. */
    private val overlay: @Composable () -> Unit = { SettingsContent.render() }
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    private val content = overlay as (Composer, Int) -> Unit

    /**
     * The secondary constructor always gives kind 2; any kind other than 2, 3 or 4 takes the last
     * branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            2 -> {
                val composer = p1 as Composer
                // The value is unused, but the cast still throws if p2 is not an Int.
                p2 as Int
                content(composer, 1)
                return Unit
            }
            3 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // Joins with ", ": "" and a give "a", then "a" and b give "a, b".
                return if (acc.length == 0) element.toString() else acc + ", " + element
            }
            4 -> {
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // Any entry under the same key as element is dropped first, so element replaces
                // it, and a ContinuationInterceptor is kept outermost: what CoroutineContext.plus
                // does with one element.
                return acc + element
            }
            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // Only the low two bits count: changed 2 or 6 gives false, while 0, 1 and 3 give
                // true.
                val shouldRun = (changed and 3) != 2
                if (shouldRun || !composer.skipping) {
                    content(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
