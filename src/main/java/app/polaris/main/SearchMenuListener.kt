/*
 * Keeps the action bar's up arrow and the activity's searchExpanded flag in step with the search
 * item; returning true lets each expand or collapse go ahead.
 */
package app.polaris.main

import android.view.MenuItem
import com.rallaro.polaris.MainActivity

internal class SearchMenuListener(private val activity: MainActivity) :
  MenuItem.OnActionExpandListener {

  override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    activity.searchExpanded = false
    return true
  }

  override fun onMenuItemActionExpand(item: MenuItem): Boolean {
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    activity.searchExpanded = true
    return true
  }
}
