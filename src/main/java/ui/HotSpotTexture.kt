package ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.rallaro.R

/**
 * The session screens' progress icon: the progress vector turning once a second. (The app's
 * animated vector needs animation-graphics, which the registry does not serve; the same drawing
 * turns through animation-core instead.)
 */
object HotSpotTexture {
    val content: @Composable () -> Unit = { ProgressIcon() }
}

@Composable
fun ProgressIcon(modifier: Modifier = Modifier) {
    val turn by rememberInfiniteTransition(label = "progress").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
        label = "angle",
    )
    Image(
        painter = painterResource(R.drawable.new_progress_vector),
        contentDescription = null,
        modifier = modifier.size(48.dp).rotate(turn),
    )
}
