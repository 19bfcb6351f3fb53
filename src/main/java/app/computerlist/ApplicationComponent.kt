package app.computerlist

import dagger.hilt.android.flags.FragmentGetContextFix
import ed.ComponentHolder
import javax.inject.Provider

/**
 * The application-wide component: the root that retained, activity and view model components hang
 * from, and the component services are injected from. AppComponent is the app's one.
 */
abstract class ApplicationComponent : ServiceComponentImpl(), ComponentHolder, app.di.activity.ActivityEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    open val rootComponent: ApplicationComponent
        get() = this

    /** The provider of view model [index] (ModuleProvider's indexes) for a view model component. */
    abstract fun viewModelProvider(owner: FragmentComponent, index: Int): Provider<Any>

    /** The app binds no @DisableFragmentGetContextFix flag, so Hilt's default applies. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}
