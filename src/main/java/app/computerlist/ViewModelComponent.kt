package app.computerlist

/**
 * What an activity component is built from: the application component and the activity's
 * retained component.
 */
interface ViewModelComponent {
    val sessionComponent: ApplicationComponent
    val self: Any
}
