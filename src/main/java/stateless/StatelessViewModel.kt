package stateless

import androidx.lifecycle.ViewModel

/** The view model the view model component builds with no inputs of its own (ModuleProvider index 3). */
class StatelessViewModel : ViewModel()
