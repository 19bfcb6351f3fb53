package observers

import androidx.lifecycle.Observer

/** Hands each state the observed LiveData takes to [handler]; [kind] is the form it was built in. */
class RcStateObserver(private val handler: (Any?) -> Any?, val kind: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        handler(value)
    }
}
