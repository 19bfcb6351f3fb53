package androidx.slidingpanelayout.widget

import androidx.window.layout.c0_2
import androidx.window.layout.g_2
import ef.h_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.AbortFlowException
import storage.SuspendFunction

/** Flow collector that forwards, filters or stops collection depending on [kind]. */
class FlowFilterCollector(
    val kind: Int,
    val downstream: Any?,
    val extra: Any?,
) : h_2<Any?> {

    /**
     * Builds the predicate-gated mode: kind 1, with the predicate held in extra.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(predicate: SuspendFunction, downstream: h_2<Any?>) : this(1, downstream, predicate)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val windowLayoutInfo = value as c0_2
                // Only the first element of a that is a g_2 is forwarded; layout info without one
                // emits nothing.
                val foldingFeature = windowLayoutInfo.a.firstOrNull { it is g_2 } as? g_2
                if (foldingFeature != null) {
                    (downstream as h_2<Any?>).emit(foldingFeature)
                }
            }
            1 -> {
                // Forwards values while the predicate holds, then stops the upstream flow.
                val predicate = extra as SuspendFunction
                if (predicate.invoke(value)) {
                    (downstream as h_2<Any?>).emit(value)
                } else {
                    // The first value failing the predicate is not forwarded.
                    throw AbortFlowException(this)
                }
            }
            else -> {
                // Keeps the first value matching the predicate and stops the upstream flow.
                val predicate = downstream as suspend (Any?) -> Boolean
                // In this mode downstream holds the predicate and extra holds the result ref, the
                // reverse of kind 1.
                if (predicate.invoke(value)) {
                    val ref = extra as Ref.ObjectRef<Any?>
                    ref.element = value
                    throw AbortFlowException(this)
                }
            }
        }
    }
}
