/*
 * Applies values emitted for a SessionActivity to its UI, with kind choosing what p1 is cast to:
 * an action button flag, a customer name, an elapsed run time, a connection state or navigation
 * directions. A mismatched kind and value throws ClassCastException. invoke always returns Unit,
 * which fits its Any? return type.
 */
package app.connection

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.rallaro.R
import com.rallaro.polaris.attended.ElapsedTimer
import com.rallaro.polaris.attended.SessionActivity
import app.account.DialogClickHandler
import androidx.navigation.NavDirections

class SessionActivityHandler(val activity: SessionActivity, val kind:Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // The cast is to non-null Boolean, so a null value throws here.
                val isEnabled = p1 as Boolean
                if (isEnabled) {
                    (activity.binding.actionButton as ImageButton).visibility = View.VISIBLE
                } else {
                    (activity.binding.actionButton as ImageButton).visibility = View.GONE
                }

            }

            1 -> {
                // Null, empty or blank names fall back to the default customer name string.
                val newName = p1 as String?

                activity.supportActionBar?.setTitle(
                    if (newName.isNullOrBlank()) activity.getString(R.string.customer_name_def_value) else newName
                )

            }

            2 -> {
                val elapsedRunTime = p1 as Long?
                elapsedRunTime?.let { elapsedTime ->
                    if (activity.timer == null) {
                        activity.timer =
                            ElapsedTimer(elapsedTime, activity).also {
                                it.run()
                            }
                    }
                } ?: run {
                    // A null time stops any current timer by removing its callbacks from the
                    // activity handler and clearing the subtitle; with no timer, nothing happens.
                    activity.timer?.let {
                        activity.handler.removeCallbacks(it)
                        activity.timer = null
                        activity.supportActionBar?.subtitle = null
                    }
                }

            }

            3 -> {
                val connectionState = p1 as ConnectionState
                (activity.binding.contentLayout as LinearLayout).visibility = View.VISIBLE
                // The content layout is shown for every state, but only DisconnectedState and
                // ErrorEvent act further; other states change nothing else.
                when (connectionState) {
                    is DisconnectedState -> {
                        val formatElapsedTime = activity.elapsedTime
                        // The elapsed time travels in the activity's own intent, returned as the
                        // result with the state's result code just before finishing.
                        activity.intent.putExtra("key_formatElapsedTime", formatElapsedTime)
                        activity.setResult(
                            connectionState.resultCode,
                            activity.intent
                        )
                        activity.finish()
                    }

                    is ErrorEvent -> {
                        val errorTitle = connectionState.title
                        val errorMessage = connectionState.reason

                        val dialog = AlertDialog.Builder(activity)
                            .setTitle(errorTitle)
                            .setMessage(errorMessage)
                            .setPositiveButton(
                                R.string.common_ok,
                                DialogClickHandler(activity, 2)
                            )
                            .create()
                        dialog.show()
                    }
                }
            }

            else -> {
                // Any kind other than 0 to 3 treats p1 as NavDirections and navigates by its
                // action id and arguments.
                val navEvent = p1 as NavDirections
                activity.navController.navigate(navEvent.actionId, navEvent.arguments)

            }
        }
        return Unit
    }
}
