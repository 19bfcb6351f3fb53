package sessionstatus

import androidx.lifecycle.ViewModel
import app.session3.SessionManager

/** The view model the view model component builds over the session manager (ModuleProvider index 2). */
class SessionStatusViewModel(val sessionManager: SessionManager) : ViewModel()
