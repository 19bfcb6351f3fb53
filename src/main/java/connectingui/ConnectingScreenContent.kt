/*
 * Exposes one composable that fills the available space and centers a column of the progress icon,
 * a 16 dp gap and the connecting text, vertically and horizontally.
 */
package connectingui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rallaro.R
import ui.ProgressIcon

/** The attended session's connecting screen: the progress icon over a line of text. */
object ConnectingScreenContent {
    /**
     * A val holding a lambda rather than a function, so every read returns the same instance,
     * ready to pass to setContent.
     */
    val content: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProgressIcon()
            Spacer(Modifier.height(16.dp))
            BasicText(stringResource(R.string.support_connecting))
        }
    }
}
