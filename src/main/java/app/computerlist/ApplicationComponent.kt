package app.computerlist

import ed.ComponentHolder
import javax.inject.Provider

/**
 * The application-wide component: the root that retained, activity and view model components hang
 * from. AppComponent is the app's one.
 */
abstract class ApplicationComponent : ComponentHolder, app.di.activity.ActivityEntryPoint {
    open val rootComponent: ApplicationComponent
        get() = this

    /** The provider of view model [index] (ModuleProvider's indexes) for a view model component. */
    abstract fun viewModelProvider(owner: FragmentComponent, index: Int): Provider<Any>
}
