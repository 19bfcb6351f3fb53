/*
 * Builds the shared preference screen from XML and backs it with the injected SettingsDataStore.
 * Once the view exists, it attaches click handlers to individual entries. Each entry is looked up
 * by a key taken from string resources, and the lookup is skipped when the inflated screen lacks
 * that key. The play-review entry is hidden through an open hook that a subclass can replace.
 */
package com.rallaro.polaris.settings

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.rallaro.R
import javax.inject.Inject
import app.logging.FileLogWriter
import app.settings.GlobalSettingsClickHandler
import app.settings.SettingsDataStore
import app.settings.SettingsLinkItem

/**
 * Provides common preferences.
 */
open class GlobalSettingsFragment : Hilt_GlobalSettingsFragment() {
    @Inject
    lateinit var settingsDataStore: SettingsDataStore

    lateinit var logfileWriter: FileLogWriter
    var lastSyncTime: Long = 0
    var lastSyncIndex = 0

    lateinit var privacyPolicy: SettingsLinkItem
    lateinit var termsOfService: SettingsLinkItem

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        val helper = preferenceManager
        // Set on the manager before inflating, so the inflated preferences read and write through
        // settingsDataStore instead of the default shared preferences.
        helper.preferenceDataStore = settingsDataStore

        if (helper == null) {
            throw RuntimeException("This should be called after super.onCreate.")
        }

        // Inflating into the current preferenceScreen merges the XML into it when a screen already
        // exists; when it is null, a new root screen is created.
        setPreferenceScreen(
            helper.inflateFromResource(
                requireContext(),
                R.xml.fragment_settings_global,
                preferenceScreen
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findPreference<Preference>(getString(R.string.KEY_PREF_PP))?.apply {
            onPreferenceClickListener = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 2)
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_TNC))?.apply {
            onPreferenceClickListener = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 1)
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_VERSION))?.let { versionPreference ->
            versionPreference.summary = "6.3.3533"
            versionPreference.onPreferenceClickListener = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 0)
        }

        // Runs after the click handlers above are attached; a subclass override runs here in place
        // of the hiding below.
        setupPlayReviewPreference()

        findPreference<Preference>(getString(R.string.KEY_PREF_SEND_FEEDBACK))?.let {
            it.onPreferenceClickListener = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 3)
        }
    }

    /**
     * SettingsFragment overrides this to show the entry and attach its own click handler.
     */
    open fun setupPlayReviewPreference() {
        findPreference<Preference>(getString(R.string.KEY_PREF_PLAY_REVIEW))?.isVisible = false
    }
}
