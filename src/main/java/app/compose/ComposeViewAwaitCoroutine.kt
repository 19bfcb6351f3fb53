/*
 * Suspend function object that ignores its scope argument and makes one call through the owner's
 * compose view.
 */
package app.compose

import androidx.compose.ui.platform.AndroidComposeView
import kotlinx.coroutines.CoroutineScope

class ComposeViewAwaitCoroutine(
    val owner: ComposeViewHolder,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val view: AndroidComposeView = owner.composeView
        view.G0.a()
    }
}
