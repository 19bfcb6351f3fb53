package databinding

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of fragment_unattended_connecting. */
class ComponentHolder(val root: ConstraintLayout, val progress: ComposeView)
