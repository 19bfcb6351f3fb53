package app.viewmodel

/** Entry point of a view model component: the providers of the injected view models. */
interface ViewModelComponent
