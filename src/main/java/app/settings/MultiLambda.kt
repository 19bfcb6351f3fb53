package app.settings

import androidx.compose.runtime.n_2
import androidx.compose.runtime.t_2
import app.ui.SettingsContent

/**
 * A two-argument function whose behaviour is selected by [kind].
 */
class MultiLambda(private val kind: Int, marker: Byte) : (Any?, Any?) -> Any? {

    // The second parameter of the primary constructor only tells the two constructors apart.
    constructor(ignored: Int) : this(2, 0)

    /**
     * The secondary constructor always gives kind 2; any kind other than 2, 3 or 4 takes the last
     * branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            2 -> {
                val composer = p1 as n_2
                // The value is unused, but the cast still throws if p2 is not an Int.
                p2 as Int
                SettingsContent.render(composer, androidx.compose.runtime.b0_2.z(1))
                return Unit
            }
            3 -> {
                val acc = p1 as String
                val element = p2 as fe.f_2
                // Joins with ", ": "" and a give "a", then "a" and b give "a, b".
                return if (acc.length == 0) element.toString() else acc + ", " + element
            }
            4 -> {
                val acc = p1 as fe.h_2
                val element = p2 as fe.f_2
                var result: fe.h_2 = element
                // Any entry under the same key as element is dropped first, so element replaces
                // it.
                val removed = acc.minusKey(element.key)
                val empty = fe.i_2.f
                // With nothing left the result is element alone.
                if (removed !== empty) {
                    val interceptorKey = fe.d_2.f
                    val interceptor = removed.get(interceptorKey) as fe.e_2?
                    if (interceptor == null) {
                        result = fe.b_2(element, removed)
                    } else {
                        // Keep the interceptor outermost.
                        val rest = removed.minusKey(interceptorKey)
                        if (rest === empty) {
                            result = fe.b_2(interceptor, result)
                        } else {
                            result = fe.b_2(interceptor, fe.b_2(element, rest))
                        }
                    }
                }
                return result
            }
            else -> {
                val composer = p1 as n_2
                val changed = p2 as Int
                // Only the low two bits count: changed 2 or 6 gives false, while 0, 1 and 3 give
                // true.
                val shouldRun = (changed and 3) != 2
                val impl = composer as t_2
                if (impl.H(changed and 1, shouldRun)) {
                    SettingsContent.render(impl, 0)
                } else {
                    impl.K()
                }
                return Unit
            }
        }
    }
}
