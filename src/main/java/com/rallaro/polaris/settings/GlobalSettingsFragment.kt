package com.rallaro.polaris.settings

import android.os.Bundle
import android.view.View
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

    var syncHelper: FileLogWriter? = null
    var lastSyncTime: Long = 0
    var lastSyncIndex = 0

    var primarySettings: SettingsLinkItem? = null
    var secondarySettings: SettingsLinkItem? = null

    override fun p(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        val helper = w0
        helper.d = settingsDataStore

        if (helper == null) {
            throw RuntimeException("This should be called after super.onCreate.")
        }

        // The hierarchy comes from R.xml.fragment_settings_global; subclasses that call this after
        // their own setup run it last.
        q(
            helper.d(
                requireContext(),
                R.xml.fragment_settings_global,
                w0.h
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A key missing from the loaded XML yields null, and that preference is then left without
        // a handler.
        o(getString(R.string.KEY_PREF_PP))?.apply {
            // The second argument picks the action: 2 here, 1 terms, 0 version, 3 feedback.
            Z = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 2)
        }

        o(getString(R.string.KEY_PREF_TNC))?.apply {
            Z = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 1)
        }

        o(getString(R.string.KEY_PREF_VERSION))?.let { versionPreference ->
            versionPreference.z("6.3.3533")
            versionPreference.Z = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 0)
        }

        setupPlayReviewPreference()

        o(getString(R.string.KEY_PREF_SEND_FEEDBACK))?.let {
            it.Z = GlobalSettingsClickHandler(this@GlobalSettingsFragment, 3)
        }
    }

    /**
     * SettingsFragment overrides this to call A(true) and attach its own click handler.
     */
    open fun setupPlayReviewPreference() {
        o(getString(R.string.KEY_PREF_PLAY_REVIEW))?.A(false)
    }
}
