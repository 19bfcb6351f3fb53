package animation

/**
 * Builds view model components: holds the application component and the activity's retained
 * component that each view model component hangs from.
 */
class AnimationHost(@JvmField val appComponent: app.computerlist.ApplicationComponent, @JvmField val retainedComponent: Any)
