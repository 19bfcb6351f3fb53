/*
 * Runs the main screen, which lists the account's hosts, filters them through a toolbar search,
 * and opens an access-code web page in a full-screen dialog before a connection. A connection goes
 * from validateAndConnect, which checks the network and host status and may ask for biometrics, to
 * refreshTokenAndShow. That method either shows the dialog at once or waits on a session refresh.
 * The search fields (searchView, searchExpanded, searchVisible, searchQuery) and the onboarding
 * fields (onboardingSteps, currentStepIndex, onboardingBalloon) are shared with the numbered
 * handler objects that this activity passes itself to. onboardingSteps must be assigned before
 * showOnboardingStep runs.
 */
package com.rallaro.polaris

import app.account.AccountManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import config.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.rallaro.RallaRoApplication
import com.rallaro.R
import app.auth.ui.ActivityMainBinding
import com.rallaro.utils.CommonUtils
import com.qualtrics.digital.IQualtricsCallback
import com.qualtrics.digital.Qualtrics
import com.qualtrics.digital.TargetingResult
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import app.common.AppState
import app.common.TaggedDispatcher
import app.connection.BackPressedHandler
import app.connection.ObserverWrapper
import dagger.hilt.android.AndroidEntryPoint
import features.FeatureFlags
import app.hosts.HostAdapter
import app.hosts.HostModel
import app.hosts.HostStatus
import java.lang.ref.WeakReference
import java.util.function.Consumer
import java.net.URLEncoder
import java.time.Instant
import javax.inject.Inject
import app.logging.LogHelper
import logging.LogMilestone
import app.polaris.main.AccessCodeWebViewClient
import app.polaris.main.ActivityResultSessionStopper
import app.polaris.main.DevicesViewModel
import app.polaris.main.MainActivityClickHandler
import app.polaris.main.MainActivityDelayedAction
import app.polaris.main.MainActivityStateHandler
import app.polaris.main.OnBoardingModel
import app.polaris.main.SearchMenuListener
import network.connectivity.ConnectivityListener2
import app.pendo.PendoHelper
import app.remotecontrol.Dispatcher
import app.settings.ClickDispatcher
import app.telemetry.MultiTaskHandler
import app.ui2.BiometricCompatUtils

/**
 * Hilt injects the AccountManager and AppConfig fields, which are ready by the time onCreate
 * returns. The class also serves as the survey SDK's targeting callback through run, so a
 * targeting result can open an intercept over this screen.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), IQualtricsCallback {

    companion object {
        /**
         * Passed as the flags argument of displayIntercept in run, so intercepts open with no
         * extra flags set.
         */
        const val defaultFlags = 0
    }

    /**
     * Assigned in onCreate. Anything that touches it before then, such as updateSearchVisibility,
     * would throw because the property is still uninitialized.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var hostListRecyclerView: RecyclerView
    var searchView: SearchView? = null
    var searchMenuItem: MenuItem? = null
    /**
     * When the options menu is rebuilt and this is not empty, the text is written back into the
     * new SearchView and the view is expanded.
     */
    var searchQuery: String = ""
    var consentDialog: AlertDialog? = null
    var accessCodeDialog: Dialog? = null
    var webViewProgressBar: ProgressBar? = null
    /**
     * Holds at most one session subscription from refreshTokenAndShow. A new request disposes the
     * old one first, and onDestroy disposes it too, so no stale subscription keeps delivering
     * results.
     */
    var pendingRequest: Disposable? = null
    @Inject
    lateinit var account: AccountManager
    var searchVisible: Boolean = false
    val viewModel: DevicesViewModel by viewModels()
    /**
     * Read by showAccessCodeDialog, to decide whether to hide the keyboard, and by
     * onOptionsItemSelected, to decide whether Up collapses the search or goes back.
     */
    var searchExpanded: Boolean = false
    var onboardingBalloon: Balloon? = null
    @Inject
    lateinit var config: AppConfig
    /**
     * lateinit with no assignment in this class. It must be set before showOnboardingStep or
     * onConfigurationChanged reads it, or the property access throws.
     */
    lateinit var onboardingSteps: ArrayList<OnBoardingModel>
    var currentStepIndex = 0

    /**
     * AndroidX requires registerForActivityResult to be called before the activity reaches
     * STARTED. Creating the launcher as a property initializer meets that rule, because it runs
     * during construction.
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultSessionStopper(this)
    )

    // Configure WebView for better security
    init {
        WebView.setWebContentsDebuggingEnabled(false) // Disable debugging in production
    }

    /**
     * A single client instance is shared by every access-code dialog this activity creates. It
     * does not change between dialogs.
     */
    val accessCodeWebViewClient =
        AccessCodeWebViewClient(
            this
        )

    override fun finish() {
        super.finish()
        // runOnUiThread runs the action at once when called on the main thread, and posts it
        // otherwise. The action therefore always runs after the platform has been told to finish.
        runOnUiThread( MainActivityDelayedAction(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dialogs and subscriptions are released after the milestone is logged. This keeps a
        // dialog from outliving its window and keeps the subscription from calling into a
        // destroyed activity.
        LogHelper.logMilestone(LogMilestone.QUIT)

        consentDialog?.let {
            it.dismiss()
        }

        pendingRequest?.dispose()
        pendingRequest = null

        dismissAccessCodeDialog()
    }

    /**
     * Does nothing when the account has no info. With info, the remaining token lifetime picks the
     * path: exp 1000 and now 700 leave 300 s, which is more than 240, so the dialog opens. With
     * now at 800, only 200 s remain, so the activity subscribes to the session state and schedules
     * a refresh instead.
     */
    fun refreshTokenAndShow(host: HostModel) {
        val accountInfo = account.accountInfo
        if (accountInfo != null) {
            val currentTime = Instant.now().epochSecond
            val expTime = accountInfo.exp
            // Show access code dialog if there are more than 4 minutes remaining
            if (expTime - currentTime > 240) {
                showAccessCodeDialog(host)
            } else {
                // The handler gets the activity only through a WeakReference, so the subscription
                // itself does not keep a finished activity reachable.
                val weakActivity = WeakReference(this)
                pendingRequest?.dispose()
                // Subscribing before scheduleRefresh means the observer is already attached when
                // the refreshed session state is published. Events are delivered on the main
                // thread.
                pendingRequest = account.sessionStateView.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    MultiTaskHandler(10, weakActivity, host)
                )
                account.scheduleRefresh()
            }
        }
    }

    /**
     * Safe to call with no dialog open. It also clears the field, so a later call cannot dismiss
     * the same dialog twice.
     */
    fun dismissAccessCodeDialog() {
        accessCodeDialog?.dismiss()
        accessCodeDialog = null
    }

    /**
     * Records the host's foreign system id on the connection tracker when the host has one, then
     * decides whether the connection may go ahead. A network problem takes precedence over host
     * status. A validated, unsuspended Internet network with an OFFLINE host shows "Device is
     * offline.", while no active network shows the Internet message whatever the host status is.
     */
    fun validateAndConnect(host: HostModel) {
        val trackConnection = RallaRoApplication.instance.connectionTracker
        host.foreignSystemId?.let { foreignSystemId ->
            trackConnection.machineKey = foreignSystemId
        }

        val hostStatusMessage = when (host.getHostStatus()) {
            HostStatus.OFFLINE, HostStatus.UNKNOWN -> ("Device is offline.")
            else -> null
        }

        val connectivityManager =
            (viewModel.connectivityListener as ConnectivityListener2).connectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)
        }
        // True when any of these hold: there is no active network, its capabilities are unknown,
        // or it lacks Internet, validation or not-suspended.
        val hasNetworkNotification = activeNetwork == null ||
                capabilities == null ||
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)

        val displayNotification: String? = when {
            hasNetworkNotification -> ("Please ensure that you have a working Internet connection.")
            else -> hostStatusMessage
        }

        if (displayNotification != null) {
            Toast.makeText(this, displayNotification, Toast.LENGTH_SHORT).show()
        } else {
            val authRecheck = AppState(this)
            // Check biometric availability first, so that the user is prompted at most once
            val isAuthSupported = arrayOf(false)
            // The one-element array lets the lambda write a flag that the code reads after
            // checkAvailability returns. Only a callback delivered before that return is counted,
            // and a later one leaves the flag false.
            authRecheck.availabilityCallback = Consumer { isAvailable: Boolean -> isAuthSupported[0] = isAvailable }
            authRecheck.checkAvailability()

            // Biometrics gate the dialog only when the setting is on and the device reported
            // support. In every other case the token check runs directly, with no prompt.
            if (CommonUtils.isBiometricsEnabled() && isAuthSupported[0]) {
                // The token check runs only from the success callback. A failed or cancelled
                // authentication therefore never opens the dialog.
                authRecheck.successCallback = Runnable { refreshTokenAndShow(host) }
                authRecheck.authenticate()
            } else {
                refreshTokenAndShow(host)
            }
        }
    }

    fun showAccessCodeDialog(host: HostModel) {
        // Showing a dialog on a finishing or destroyed activity would fail to attach a window, so
        // the method returns early.
        if (isFinishing || isDestroyed) return

        // Hides the soft keyboard that belongs to a focused, expanded search field, so it does not
        // stay above the full-screen dialog.
        if (searchExpanded && searchView?.hasFocus() == true) {
            searchView?.clearFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            currentFocus?.let {
                imm.hideSoftInputFromWindow(
                    it.windowToken,
                    0
                )
            }
        }

        // Closes any earlier dialog first, so at most one access-code dialog exists and the field
        // always points to the one on screen.
        dismissAccessCodeDialog()

        val dialogView = layoutInflater.inflate(R.layout.polaris_access_code, null)
        webViewProgressBar = dialogView.findViewById(R.id.webViewProgressBar)

        val webView = dialogView.findViewById<WebView>(R.id.accessCodeWebView)!!.apply {
            with(settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Adds an app marker to the WebView's default user agent, leaving the original
                // string in front.
                userAgentString = "$userAgentString PolarisAppAndroid/6.3.3533"
            }
            webViewClient = accessCodeWebViewClient

            // Builds the URL from the auth URL, a path query that carries the host id and source,
            // and a fragment with the account's base64 string. Both parts are URL-encoded, so
            // characters such as ? & = in the path do not split the outer query.
            val accessUrl = StringBuffer(config.environment.authUrl)
                .append("?path=" + URLEncoder.encode("/mycomputers/access-code-validation?device-id=${host.hostId}&source=mobile", "UTF-8"))
                .append("#" + URLEncoder.encode(account.accountInfo?.base64String ?: "", "UTF-8"))
                .toString()

            loadUrl(accessUrl)
        }

        WebView.setWebContentsDebuggingEnabled(false)
        val layoutParam: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The cancel text is the only click path out, because the dialog is built non-cancelable.
        // Back presses and outside touches do not close it.
        dialogView.findViewById<TextView>(R.id.cancelTextView)!!.setOnClickListener(
            ClickDispatcher(6, webView, this)
        )
        accessCodeDialog = Dialog(this, R.style.FullScreenDialog).apply {
            setCancelable(false)
        }

        accessCodeDialog?.addContentView(dialogView, layoutParam)
        BiometricCompatUtils.setupDialogAccessibility(accessCodeDialog!!)
        accessCodeDialog?.show()
        // The progress bar is made visible after show(), so it appears as soon as the page load is
        // underway.
        webViewProgressBar?.visibility = View.VISIBLE
    }

    /**
     * Created as a property so that one instance exists when onCreate registers it with the back
     * dispatcher.
     */
    val backPressedCallback = BackPressedHandler(this, 6)
    /**
     * The order matters. Edge-to-edge is enabled before super.onCreate, and an early finish
     * returns before any view or observer is set up. The binding is inflated without a parent and
     * then set as the content view.
     */
    override fun onCreate(bundle: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(bundle)

        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish()
            return
        }

        TaggedDispatcher.getInstance().setActivity(this)
        // Phones are locked to portrait, while tablets (the isTablet resource) keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding =
            ActivityMainBinding.bind(layoutInflater.inflate(R.layout.activity_main, null, false))
        setSupportActionBar(binding.toolbar)
        setContentView(binding.root)
        // Apply the system bar insets as padding of the root view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With edge-to-edge on, the root's padding follows the system bar insets, so content
            // stays clear of the status and navigation bars.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Insets are requested again only when the root is already attached. A detached view
        // receives its insets when it is attached.
        if (binding.root.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(binding.root)
        }
        hostListRecyclerView = binding.hostListRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = HostAdapter(MainActivityStateHandler(this@MainActivity, 2))

        }

        binding.searchImageView.setOnClickListener(MainActivityClickHandler(this,2))

        // Both observers are tied to this activity's lifecycle, so they receive updates only while
        // the activity is at least started, and they are removed on destroy.
        viewModel.devicesState.observe(
            this,
            ObserverWrapper(MainActivityStateHandler(this, 0), 1)
        )
        viewModel.loadingState.observe(
            this,
            ObserverWrapper(MainActivityStateHandler(this, 1), 1)
        )
        // Builds the initials from the first and last words of the name. "Ada Mae Byron" gives
        // "AB", and the single word "Cher" gives "CC" because it is both first and last. A
        // trailing space yields an empty last word and so no second letter, and a null account
        // name leaves the text empty.
        binding.topLeftTextView.text = viewModel.account.accountInfo
            ?.name
            ?.let { displayName ->
                val nameParts = displayName.split(" ")
                val firstNameInitial = nameParts.firstOrNull()?.firstOrNull()?.uppercase() ?: ""
                val lastNameInitial = nameParts.lastOrNull()?.firstOrNull()?.uppercase() ?: ""
                firstNameInitial + lastNameInitial
            } ?: ""


        binding.topLeftTextView.setOnClickListener(MainActivityClickHandler(this,1))

        lifecycle.addObserver(viewModel)

        // Request notification permission for Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only on Android 13 or later, and only when the permission is not yet granted, is the
            // runtime request made. The result comes back under request code 3142.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 3142)
            }
        }

        if (FeatureFlags.getInstance().consentRequired) {
            consentDialog = TaggedDispatcher.getInstance()
                .showConsentDialog(FeatureFlags.getInstance().consentRequired, this)
        }
	    val viewModel = viewModel
        val accountInfo = viewModel.account.accountInfo

        // Devices are fetched only when account info exists. Without it the list stays as the view
        // model left it, and onResume clears the session.
        accountInfo?.let { accountInfo ->
            val synapseToken = accountInfo.base64String
            viewModel.fetchDevices(synapseToken)
        }

        // Registering with this as the lifecycle owner means the callback is active only while the
        // activity is started, and it is removed on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Track polaris_computer_list_screen in Pendo
        if (PendoHelper.isInitialized()) {
            PendoHelper.trackScreen("polaris_computer_list_screen")
        } else {
            IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()").let { e ->
                throw e
            }
        }
    }

    /**
     * Returns false when the menu is null or has no search item. Otherwise it wires the SearchView
     * and returns the superclass result.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.polaris_my_computers_menu, menu)
        return menu?.let {
            val searchMenuItem = it.findItem(R.id.app_bar_search)
            if (searchMenuItem != null) {
                this.searchMenuItem = searchMenuItem
                val searchView = searchMenuItem.actionView as SearchView
                this.searchView = searchView

                // Remove all background drawables from search components
                searchView.findViewById<View>(R.id.search_plate)?.background = null
                searchView.findViewById<View>(R.id.submit_area)?.background = null
                searchView.findViewById<View>(R.id.search_edit_frame)?.background = null
                searchView.findViewById<View>(R.id.search_src_text)?.background = null

                // Also try to find the parent container that might have the background
                val searchPlate = searchView.findViewById<View>(R.id.search_plate)
                val parent = searchPlate?.parent
                parent?.let { (parent as? View)?.background = null }

                // Int.MAX_VALUE lets the expanded SearchView take all the width the toolbar gives
                // it.
                searchView.maxWidth = Int.MAX_VALUE
                searchView.queryHint = "Search"
                searchView.isFocusable = true
                searchView.setOnQueryTextListener( Dispatcher(this, 8) )
                searchView.setOnSearchClickListener(MainActivityClickHandler(this, 0))
                searchView.setOnCloseListener ( ActivityResultSessionStopper(this) )
                this.searchMenuItem!!.setOnActionExpandListener( SearchMenuListener(this) )

                // Restores a saved query without submitting it (false) and expands the view.
                // subSequence(0, length) passes the whole string.
                if (this.searchQuery.length > 0) {
                    val charSequence = this.searchQuery as CharSequence
                    searchView.setQuery(charSequence.subSequence(0, charSequence.length), false)
                    searchView.isIconified = false
                }

                // After initial expansion/collapse, update visibility
                updateSearchVisibility()
                super.onCreateOptionsMenu(menu)
            } else {
                false
            }
        }
            ?: false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        with(item) {
            // Up always returns true. When search is expanded it only collapses the search, and
            // otherwise it goes through the back dispatcher, so the back callback handles it.
            return if (itemId == android.R.id.home) {
                if (searchExpanded) {
                    searchView?.onActionViewCollapsed()
                } else {
                    onBackPressedDispatcher.onBackPressed()
                }
                true
            } else {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The socket is closed on pause and reopened on resume, so it is open only while the
        // activity is in the foreground.
        this.viewModel.webSocketClient?.close()
    }

    override fun onResume() {
        super.onResume()
        this.viewModel.connectCdsSocket()
        val accountInfo = account.accountInfo

        // Account info missing at resume clears the session through clearSession(false).
        if (accountInfo == null) {
            LogHelper.debug("MainActivity", "account.synapseToken == null --> so, signOut ")
            this.account.clearSession(false)
        }
    }


    /**
     * Changes only visibility. The search view may still be null before the menu exists, and the
     * safe call skips it while the icon is still updated.
     */
    fun updateSearchVisibility() {
        if (searchVisible) {
            // Show search view and search icon
            searchView?.visibility = View.VISIBLE
            binding.searchImageView.visibility = View.VISIBLE
        } else {
            // Hide search view and search icon
            searchView?.visibility = View.GONE
            binding.searchImageView.visibility = View.GONE
        }
    }

    override fun run(targetingResult: TargetingResult?) {
        // A null or failed targeting result ends the call, so an intercept opens only for a result
        // that passed.
        if (targetingResult == null || !targetingResult.passed()) {
            return
        }

        Qualtrics.instance().displayIntercept(
            this,
            targetingResult.getInterceptID(),
            defaultFlags,
            true
        )
    }


    /**
     * Only a balloon that already exists is rebuilt. It is dismissed and shown again for the same
     * step, so its position follows the new layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reposition onboarding balloons on orientation changes to keep overlay and anchor aligned
        onboardingBalloon?.let { balloon ->
            balloon.dismiss()
            showOnboardingStep()
        }
    }


    /**
     * Returns without doing anything once currentStepIndex has reached the number of steps.
     * Otherwise it builds a new balloon for the current step, replacing the reference in
     * onboardingBalloon.
     */
    fun showOnboardingStep() {
        if (currentStepIndex >= onboardingSteps.size) {
            return
        }

        val currentStep = onboardingSteps[currentStepIndex]

        val screenWidth = resources.configuration.screenWidthDp.toFloat()

        // Calculate width ratio based on screen width (at most 333dp wide)
        val calculatedWidthRatio = if (screenWidth > 333f) {
            333f / screenWidth
        } else {
            0.95f // 95% of screen width if the screen is narrower
        }

        onboardingBalloon = Balloon.Builder(this)
            .setLayout(R.layout.custom_onboarding_ui)
            .setArrowSize(10)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowOrientation(currentStep.arrowOrientation)
            .setPadding(16)
            .setWidthRatio(calculatedWidthRatio)
            .setCornerRadius(8f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            .setBalloonAnimation(BalloonAnimation.NONE)
            .setIsVisibleOverlay(true)
            .setOverlayShape(currentStep.balloonOverlayShape)
            .setOverlayColorResource(R.color.translucent_black) // Translucent overlay
            .setDismissWhenOverlayClicked(false) // Keep balloon open when the overlay is clicked
            .setDismissWhenTouchOutside(false) // Keep balloon open when touching outside balloon
            .build()

        onboardingBalloon?.let { balloon ->
            // Setup content
            balloon.getContentView().findViewById<TextView>(R.id.titleTV)!!.text = currentStep.title
            balloon.getContentView().findViewById<TextView>(R.id.descriptionTV)!!.text =
                currentStep.description

            // Setup page control with highlighted current dot
            val pageControlTextView = balloon.getContentView().findViewById<TextView>(R.id.pageControlTextView)!!
            val totalSteps = onboardingSteps.size
            
            // Create the base text with dots
            var dotsText = ""
            // Draws one dot for each step. With 3 steps the text is "•••", and at index 1 the span
            // covers [1, 2), so only the second dot is black.
            for (i in 0 until totalSteps) {
                dotsText += "•"
            }
            
            // Create SpannableString for highlighting
            val spannableString = SpannableString(dotsText)
            
            // Highlight the current dot
            val boldColor = ResourcesCompat.getColor(resources, R.color.black, null)
            val boldSpan = ForegroundColorSpan(boldColor)
            spannableString.setSpan(
                boldSpan,
                currentStepIndex,
                currentStepIndex + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            pageControlTextView.text = spannableString

            balloon.getContentView().findViewById<ImageView>(R.id.closeImageView)!!
                .setOnClickListener(MainActivityClickHandler(this, 3))

            // Setup Back button for all non-first step
            val backImageView = balloon.getContentView().findViewById<ImageView>(R.id.backImageView)!!
            // The first step hides the back button, and the last step swaps next for finish. Every
            // other step shows both back and next.
            backImageView.visibility =
                if (currentStep.isFirstBalloon) View.GONE else View.VISIBLE
            backImageView.setOnClickListener(MainActivityClickHandler(this, 4))

            // Setup Next button - Hide for last step
            val nextImageView = balloon.getContentView().findViewById<ImageView>(R.id.nextImageView)!!
            nextImageView.visibility =
                if (currentStep.isLastBalloon) View.GONE else View.VISIBLE

            nextImageView.setOnClickListener(MainActivityClickHandler(this, 5))
            val finishImageView =
                balloon.getContentView().findViewById<ImageView>(R.id.finishImageView)!!
            // Setup "Finish" button (bottom button) - Only show for last step
            finishImageView.visibility =
                if (currentStep.isLastBalloon) View.VISIBLE else View.GONE
            finishImageView.setOnClickListener(MainActivityClickHandler(this, 6))

            // Show the balloon based on arrow orientation
            when (currentStep.arrowOrientation) {
                ArrowOrientation.TOP -> balloon.showAlignTop(currentStep.anchorView)
                ArrowOrientation.BOTTOM -> balloon.showAlignBottom(currentStep.anchorView)
                ArrowOrientation.START -> balloon.showAlignStart(currentStep.anchorView)
                ArrowOrientation.END -> balloon.showAlignEnd(currentStep.anchorView)
                else -> {}
            }
        }
    }
}
