package reconnectingui

import androidx.compose.runtime.Composable
import ui.ProgressIcon

/** The reconnecting screen's spinner; its text is the layout's. */
object ReconnectingScreenContent {
    val content: @Composable () -> Unit = { ProgressIcon() }
}
