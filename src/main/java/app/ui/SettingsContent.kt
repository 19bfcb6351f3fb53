package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The busy overlay of the settings screen, shown while a preference change (the switch to the
 * older app) is under way: a dimmed screen with a plain round mark in the middle.
 */
object SettingsContent {
    @Composable
    fun render() {
        Box(Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
            Box(Modifier.size(48.dp).background(Color(0xFF5B2A86), CircleShape))
        }
    }
}
