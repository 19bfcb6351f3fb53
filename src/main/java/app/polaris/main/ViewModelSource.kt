/*
 * Returns, by index, an activity member: 0 the factory, 1 the store, any other value the creation
 * extras.
 */
package app.polaris.main

import com.rallaro.polaris.MainActivity
import kotlin.jvm.internal.Lambda

internal class ViewModelSource(private val activity: MainActivity, private val index: Int) : Lambda<Any>(0),
    () -> Any {
  override fun invoke(): Any {
    return when (index) {
      0 -> activity.defaultViewModelProviderFactory
      1 -> activity.viewModelStore
      else -> activity.defaultViewModelCreationExtras
    }
  }
}
