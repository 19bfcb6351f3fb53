/*
 * Hosts the settings fragment in a full-screen activity and shows a progress view while a
 * preference change is in progress. onCreate builds the layout from view binding and adds
 * SettingsFragment under a fixed tag only when the fragment manager does not already hold one. It
 * then wires back handling and records a page view. The broadcast receiver is registered in
 * onResume and removed in onPause. While registered, it toggles the Compose progress view between
 * visible and invisible as the will-change and did-change local broadcasts arrive.
 */
package com.rallaro.polaris.settings

import app.pendo.PendoHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallaro.RallaRoApplication
import com.rallaro.R
import com.rallaro.databinding.ActivityGlobalSettingsBinding
import app.common.TaggedDispatcher
import dagger.hilt.android.AndroidEntryPoint
import app.settings.SettingsBackCallback
import app.settings.SettingsClickListener
import app.ui.SettingsContent
import app.ui2.BiometricCompatUtils

/**
 * Container for SettingsFragment.
 */
@AndroidEntryPoint
class GlobalSettingsActivity : Hilt_GlobalSettingsActivity() {
    /**
     * Tag used to find a fragment the fragment manager restored after recreation, so a second copy
     * is not added on top of it.
     */
    val fragmentTag = "settingsFragmentTag"
    val backPressedCallback = SettingsBackCallback(this)

    lateinit var binding: ActivityGlobalSettingsBinding

    /**
     * Listens for preference changes
     */
    val message = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A will-change action shows the progress view and a did-change action hides it; any
            // other action leaves the view as it is.
            if (intent.action === "kPostNotificationForUrsaPolarisPreferenceWillChange") {
                binding.composeViewProgressBar.visibility = View.VISIBLE
            } else if (intent.action === "kPostNotificationForUrsaPolarisPreferenceDidChange") {
                binding.composeViewProgressBar.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Returning right after finish() skips all the setup below, including the binding, the
        // fragment and the back callback.
        if (BiometricCompatUtils.isAlwaysFinishActivitiesEnabled(this)) {
            finish()
            return
        }
        TaggedDispatcher.getInstance().setActivity(this)

        // Phones are locked to portrait; tablets keep the orientation the system gives them.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ActivityGlobalSettingsBinding.inflate(layoutInflater)
        setSupportActionBar(binding.toolbar)
        val compose = binding.composeViewProgressBar

        compose.setContent { SettingsContent.render() }

        setContentView(binding.root)

        BiometricCompatUtils.setImportantForAccessibility(binding.root as View, true)

        // Load the fragment to show as the primary content
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // After a configuration change the fragment manager restores the fragment itself, so only
        // the existing one is shown; adding again would stack a duplicate.
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            fragmentTransaction.add(
                R.id.fragmentContainerView,
                supportFragmentManager.fragmentFactory.instantiate(
                    classLoader,
                    SettingsFragment::class.java.name
                ),
                fragmentTag
            )
        } else {
            fragmentTransaction.show(fragment)
        }

        fragmentTransaction.commit()

        binding.topLeftBackImageView.setOnClickListener(SettingsClickListener(this))

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // PendoHelper must already have a context before trackPage; otherwise onCreate throws
        // IllegalStateException after the UI has been set up.
        if (PendoHelper.context == null) {
            throw IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()")
        }
        PendoHelper.trackPage("polaris_settings_screen")
    }

    companion object {
        const val NO_FLAGS = 0
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so preference-change broadcasts are ignored
        // while the activity is paused.
        LocalBroadcastManager.getInstance(RallaRoApplication.instance).unregisterReceiver(message)
    }

    override fun onResume() {
        super.onResume()

        val lbm = LocalBroadcastManager.getInstance(RallaRoApplication.instance)

        val filterWillChange = IntentFilter("kPostNotificationForUrsaPolarisPreferenceWillChange")
        // The same receiver is registered under two filters; the single unregisterReceiver call in
        // onPause removes both registrations.
        lbm.registerReceiver(message, filterWillChange)

        val filterDidChange = IntentFilter("kPostNotificationForUrsaPolarisPreferenceDidChange")
        lbm.registerReceiver(message, filterDidChange)
    }
}
