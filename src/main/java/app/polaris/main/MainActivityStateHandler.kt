/*
 * Works as a function object on MainActivity, where kind decides what the argument holds. Kind 0
 * gets a host list and refreshes the list, search and empty state. Kind 1 gets a Boolean for the
 * progress bar. Any other kind gets a tapped HostModel and connects to it. Each cast throws
 * ClassCastException if the argument has another type.
 */
package app.polaris.main

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import app.hosts.HostAdapter
import app.hosts.HostModel
import com.rallaro.R
import com.rallaro.polaris.MainActivity

class MainActivityStateHandler(val activity: MainActivity,
                               val kind: Int
) : (Any?) -> Unit {
    override fun invoke(chain: Any?) {
        with(activity) {
            when(kind) {
                0 -> {
                    // This cast is unchecked, so element types are only checked when the elements
                    // are used.
                    val hosts = chain as List<HostModel>
                    (hostListRecyclerView.adapter as? HostAdapter)?.run {
                        // Setting the full list and then filtering by the current query keeps an
                        // active search applied. A null searchView filters by an empty query.
                        allHosts = hosts
                        filter(searchView?.query?.toString().orEmpty())
                    }

                    // Search shows only for more than five hosts: six hosts show it, five do not.
                    searchVisible = hosts.size > 5
                    binding.emptyStateLayout.visibility = if (hosts.isEmpty()) View.VISIBLE else View.GONE
                    updateSearchVisibility()

                    // Handler() binds to the calling thread's looper. The once-only preference in
                    // MainActivityDelayedAction keeps repeated posts from showing the dialog
                    // again.
                    Handler().postDelayed(MainActivityDelayedAction(this, 0), 1_000)
                }

                1 -> {
                    findViewById<ProgressBar>(R.id.computerListProgressBar)?.visibility =
                            if (chain as Boolean) View.VISIBLE else View.GONE
                }

                else -> {
                    val host = chain as HostModel
                    // While search is expanded and focused, focus is cleared, the keyboard hidden
                    // and search collapsed. The connect then waits 200 ms. Otherwise
                    // validateAndConnect runs at once.
                    if (searchExpanded && searchView?.hasFocus() == true) {
                        searchView?.clearFocus()
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        currentFocus?.let { manager.hideSoftInputFromWindow(it.windowToken, 0) }
                        searchMenuItem?.collapseActionView()
                        Handler().postDelayed({ validateAndConnect(host) },
                            200)
                    } else validateAndConnect(host)
                }
            }
        }
    }
}
