/*
 * Account settings screen that extends the shared preferences with biometric, app-lock,
 * saved-password and Ursa-rollback switches, plus an onboarding balloon and a survey.
 * onCreatePreferences inflates the account XML and wires its entries before calling the base
 * version, which inflates the global XML into the same screen. onResume re-reads biometric support
 * and stored flags each time the screen returns, and onViewCreated schedules the balloon until its
 * shown-flag is stored. showQualtricsIntercept starts the survey path. Its run callback either
 * opens the survey in a full-screen WebView dialog or, after failed attempts, switches to Ursa
 * directly.
 */
package com.rallaro.polaris.settings

import app.account.AccountManager
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.bridge.MultiModeHandler
import com.rallaro.RallaRoApplication
import com.rallaro.R
import com.rallaro.utils.CommonUtils
import com.qualtrics.digital.IQualtricsCallback
import com.qualtrics.digital.Qualtrics
import com.qualtrics.digital.TargetingResult
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import common.BiometricAuthHelper
import app.common.LoginController
import app.computerlist.ResponseCheckTask
import app.connection.ClickHandler
import dagger.hilt.android.AndroidEntryPoint
import app.callbacks.AnimationHost
import javax.inject.Inject
import app.logging.LogHelper
import logging.LogMilestone
import qualtrics.QualtricsHelper
import app.settings.BiometricPreferenceListener
import app.settings.ClickDispatcher
import app.settings.FragmentUrlWatcher
import app.settings.SettingsClickHandler
import config.AppConfig
import app.ui2.BiometricCompatUtils

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment(), IQualtricsCallback {

    /**
     * accountInfo decides whether the profile entry gets a click handler, and settingsDataStore
     * supplies the stored app-lock state.
     */
    @Inject
    lateinit var account: AccountManager

    /**
     * Created on the first onResume that finds the biometric switch and reused on later resumes,
     * so its callback and listener keep the switch found at that time.
     */
    var biometricPrompt: BiometricAuthHelper? = null
    /**
     * Once set, onConfigurationChanged dismisses the balloon and builds a new one for the new
     * screen width.
     */
    var onboardingBalloon: Balloon? = null
    /**
     * Set to true when the direct switch to Ursa starts, so that switch starts at most once; run
     * resets it to false each time the survey dialog opens.
     */
    @JvmField
    var ursaSwitchTriggered: Boolean = false
    /**
     * Kept so that onDestroyView can dismiss the dialog and drop the reference together with the
     * view.
     */
    @JvmField
    var surveyDialog: Dialog? = null
    val qualtricsHelper = QualtricsHelper(0)
    /**
     * surveyAttempt starts at 1, so a failed first result triggers one more evaluateIntercept, and
     * a second failure reaches the skip branch.
     */
    val maxSurveyAttempts: Int = 2
    var surveyAttempt: Int = 1

    /**
     * Installed as the WebView client of every survey dialog that run creates.
     */
    val surveyWebViewClient = FragmentUrlWatcher(this, 0)


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        onboardingBalloon?.let {
            it.dismiss()
            showOnboardingBalloon()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        qualtricsHelper.release()
        surveyDialog?.dismiss()
        surveyDialog = null
    }

    /**
     * preferenceManager is null before super.onCreate, so the elvis throws instead of inflating
     * without a manager.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val helper = preferenceManager
            ?: throw RuntimeException("This should be called after super.onCreate.")

        setPreferenceScreen(
            helper.inflateFromResource(
                requireContext(),
                R.xml.fragment_settings_account,
                helper.preferenceScreen
            )
        )

        // The profile entry gets a click handler only when account information exists.
        if (account.accountInfo != null) {
            findPreference<Preference>(getString(R.string.KEY_PREF_USER_PROFILE))?.apply {
                onPreferenceClickListener = MultiModeHandler(11)
            }
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_DEL_GTR_LOGIN))?.let {
            it.onPreferenceClickListener = SettingsClickHandler(this, 2)
        }

        // Only the account XML is inflated at this point.
        setupPlayReviewPreference()
        setupUrsaSwitchPreference()
        setupRememberPwPreference()

        // Called last, so the base appends the global entries to the screen built above and sets
        // the data store afterwards.
        super.onCreatePreferences(savedInstanceState, rootKey)
    }

    private fun setupRememberPwPreference() {
        findPreference<Preference>(getString(R.string.KEY_PREF_SAVE_PASSWORD))?.apply {
            val switchPref = this as SwitchPreference
            // Enabled state comes from AppConfig and checked state from the saved-password flag,
            // both re-read each time preferences are created.
            switchPref.isEnabled = AppConfig.getInstance().enabled
            switchPref.isChecked = CommonUtils.isPasswordSaved()
            onPreferenceClickListener = MultiModeHandler(10)
        }
    }

    override fun onResume() {
        super.onResume()

        findPreference<Preference>(getString(R.string.KEY_PREF_ENABLE_BIOMETRIC_CHECKBOX))?.apply {
            val switchPref = this as SwitchPreference

            // 33023: biometrics or device credential, 255: biometrics only
            val hardwareSupport = BiometricManager.from(requireContext())
                .canAuthenticate(if (Build.VERSION.SDK_INT > 29) 33023 else 255)
            // Only a result of 0 shows the switch. Any other result hides it and writes the stored
            // biometrics flag as false, so an unsupported device does not keep biometrics enabled.
            if (hardwareSupport != -2 && hardwareSupport != -1 && hardwareSupport == 0) {
                switchPref.isVisible = true
            } else {
                switchPref.isVisible = false
                CommonUtils.setBiometricsEnabled(false)
            }
            switchPref.isChecked = CommonUtils.isBiometricsEnabled()

            // Refresh the switch after a short delay
            Handler().postDelayed({
                // Reads the stored flag again 500 ms after onResume, so the switch reflects any
                // write made during that window.
                switchPref.isChecked = CommonUtils.isBiometricsEnabled()
            }, 500)


            if (biometricPrompt == null) {
                biometricPrompt = BiometricAuthHelper(this@SettingsFragment.activity).apply {
                    callback = SettingsClickHandler(this@SettingsFragment, 3)
                    preferenceListener = BiometricPreferenceListener(this@SettingsFragment, switchPref)
                }
            }


            // The click listener is reassigned on every resume, after the prompt exists.
            onPreferenceClickListener = SettingsClickHandler(this@SettingsFragment, 0)
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX))?.apply {
            val ctx = this@SettingsFragment.context
            // 12: no biometric hardware
            if (ctx == null || BiometricManager.from(ctx).canAuthenticate(255) == 12) {
                // Hidden both when the fragment has no context and when the hardware check returns
                // 12.
                isVisible = false
            } else {
                val switchPref = this as SwitchPreference
                // Read from the account's data store, defaulting to unchecked when the key was
                // never written.
                switchPref.isChecked = (
                    account.settingsDataStore.getBoolean(
                        account.context.getString(R.string.KEY_PREF_APP_LOCK_CHECKBOX),
                        false
                    )
                )
                onPreferenceClickListener = BiometricPreferenceListener(switchPref, this@SettingsFragment, 1)
            }
        }

        // Logged on every resume, not only on the first visit.
        LogHelper.logMilestone(LogMilestone.WENT_TO_SETTINGS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // show the onboarding balloon after a delay, unless it was shown on an earlier visit
        Handler().postDelayed({
            // isAdded and a non-null view guard against the fragment being detached, or its view
            // destroyed, during the one-second delay.
            if (isAdded && this@SettingsFragment.view != null
                && !CommonUtils.prefs.getBoolean("POLARIS_SETTING_ON_BOARDING_FLOW", false)) showOnboardingBalloon()
        }, 1000)
    }

    private fun setupUrsaSwitchPreference() {
        findPreference<Preference>(getString(R.string.KEY_PREF_ROLL_BACK_TO_URSA))?.let {
            (it as SwitchPreference).isChecked = true
            it.onPreferenceClickListener = BiometricPreferenceListener(it, this, 0)
        }
    }

    fun showOnboardingBalloon() {
        // The anchor below is item 4, so the list must hold at least 5; with 4 or fewer the
        // balloon is skipped.
        if (listView.layoutManager == null || listView.layoutManager!!.itemCount < 5)
            return

        if (listView.layoutManager == null) {
            return
        }

        // the balloon is anchored to the fifth row of the list
        val anchorView = listView.layoutManager!!.findViewByPosition(4) ?: return

        // update onboarding balloon flag to true
        val editor = CommonUtils.prefs.edit()
        // Written with a synchronous commit before the balloon is built, so later visits skip the
        // balloon even if this one never appears.
        editor.putBoolean("POLARIS_SETTING_ON_BOARDING_FLOW", true)
        editor.commit()


        val maxWidth = 333.0f // max width of popup on any device
        val dp = activity!!.resources.configuration.screenWidthDp
        val screenWidth = dp.toFloat()

        val popUpWidth: Float
        // Above 333 dp the ratio caps the balloon at 333 dp: a 600 dp screen gives 333/600 ≈
        // 0.555. At 333 dp or less the balloon takes 95% of the width; for example, 320 dp gives
        // 0.95, about 304 dp.
        popUpWidth = if (screenWidth > maxWidth) { // more than max width
            // compute the ratio for the max width
            maxWidth / screenWidth
        } else {
            0.95f
        }

        // Overlay clicks and outside touches do not dismiss this balloon, so the close icon's
        // handler is the only dismissal wired here.
        onboardingBalloon = Balloon.Builder(requireActivity())
            .setLayout(R.layout.custom_onboarding_ui)
            .setArrowSize(10)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowOrientation(ArrowOrientation.BOTTOM)
            .setPadding(16)
            .setWidthRatio(popUpWidth)
            .setCornerRadius(8f)
            .setBackgroundColor(
                ContextCompat.getColor(requireActivity(), R.color.white)
            )
            .setBalloonAnimation(BalloonAnimation.NONE)
            .setIsVisibleOverlay(true)
            .setOverlayShape(BalloonOverlayRoundRect(16f, 16f))
            .setOverlayColorResource(R.color.translucent_black)
            .setDismissWhenOverlayClicked(false)
            .setDismissWhenTouchOutside(false)
            .build()

        val titleTextView =
            onboardingBalloon!!.getContentView().findViewById<TextView>(R.id.titleTV)!!
        titleTextView.text = "Ready for the new RallaRo?"

        val descriptionTextView =
            onboardingBalloon!!.getContentView().findViewById<TextView>(R.id.descriptionTV)!!
        descriptionTextView.text =
            "If you want, you can switch back to the old version of RallaRo at any time."

        val closeImageView =
            onboardingBalloon!!.getContentView().findViewById<ImageView>(R.id.closeImageView)!!
        closeImageView.setOnClickListener(ClickHandler(this, 1))

        // hide unused views
        onboardingBalloon!!.getContentView().findViewById<View>(R.id.pageControlTextView)!!
            .setVisibility(View.GONE)
        onboardingBalloon!!.getContentView().findViewById<View>(R.id.backImageView)!!
            .setVisibility(View.GONE)
        onboardingBalloon!!.getContentView().findViewById<View>(R.id.nextImageView)!!
            .setVisibility(View.GONE)
        onboardingBalloon!!.getContentView().findViewById<View>(R.id.finishImageView)!!
            .setVisibility(View.GONE)

        onboardingBalloon!!.showAlignBottom(anchorView)
    }


    fun showQualtricsIntercept() {
        // Both session properties are set empty before each evaluation; because this fragment is
        // the callback, the result arrives in run.
        Qualtrics.instance().properties.setString("SupportSessionID", "")
        Qualtrics.instance().properties.setString("sessionDuration", "")
        Qualtrics.instance()
            .evaluateIntercept(getString(R.string.QUALTRICS_POLARIS_TO_URSA_INTERCEPT_ID), this)
    }

    override fun run(result: TargetingResult?) {

        // A result is used only if it passed and the fragment is still attached; anything else
        // counts as a failed attempt.
        if (result != null && result.passed() && isAdded) {

            // Reset on success, so the next intercept again starts from the first attempt.
            surveyAttempt = 1
            surveyDialog = Dialog(requireActivity(), R.style.FullScreenDialog)

            // setup webView client for webView navigation intercepting
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.polaris_access_code, null)
            val accessCodeWebView = view.findViewById<WebView>(R.id.accessCodeWebView)!!

            val wvs = accessCodeWebView.settings
            // JavaScript and DOM storage are enabled for the survey page, and surveyWebViewClient
            // sees its navigation.
            wvs.javaScriptEnabled = true
            wvs.domStorageEnabled = true
            accessCodeWebView.webViewClient = surveyWebViewClient
            accessCodeWebView.loadUrl(result.surveyUrl)
            WebView.setWebContentsDebuggingEnabled(false)

            // Creating the LayoutParams
            val layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )

            // The dialog cannot be cancelled by back or outside touch; the cancel text view's
            // handler is its wired exit.
            surveyDialog?.setCancelable(false)
            surveyDialog?.addContentView(view, layoutParams)
            val dlg = surveyDialog!!
            BiometricCompatUtils.setupDialogAccessibility(dlg)
            surveyDialog?.show()

            // Cleared so that a later run can still take the direct switch if the survey path
            // fails.
            this.ursaSwitchTriggered = false

            view.findViewById<TextView>(R.id.cancelTextView)!!
                .setOnClickListener(ClickDispatcher(0, accessCodeWebView, this))
        } else {
            LogHelper.logInfo("SettingsFragment",
                "Show Qualtrics Survey on Polaris ---> Ursa switch, failed on attempt $surveyAttempt"
            )
            // Retries only while the fragment is attached; the retried evaluation comes back
            // through this same method.
            if (surveyAttempt < maxSurveyAttempts && isAdded) {
                surveyAttempt++
                showQualtricsIntercept()
            } else {
                LogHelper.logInfo("SettingsFragment",
                    "Show Qualtrics Survey on Polaris ---> Ursa switch, failed on max tried attempt(s) $maxSurveyAttempts, " +
                            "So skipping survey and moving to Ursa directly."
                )
                // The will-change broadcast makes GlobalSettingsActivity show its progress view
                // before the switch task starts.
                if (!ursaSwitchTriggered) {
                    ursaSwitchTriggered = true
                    // skip the survey and switch to Ursa directly
                    val loginController = LoginController.getInstance()
                    val intent = Intent("kPostNotificationForUrsaPolarisPreferenceWillChange")
                    LocalBroadcastManager.getInstance(RallaRoApplication.instance).sendBroadcast(intent)
                    // The cast throws if AppConfig's storedValue is not a String.
                    val storedValue = AppConfig.getInstance().storedValue as String
                    ResponseCheckTask(storedValue, false, AnimationHost(false, loginController, false))
                        .execute()
                }
            }
        }

    }

    /**
     * Runs twice per screen: once from onCreatePreferences and again from the base onViewCreated.
     * The lookup only finds the entry once the XML that holds it has been inflated.
     */
    override fun setupPlayReviewPreference() {
        findPreference<Preference>(getString(R.string.KEY_PREF_PLAY_REVIEW))?.apply {
            // Unlike the base version, this shows the entry and attaches a click handler.
            isVisible = true
            onPreferenceClickListener = SettingsClickHandler(this@SettingsFragment, 1)
        }
    }

}
