/*
 * Subscribes to the session manager's pending events when created and drops that subscription once
 * the view model is cleared.
 */
package user.account

import app.account.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as h0_2
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.session3.SessionManager
import app.dispatch2.TaggedWrapper

class SessionViewModel(session: SessionManager, account: AccountManager) : ViewModel() {

  val disposables = CompositeDisposable()
  val state = h0_2<Any>()

  init {
    // Registered in disposables so onCleared can dispose it.
    disposables.add(
        session.pendingEventsAlias
            .subscribe(TaggedWrapper(this, 15))
    )
  }

  override fun onCleared() {
    disposables.clear()
  }

}
