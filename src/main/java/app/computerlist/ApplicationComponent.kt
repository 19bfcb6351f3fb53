package app.computerlist

import ed.ComponentHolder
import javax.inject.Provider

/**
 * The application-wide component: the root that retained, activity and view model components hang
 * from. AppComponent is the app's one.
 */
abstract class ApplicationComponent : ComponentHolder, app.di.activity.ActivityEntryPoint,
    dagger.hilt.internal.GeneratedComponent,
    dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    open val rootComponent: ApplicationComponent
        get() = this

    /** The provider of view model [index] (ModuleProvider's indexes) for a view model component. */
    abstract fun viewModelProvider(owner: FragmentComponent, index: Int): Provider<Any>

    /** The app binds no flag of its own for Hilt's fragment getContext() fix: the library's default applies. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}
