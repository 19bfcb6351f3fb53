package app.computerlist

import android.app.Activity
import animation.AnimationHost
import app.inject.Repository
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.ViewModelFactoryKeys
import dagger.internal.DoubleCheck
import ed.ComponentHolder
import javax.inject.Provider

/**
 * The component of one activity.
 */
class ActivityComponent(
    @JvmField val sessionComponent: ApplicationComponent,
    @JvmField val retainedComponent: Any,
    @JvmField val activity: Activity,
) : ComponentHolder, ActivityEntryPoint {

    /** The activity's one input controller, which its remote-control fragments share. */
    @JvmField
    val remoteControlInputController: Provider<Any> =
        DoubleCheck.provider(ComputerViewModelProvider(sessionComponent as AppComponent) as Provider<Any>)

    /** The parts of the activity's default view model factory. */
    class Presenter(@JvmField val repository: Any, @JvmField val animationHost: Any)

    fun createPresenter(): Presenter =
        Presenter(Repository(ViewModelFactoryKeys.VIEW_MODELS.toSet()), AnimationHost(sessionComponent, retainedComponent))
}
