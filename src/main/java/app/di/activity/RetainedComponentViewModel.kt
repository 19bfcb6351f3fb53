package app.di.activity

import androidx.appcompat.app.x0_2
import androidx.lifecycle.ViewModel
import app.computerlist.ActivityRetainedComponent

/**
 * Keeps an activity's retained component, and the holder of its saved-state extras, across
 * configuration changes.
 */
class RetainedComponentViewModel(
    @JvmField val component: ActivityRetainedComponent,
    @JvmField val lifecycle: x0_2,
) : ViewModel()

typealias ActivityViewModelComponentBuilder = RetainedComponentViewModel
