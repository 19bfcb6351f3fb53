package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import animation.AnimationHost
import app.inject.Repository

/**
 * The default view model factory of the app's activities and fragments: view models that the
 * component builds (named in the repository) come from it, all others from the delegate.
 */
class ViewModelFactory2(
    private val repository: Repository,
    private val delegate: ViewModelProvider.Factory,
    animationHost: AnimationHost,
) : ViewModelProvider.Factory {

    private val componentFactory = ViewModelFactory(animationHost, 0)

    override fun <T : ViewModel> create(modelClass: Class<T>): T = delegate.create(modelClass)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        if (repository.keys.contains(modelClass.name)) componentFactory.create(modelClass, extras)
        else delegate.create(modelClass, extras)
}
