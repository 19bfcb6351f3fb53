/*
 * Handles the result of an app update check. If an update is available and the immediate flow is
 * allowed, it starts that flow through the owner's launcher. In every other case, including a
 * failed check or an exception while starting the flow, it calls owner.proceed() so startup
 * continues. The one exception is an update that has already been downloaded: then it shows an
 * indefinite snackbar with a restart action and does not call proceed.
 */
package app.update

import app.connection.ClickHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.rallaro.R
import com.rallaro.views.LoginActivity
import app.logging.LogHelper

class UpdateCheckListener(val owner: ActivitySessionBinding) :
    OnSuccessListener<Any>, OnFailureListener {
    override fun onSuccess(result: Any) {
        val appUpdateInfo = result as AppUpdateInfo
        val updateAvailability = appUpdateInfo.updateAvailability()
        // In Play Core, 2 is UpdateAvailability.UPDATE_AVAILABLE; every other availability value
        // falls to the install-status check below.
        if (updateAvailability == 2) {
            val requiredProperties = (0 or 1 or 2).toByte()
            if (requiredProperties.toInt() != 3) {
                val builder = StringBuilder()
                if ((requiredProperties.toInt() and 1) == 0) {
                    builder.append(" appUpdateType")
                }
                if ((requiredProperties.toInt() and 2) == 0) {
                    builder.append(" allowAssetPackDeletion")
                }
                throw IllegalStateException("Missing required properties:" + builder.toString())
            }
            // When the immediate flow is not allowed there is nothing to launch, so startup
            // continues.
            if (!appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                LogHelper.info(ActivitySessionBinding::class.java.simpleName, "Updates available but not applicable for immediate update")
                owner.proceed()
                return
            }
            try {
                // The manager is held as a Lazy, so reading value creates it on first use; a
                // failed cast here is caught below and startup proceeds.
                val appUpdateManager = (owner.appUpdateManager as Lazy<*>).value as AppUpdateManager
                @Suppress("UNCHECKED_CAST")
                val updateLauncher = owner.updateLauncher as ActivityResultLauncher<IntentSenderRequest>?
                val checkedProperties = (0 or 1 or 2).toByte()
                if (checkedProperties.toInt() != 3) {
                    val builder = StringBuilder()
                    if ((checkedProperties.toInt() and 1) == 0) {
                        builder.append(" appUpdateType")
                    }
                    if ((checkedProperties.toInt() and 2) == 0) {
                        builder.append(" allowAssetPackDeletion")
                    }
                    throw IllegalStateException("Missing required properties:" + builder.toString())
                }
                // The library marks the info as used, so the same info object never launches the
                // flow twice.
                if (updateLauncher != null &&
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
                ) {
                    // A launched flow returns without calling proceed, so startup is not continued
                    // on this path.
                    return
                }
                // Reached when the launcher is null or when startUpdateFlowForResult returns
                // false.
                owner.proceed()
            } catch (e: Exception) {
                LogHelper.info(ActivitySessionBinding::class.java.simpleName, "Error starting immediate update: ${e.message}")
                owner.proceed()
            }
        } else if (appUpdateInfo.installStatus() != 11) {
            LogHelper
                .info(ActivitySessionBinding::class.java.simpleName, "No updates available")
            owner.proceed()
        } else {
            LogHelper
                .info(ActivitySessionBinding::class.java.simpleName, "App updates already DOWNLOADED")
            // This cast sits outside any try, so an owner activity that is not a LoginActivity
            // throws here.
            val activity = owner.activity as LoginActivity
            // A finishing or destroyed activity gets no snackbar, and proceed is not called on
            // this branch either way.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val snackbar = Snackbar.make(activity.findViewById<android.view.View>(android.R.id.content)!!, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction("RESTART", ClickHandler(owner, 7))
                snackbar.show()
            }
        }
    }

    /**
     * Failures are only logged, so a failed update check does not hold back startup.
     */
    override fun onFailure(e: Exception) {
        LogHelper
            .info(ActivitySessionBinding::class.java.simpleName, "Error while checking for updates: ${e.message}")
        owner.proceed()
    }
}
