package app.viewmodel

/** Entry point of an activity component: the view model factory parts (createPresenter). */
interface ActivityEntryPoint
