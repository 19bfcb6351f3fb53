package app.computerlist

import android.app.Activity
import animation.AnimationHost
import app.inject.Repository
import app.viewmodel.ActivityEntryPoint
import app.viewmodel.ViewModelFactoryKeys
import ed.ComponentHolder

/**
 * The component of one activity.
 */
class ActivityComponent(
    @JvmField val sessionComponent: ApplicationComponent,
    @JvmField val retainedComponent: Any,
    @JvmField val activity: Activity,
) : ComponentHolder, ActivityEntryPoint {

    /** The parts of the activity's default view model factory. */
    class Presenter(@JvmField val repository: Any, @JvmField val animationHost: Any)

    fun createPresenter(): Presenter =
        Presenter(Repository(ViewModelFactoryKeys.VIEW_MODELS.toSet()), AnimationHost(sessionComponent, retainedComponent))
}
