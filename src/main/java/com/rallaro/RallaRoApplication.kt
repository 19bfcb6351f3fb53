/*
 * Sets up process-wide state when the Android application starts. It stores itself and its context
 * in companion fields, forces a supported locale and the light theme, and creates the Segment
 * analytics singleton. It then starts the log writer jobs and initialises Pendo, Qualtrics, the
 * session service and other helpers. applyLocaleConfiguration is shared by attachBaseContext and
 * onConfigurationChanged, so the same language fallback applies at creation and on every
 * configuration change. A one-time import copies values from a Settings.xml file into shared
 * preferences and then deletes the file, and finalize stops the writers that onCreate starts.
 */
package com.rallaro

import app.account.AccountManager
import app.input.SingletonAction
import app.pendo.PendoHelper
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import analytics.SegmentAnalytics
import com.segment.analytics.kotlin.android.Analytics
import com.rallaro.utils.AnalyticsHelper
import com.rallaro.utils.CommonUtils
import com.rallaro.utils.LogLevels
import com.rallaro.utils.StatusHolder
import com.mivilin.mediaclientlibjava.MediaClientLib
import com.qualtrics.digital.Qualtrics
import config.AppConfig
import coroutines.Launcher
import app.lock.ForegroundWatcher
import app.computerlist.AppInjectingApplication
import io.sentry.android.core.performance.AppStartMetrics
import java.util.Locale
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import kotlin.math.pow
import kotlin.math.sqrt
import app.log.Logger2
import app.logging.LogHelper
import logging.LogMilestone
import app.logging.LogWriters
import logging.MonitorJob
import logging.RecorderJob
import logging.SplunkJob
import logging.UploadJob
import app.logging.LogEventWriter as LogWriter
import session.LogoutHandler
import startup.AppInitializer

class RallaRoApplication : AppInjectingApplication()
{
    companion object
    {
        // This init block runs during static initialization of RallaRoApplication, so both
        // CommonUtils managers exist before any instance is created.
        init
        {
            CommonUtils.mediaManager = SingletonAction(7)
            CommonUtils.sessionManager = LogoutHandler(8)
        }

        // instance and appContext are set at the start of onCreate; reading either one earlier
        // throws UninitializedPropertyAccessException.
        lateinit var instance: RallaRoApplication

        /** The application context, for code that has no context of its own. */
        lateinit var appContext: Context

        // Only languages whose code appears here are kept, and any other system language falls
        // back to English.
        @JvmField
        val supportedLanguages = arrayOf("en")

        @JvmStatic
        fun applyLocaleConfiguration(config: Configuration): Configuration
        {
            // Only the first locale in the configuration's list is checked.
            val systemLang = config.locales[0]
            var updatedConfig = config

            // check if the system language is supported
            if (!supportedLanguages.contains(systemLang!!.language))
            {
                val locale = Locale.ENGLISH
                Locale.setDefault(locale)
                // The original Configuration is copied, not changed. For example, a system
                // language of fr yields a copy with locale en, while en returns the original
                // object. Locale.setDefault also changes the process-wide default locale.
                updatedConfig = Configuration(config)
                updatedConfig.setLocale(locale)
            }

            // Always use the light theme
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            return updatedConfig
        }
    }

    @JvmField
    var pendingCount = 0

    @JvmField
    var mediaClient: MediaClientLib? = null
    @JvmField
    var accountManager: AccountManager? = null
    @JvmField
    var appConfig: AppConfig? = null
    /**
     * Starts as false and is replaced in onCreate by the computed result; isLargeScreen treats
     * null as false.
     */
    @JvmField
    var largeScreen: Boolean? = false

    /** The name some callers use for largeScreen. */
    val isLargeScreen: Boolean
        get() = largeScreen == true

    /** The Segment analytics wrapper, under each name its callers use. */
    lateinit var analytics: SegmentAnalytics
    lateinit var segmentAnalytics: SegmentAnalytics
    lateinit var analyticsTracker: SegmentAnalytics
    lateinit var saTracker: SegmentAnalytics
    lateinit var connectionTracker: SegmentAnalytics
    lateinit var sessionState: SegmentAnalytics
    lateinit var featureFlags: SegmentAnalytics

    /** The app's build number, and the build number of the host last connected to. */
    @JvmField
    val buildNumber = 3533
    @JvmField
    var hostBuildNumber: Any? = null
    @JvmField
    var foregroundWatcher: ForegroundWatcher? = null

    @JvmField
    var logWriters: LogWriters? = null
    @JvmField
    var logWriter: LogWriter? = null
    /**
     * Divides the pixel counts by the physical dpi on each axis and takes the diagonal. For
     * example, 1600 by 2560 pixels at 320 dpi gives 5 by 8 inches, a diagonal of about 9.43.
     */
    val screenSizeInches: Double
        get()
        {
            val metrics = applicationContext.resources.displayMetrics
            val widthInches = metrics.widthPixels / metrics.xdpi
            val heightInches = metrics.heightPixels / metrics.ydpi
            val diagonalInches = sqrt(widthInches.toDouble().pow(2.0) + heightInches.toDouble().pow(2.0))

            return diagonalInches
        }

    public override fun attachBaseContext(base: Context?)
    {
        // The base context is replaced by one built from the adjusted configuration, so resources
        // resolved through the application use the fallback locale; base must be non-null.
        super.attachBaseContext(base!!.createConfigurationContext(applyLocaleConfiguration(base.resources.configuration)))
    }

    fun finalize()
    {
        // Stops the writers started in onCreate; logWriters must be non-null here too, or the !!
        // throws NullPointerException.
        val writers = logWriters!!
        writers.splunkWriter.stop()
        writers.monitor.l()
        writers.recorder.stop()
        writers.archiver.stop()
        writers.uploader.stop()
    }

    override fun onConfigurationChanged(config: Configuration)
    {
        // Reapplying the fallback here keeps an unsupported system language from taking effect
        // after a runtime configuration change.
        super.onConfigurationChanged(applyLocaleConfiguration(config))
    }

    override fun onCreate()
    {
        // AppStartMetrics is called before super.onCreate and again at the end of this method, so
        // the startup measurement spans all of onCreate.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()

        instance = this
        appContext = applicationContext

        val segmentInstance = Analytics("YOUR_SEGMENT_WRITE_KEY", this) {
            trackApplicationLifecycleEvents = true
        }
        // check throws IllegalStateException if the instance is already set, so this assignment
        // may happen only once per process.
        synchronized(SegmentAnalytics::class.java) {
            // A second call in the same process fails here, because the singleton field is already
            // set.
            check(SegmentAnalytics.segment == null)
            { "Singleton instance already exists." }
            SegmentAnalytics.segment = segmentInstance
        }

        // logWriters must already be assigned when onCreate reaches this line, or the !! throws
        // NullPointerException.
        val writers = logWriters!!

        val uploader = writers.uploader
        // Each writer's job is launched on that writer's own scope.
        Launcher.launch(uploader.scope, null, null, UploadJob(uploader, null), 3)

        // Reuse the stored installation id, or create and store a new one
        val splunkWriter = writers.splunkWriter
        val context = applicationContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The installation id survives across launches, while the session id below is regenerated
        // on every start.
        val savedId = preferences.getString("splunk_installation_id_key", null)
        if (savedId != null)
        {
            splunkWriter.installationId = savedId
        }
        else
        {
            splunkWriter.installationId = UUID.randomUUID().toString()
            // commit writes synchronously, so the new id is stored before the worker thread
            // starts.
            preferences.edit().putString("splunk_installation_id_key", splunkWriter.installationId).commit()
        }
        splunkWriter.sessionId = UUID.randomUUID().toString()
        splunkWriter.workerThread = null
        // The thread is created unstarted so its reference is saved in workerThread before start
        // runs; priority 1 equals Thread.MIN_PRIORITY.
        thread(start = false, priority = 1, block = splunkWriter::runWorker).also { splunkWriter.workerThread = it }.start()
        Launcher.launch(splunkWriter.scope, null, null, SplunkJob(splunkWriter, null), 3)

        val monitor = writers.monitor
        monitor.l()
        monitor.s = Launcher.launch(monitor.f, null, null, MonitorJob(2, null), 3)

        val recorder = writers.recorder
        Launcher.launch(recorder.scope, null, null, RecorderJob(recorder, null), 3)

        val lock = PendoHelper.lock
        // The outer check skips locking once an instance exists, and the repeated check inside the
        // lock stops a second thread from creating another helper.
        if (PendoHelper.instance == null) {
            synchronized(lock) {
                if (PendoHelper.instance == null) {
                    var applicationContext = getApplicationContext()
                    val helper = PendoHelper(applicationContext)
                    PendoHelper.instance = helper
                    PendoHelper.initialize(helper)
                }
            }
        }
        largeScreen = try
        {
            // Both conditions must hold: a diagonal of at least 8.5 inches and the xlarge layout
            // size. The 9.43-inch example above qualifies only if its screenLayout size bits equal
            // SCREENLAYOUT_SIZE_XLARGE. Any exception is logged and gives false.
            screenSizeInches >= 8.5 && resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
        }
        catch (e: Exception)
        {
            LogHelper.error(
                "RallaRoApplication",
                "Exception in computing screen size.", e
            )
            false
        }

        AppInitializer(this).init()

        Qualtrics.instance().initializeProject(
            getString(R.string.QUALTRICS_BRAND_ID),
            getString(R.string.QUALTRICS_PROJECT_ID),
            this
        )
        Qualtrics.instance().properties.setString("mobileOS", "Android")

        LogHelper.milestone(LogMilestone.LAUNCH)

        RCSessionService.initialize(this)

        registerActivityLifecycleCallbacks(foregroundWatcher)

        // Import settings from the legacy Settings.xml file once, then delete the file
        if (CommonUtils.prefs == null)
        {
            CommonUtils.app = this
            CommonUtils.prefs = getSharedPreferences("G2PPreferences", 0)
            val files = CommonUtils.app.fileList()
            // The import runs only while CommonUtils.prefs is still null, and the loop stops after
            // the first Settings.xml it finds.
            if (files != null)
            {
                for (name in files)
                {
                    if (name == "Settings.xml")
                    {
                        try
                        {
                            val documentElement = CommonUtils.app.openFileInput("Settings.xml").use {
                                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
                            val server = CommonUtils.getXmlAttributeValue(documentElement, "Server", "")
                            val serverEditor = CommonUtils.prefs.edit()
                            serverEditor.putString("DEFAULT_SERVER", server)
                            serverEditor.commit()
                            CommonUtils.setUserEmail(CommonUtils.getXmlAttributeValue(documentElement, "Email", ""))
                            val debugPassword = CommonUtils.getXmlAttributeValue(documentElement, "DebugPassword", "")
                            val debugPasswordEditor = CommonUtils.prefs.edit()
                            debugPasswordEditor.putString("DEBUG_PASSWORD", debugPassword)
                            debugPasswordEditor.commit()
                            val debugAccessCode = CommonUtils.getXmlAttributeValue(documentElement, "DebugAccessCode", "")
                            val debugAccessCodeEditor = CommonUtils.prefs.edit()
                            debugAccessCodeEditor.putString("DEBUG_ACCESS_CODE", debugAccessCode)
                            debugAccessCodeEditor.commit()
                            // PasswordIsSaved is read with a null default, so a missing attribute
                            // gives false; only the text true, in any letter case, gives true.
                            // ShowGestureHelp below defaults the other way, to true.
                            val passwordIsSaved = CommonUtils.getXmlAttributeValue(documentElement, "PasswordIsSaved", null)
                            val savePassword = passwordIsSaved?.toBoolean() ?: false
                            CommonUtils.setPasswordSaved(savePassword)
                            // The stored password is copied only when the saved flag parsed as
                            // true.
                            if (savePassword)
                            {
                                val savedPassword = CommonUtils.getXmlAttributeValue(documentElement, "SavedPassword", "")
                                val passwordEditor = CommonUtils.prefs.edit()
                                passwordEditor.putString("USER_PASSWORD", savedPassword)
                                passwordEditor.commit()
                            }
                            val showGestureHelp = CommonUtils.getXmlAttributeValue(documentElement, "ShowGestureHelp", null)
                            CommonUtils.setShowGestureHelp(showGestureHelp?.toBoolean() ?: true)
                            val feedbackSessionId = CommonUtils.getXmlAttributeValue(documentElement, "FeedbackSessionID", "")
                            val feedbackEditor = CommonUtils.prefs.edit()
                            feedbackEditor.putString("FEEDBACK_SESSION_ID", feedbackSessionId)
                            feedbackEditor.commit()
                        }
                        catch (e: Exception)
                        {
                        }
                        // Deletion follows the try block whether parsing succeeded or threw, so
                        // each Settings.xml is imported at most once.
                        CommonUtils.app.deleteFile("Settings.xml")
                        break
                    }
                }
            }
        }

        AnalyticsHelper.getInstance().context = applicationContext

        // Register a log output, then set it to the Warn level
        val logOutput = StatusHolder()
        logOutput.code = 1
        Logger2.listeners.addElement(logOutput)
        // The level is only ever lowered here. Above 1 it becomes 1, otherwise it is left as is.
        if (Logger2.level > logOutput.code)
        {
            Logger2.level = logOutput.code
        }
        LogLevels.logger = logOutput
        // The code of 1, used only for the level clamp above, is replaced by the Warn entry from
        // levelNames. The cast throws if that entry is missing or is not an Int.
        LogLevels.logger.code = LogLevels.levelNames["Warn"] as Int

        AppStartMetrics.onApplicationPostCreate(this)
    }

    fun getScreenWidth(): Int
    {
        // Returns the default display's width in pixels, unlike screenSizeInches, which works in
        // inches.
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val w = windowManager.defaultDisplay
        return w.width
    }

    // Sets the Locale for the App
    fun setAppLocale(appLoc: Locale)
    {
        val res = applicationContext.resources
        res.assets
        val dm = res.displayMetrics
        val conf = res.configuration
        // Only the language and country of appLoc are copied. The application's Configuration is
        // changed in place and pushed with updateConfiguration.
        conf.locale = Locale(appLoc.language, appLoc.country)
        res.updateConfiguration(conf, dm)
    }
}
