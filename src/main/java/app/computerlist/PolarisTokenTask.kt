package app.computerlist

import account.token.RefreshSynapseTokenModel
import android.content.Intent
import android.os.AsyncTask
import app.broker.BrokerErrorCode
import app.common.LoginController
import app.common.LoginControllerHolder
import app.logging.LogHelper
import com.rallaro.RallaRoApplication
import com.rallaro.polaris.MainActivity
import java.io.IOException
import kotlinx.coroutines.runBlocking

/**
 * The hand-over from the older sign-in to the device list: after the membership is selected, the
 * broker session token is traded at the token service for a session token and its refresh token,
 * which AccountManager saves before MainActivity opens. A failed exchange is a failed login.
 */
class PolarisTokenTask(
    val sessionToken: String?,
    val holder: LoginControllerHolder
) : AsyncTask<Void, Void, RefreshSynapseTokenModel?>() {

    var error = BrokerErrorCode.INTERNAL_ERROR

    override fun doInBackground(vararg params: Void?): RefreshSynapseTokenModel? {
        val token = sessionToken ?: return null.also { error = BrokerErrorCode.BROKER_SESSION_TIMEOUT }
        return try {
            runBlocking { RallaRoApplication.instance.accountManager!!.apiClient.refreshPolarisToken("Bearer $token") }
        } catch (e: Exception) {
            LogHelper.logError(PolarisTokenTask::class.java.simpleName, "session token exchange failed", e)
            if (e is IOException) error = BrokerErrorCode.CONNECTION_ERROR
            null
        }
    }

    override fun onPostExecute(result: RefreshSynapseTokenModel?) {
        val controller = holder.loginController
        if (result == null) {
            LoginController.sendLoginResultBroadcast(controller, false)
            controller.onLoginFailed(error)
            return
        }
        RallaRoApplication.instance.accountManager!!.saveSession(result.accessToken, result.refreshToken)
        LoginController.sendLoginResultBroadcast(controller, true)
        controller.busy = false
        controller.updateControls(5)
        controller.activity.startActivity(Intent(controller.activity, MainActivity::class.java))
    }
}
