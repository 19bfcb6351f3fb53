/*
 * Zero-argument callback whose kind picks which holder function property is invoked with null: C0
 * for kind 0, B0 for every other kind.
 */
package app.interop

import androidx.compose.ui.viewinterop.ViewFactoryHolder

class ViewFactoryHolderCallback(
    val holder: ViewFactoryHolder,
    val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                ViewFactoryHolder.D0
                holder.C0.invoke(null)
            }

            else -> {
                ViewFactoryHolder.D0
                holder.B0.invoke(null)
            }
        }
    }
}
