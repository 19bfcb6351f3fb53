/*
 * A login screen that builds its own activity-scoped component and view-model holder, then hands
 * its views to a shared LoginController singleton. onCreate handles the notification permission,
 * locale, controller setup, an in-app update check, a back-press callback and page tracking.
 * onDestroy unhooks the controller's edit fields and clears its view references, but only while
 * the controller still points at this activity. Configuration, restart and focus callbacks refresh
 * the controller's views or controls only while its pendingStep is -1.
 */
package com.rallaro.views

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.p_2
import androidx.appcompat.app.x0_2
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManager
import com.rallaro.R
import com.rallaro.utils.CommonUtils
import components.ComponentProvider
import app.ui2.BiometricCompatUtils
import handlers.ResultHandler
import app.util2.CommonHelpers
import app.common.LoginController
import app.common.LoginControllerHolder
import app.common.TaggedDispatcher
import app.di.activity.ActivityComponentHolder
import app.pendo.PendoHelper
import app.settings.SettingsBackCallback
import app.settings.SettingsLinkItem
import app.dispatch.DispatchAdapter
import app.update.ActivitySessionBinding
import app.update.UpdateCheckListener

open class LoginActivity : G2PBaseActivity(), ComponentProvider {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    @JvmField
    var savedStateHolder: x0_2? = null

    @Volatile
    @JvmField
    var componentManager: ActivityComponentHolder? = null

    @JvmField
    val componentLock = Any()

    @JvmField
    var injectionDone = false

    @JvmField
    var preferenceStore: SettingsLinkItem? = null

    @JvmField
    var appUpdateHelper: ActivitySessionBinding? = null

    @JvmField
    val backPressCallback = SettingsBackCallback(true, 2)

    init {
        addOnContextAvailableListener(p_2(this, 3))
    }

    /**
     * This is double-checked lazy creation. The volatile field lets the unlocked first check skip
     * the lock once a holder exists, and the second check inside componentLock stops two threads
     * from each creating a holder.
     */
    fun getActivityComponent(): ActivityComponentHolder {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentHolder(this, 0)
                }
            }
        }
        return componentManager!!
    }

    /**
     * Every view model obtained through this activity's default factory goes through the wrapper
     * built by CommonHelpers.createActivityFactory.
     */
    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = CommonHelpers.createActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * This method calls super.onCreate itself, so onCreate has to run it before any work that
     * needs the activity created. The holder is created only when the Application is a
     * ComponentProvider, and its s field is filled with defaultViewModelCreationExtras when null;
     * otherwise savedStateHolder stays null.
     */
    fun setupViewModel(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is ComponentProvider) {
            val component = getActivityComponent()
            val holder = component.createViewModel()
            savedStateHolder = holder
            if (holder.s == null) {
                holder.s = defaultViewModelCreationExtras
            }
        }
    }

    /**
     * Throws if the holder returns no component.
     */
    final override fun generatedComponent(): Any {
        return getActivityComponent().getComponent()!!
    }

    /**
     * The counterpart of setupViewModel: it runs super.onDestroy and resets the holder's s field
     * to null.
     */
    fun releaseViewModel() {
        super.onDestroy()
        savedStateHolder?.let {
            it.s = null
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val controller = LoginController.getInstance()
        controller.activity = this

        // The typed email, password and current focus are copied into the prefill fields before
        // setupViews rebuilds the views, then cleared afterwards, so the user's input survives the
        // new configuration.
        if (controller.pendingStep == -1) {
            controller.prefillEmail = controller.emailEdit.text.toString()
            controller.prefillPassword = controller.passwordEdit.text.toString()
            controller.focusEmailFirst = !controller.passwordEdit.hasFocus()
            controller.setupViews()
            CommonUtils.applyUserLocale()
            controller.prefillEmail = null
            controller.prefillPassword = null
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        setupViewModel(savedInstanceState)
        // When this check is true the activity finishes before any other setup, so nothing below
        // runs.
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish()
            return
        }

        // POST_NOTIFICATIONS needs a runtime request only from API 33; any result other than 0
        // (PERMISSION_GRANTED) triggers the request.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(
                this,
                "android.permission.POST_NOTIFICATIONS"
            ) != 0
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf("android.permission.POST_NOTIFICATIONS"),
                3140
            )
        }

        CommonUtils.applyUserLocale()
        TaggedDispatcher.getInstance().setActivity(this)

        val controller = LoginController.getInstance()
        controller.activity = this
        // The state is reset on every create, before setupViews builds the views against this
        // activity.
        controller.state = 0
        controller.setupViews()

        // The launcher is registered during onCreate because registerForActivityResult must be
        // called before the activity is started.
        val updateHelper =
            ActivitySessionBinding(
                this,
                registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), DispatchAdapter(this, 6)),
                ResultHandler(15)
            )
        appUpdateHelper = updateHelper

        // updateManager is a Lazy, so reading value creates the AppUpdateManager on first use.
        // Success and failure of the update-info task each get their own UpdateCheckListener.
        val task: Task<*> =
            ((updateHelper.updateManager as Lazy<*>).value as AppUpdateManager)
                .getAppUpdateInfo()
        task.addOnSuccessListener(UpdateCheckListener(updateHelper))
        task.addOnFailureListener(UpdateCheckListener(updateHelper))

        onBackPressedDispatcher.addCallback(this, backPressCallback)

        // Page tracking comes last, so if PendoHelper is not initialized, this throws after all
        // the setup above has already run.
        if (PendoHelper.instance == null) {
            throw IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()")
        }
        PendoHelper.trackPage("login_screen")
    }

    final override fun onDestroy() {
        releaseViewModel()
        val controller = LoginController.getInstance()

        // Cleanup runs only while the controller still belongs to this activity, so a newer
        // LoginActivity that has taken over the singleton keeps its views and state.
        if (controller.activity == this) {
            controller.emailEdit?.let { email ->
                email.onFocusChangeListener = null
                email.setOnEditorActionListener(null)
                email.removeTextChangedListener(controller.emailWatcher)
                controller.emailEdit = null
            }

            controller.passwordEdit?.let { password ->
                password.onFocusChangeListener = null
                password.setOnEditorActionListener(null)
                password.removeTextChangedListener(controller.passwordWatcher)
                controller.passwordEdit = null
            }

            findViewById<View>(R.id.passwordVisibilityIcon)?.setOnClickListener(null)
            findViewById<View>(R.id.forgotPasswordLink)?.setOnClickListener(null)
            findViewById<View>(R.id.tvLogin)?.setOnClickListener(null)
            findViewById<View>(R.id.tvSSOLogin)?.setOnClickListener(null)

            controller.progressBar = null
            controller.twoFactorFragment = null
            controller.phoneFragment = null
            controller.activity = null
            // busy is reset so the next activity that takes the singleton starts from a cleared
            // controller.
            controller.busy = false

            LoginControllerHolder.getInstance().loginController = null
            controller.currentFragment = null
        }
    }

    final override fun onRestart() {
        super.onRestart()
        val controller = LoginController.getInstance()
        controller.activity = this
        if (controller.pendingStep == -1) {
            controller.updateControls(7)
        }
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val controller = LoginController.getInstance()
        if (controller.pendingStep == -1) {
            controller.updateControls(if (hasFocus) 1 else 2)
        }
    }
}
