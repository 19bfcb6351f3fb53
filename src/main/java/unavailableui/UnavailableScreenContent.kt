package unavailableui

import androidx.compose.runtime.Composable
import ui.ProgressIcon

/** The customer-unavailable screen's spinner; its text is the layout's. */
object UnavailableScreenContent {
    val content: @Composable () -> Unit = { ProgressIcon() }
}
