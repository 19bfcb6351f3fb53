package app.computerlist

import ed.ComponentHolder

/**
 * The component that lives as long as an activity across configuration changes (kept in a
 * RetainedComponentViewModel).
 */
class ActivityRetainedComponent(override val sessionComponent: ApplicationComponent) : ComponentHolder, ViewModelComponent {
    override val self: Any
        get() = this
}
