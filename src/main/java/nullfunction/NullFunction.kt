package nullfunction

import kotlin.jvm.internal.Lambda
import pe.Initializer

/**
 * Zero-argument function that always yields `null`; the two shared instances differ only in [kind].
 */
class NullFunction(arity: Int, @JvmField val kind: Int) : Lambda<Nothing?>(arity), Initializer<Nothing?> {

    /**
     * Both branches yield null, so kind never changes what invoke returns.
     */
    override fun invoke() = when (kind) {
        0 -> null
        else -> null
    }

    companion object {
        @JvmField
        val KIND_ZERO = NullFunction(0, 0)

        @JvmField
        val KIND_ONE = NullFunction(0, 1)
    }

}
