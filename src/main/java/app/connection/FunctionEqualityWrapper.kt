/*
 * Function adapter whose delegate is always TargetFunction.INSTANCE, so any two instances compare
 * equal and share that instance's hash code.
 */
package app.connection

import kotlin.jvm.internal.FunctionAdapter

class FunctionEqualityWrapper : FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        return if (other is FunctionEqualityWrapper && other != null) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    override val functionDelegate: Function<*>
        get() = TargetFunction.INSTANCE

    override fun hashCode(): Int {
        return TargetFunction.INSTANCE.hashCode()
    }
}
