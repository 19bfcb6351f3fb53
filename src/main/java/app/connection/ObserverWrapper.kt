/*
 * LiveData observer that forwards every value to a wrapped function; both kind branches do the
 * same thing. Equality goes by delegate: another observer that is also a FunctionAdapter is equal
 * when its function delegate equals this one's. The hash code comes from the function, so wrappers
 * around the same function count as the same observer.
 */
package app.connection

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper(val function: (Any?) -> Unit, val kind:Int) : Observer<Any?>, FunctionAdapter  {
    override fun onChanged(p0: Any?) {
        when (kind) {
            0 -> {
                function.invoke(p0)

            }
            else -> {
                function.invoke(p0)

            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> {
                // An observer that is not a FunctionAdapter is never equal, even if it calls the
                // same function.
                if (other is Observer<*> && other is FunctionAdapter)
                    (getFunctionDelegate() == other.getFunctionDelegate())
                else false

            }
            else -> {
                if (other is Observer<*> && other is FunctionAdapter)
                    (getFunctionDelegate() == other.getFunctionDelegate())
                else false

            }
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> {
                function.hashCode()
            }
            else -> {
                function.hashCode()
            }
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> {
                function
            }
            else -> {
                function
            }
        }
    }

}
