/*
 * Returns one of a SessionActivity's view model parts by kind: 0 gives the default factory, 1 the
 * store, and any other value the default creation extras.
 */
package app.connection

import com.rallaro.polaris.attended.SessionActivity

class ViewModelSource(val activity: SessionActivity, val kind:Int) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                activity.defaultViewModelProviderFactory
            }

            1 -> {
                activity.viewModelStore
            }

            else -> {
                activity.defaultViewModelCreationExtras
            }
        }
    }
}
