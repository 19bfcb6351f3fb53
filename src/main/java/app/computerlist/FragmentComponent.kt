package app.computerlist

import androidx.lifecycle.SavedStateHandle
import app.viewmodel.FragmentEntryPoint
import ed.ComponentHolder
import javax.inject.Provider

/**
 * The component of a fragment (built from its activity's component) or of a view model (built
 * from the application and retained components, with the view model's SavedStateHandle): the
 * providers of the five injected view models.
 */
class FragmentComponent : ComponentHolder, FragmentEntryPoint, app.viewmodel.ViewModelComponent,
    reconnection.ReconnectingFragmentComponent {
    lateinit var activityComponent: ActivityComponent

    lateinit var lifecycleOwner: SavedStateHandle

    lateinit var firstLazy: Provider<Any>
    lateinit var secondLazy: Provider<Any>
    lateinit var thirdLazy: Provider<Any>
    lateinit var fourthLazy: Provider<Any>
    lateinit var fifthLazy: Provider<Any>

    constructor(activityComponent: ActivityComponent) {
        this.activityComponent = activityComponent
    }

    constructor(appComponent: ApplicationComponent, retainedComponent: Any, savedStateHandle: SavedStateHandle) {
        lifecycleOwner = savedStateHandle
        firstLazy = appComponent.viewModelProvider(this, 0)
        secondLazy = appComponent.viewModelProvider(this, 1)
        thirdLazy = appComponent.viewModelProvider(this, 2)
        fourthLazy = appComponent.viewModelProvider(this, 3)
        fifthLazy = appComponent.viewModelProvider(this, 4)
    }
}
