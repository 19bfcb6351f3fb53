package user.account

import app.account.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.h0_2
import disposal.DisposableGroup
import app.session3.SessionManager

class SessionViewModel(session: SessionManager, account: AccountManager) : ViewModel() {

  val disposables = DisposableGroup(0)
  val state = h0_2<Any>()

  init {
    // Kept in disposables so clearing the view model ends this session-state subscription.
    disposables.add(
        session.stateSubjectAlias
            .subscribe { }
    )
  }

  override fun onCleared() {
    disposables.clear()
  }

}
