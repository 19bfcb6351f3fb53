package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

object ViewModelFactoryKeys {
    /** Extras key of the callback that builds an assisted view model from its factory. */
    @JvmField
    val CREATION_CALLBACK_KEY = object : CreationExtras.Key<(Any) -> Any> {}

    /** The view models that the view model component builds, in ModuleProvider's index order. */
    @JvmField
    val VIEW_MODELS = listOf(
        "user.account.SessionViewModel",
        "app.polaris.main.DevicesViewModel",
        "sessionstatus.SessionStatusViewModel",
        "stateless.StatelessViewModel",
        "app.connection.SessionViewModel",
    )
}
