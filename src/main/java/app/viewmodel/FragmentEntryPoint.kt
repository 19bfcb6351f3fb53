package app.viewmodel

/** Entry point of a fragment component: its activity component. */
interface FragmentEntryPoint
