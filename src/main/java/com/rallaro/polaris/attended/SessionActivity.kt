package com.rallaro.polaris.attended

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.connection.BackPressedHandler
import app.connection.ClickHandler
import app.connection.SessionActivityHandler
import app.connection.SessionViewModel
import app.connection.ViewModelSource
import app.keyboard.RemoteControlInputController
import app.update.ActivitySessionBinding
import com.google.android.material.appbar.MaterialToolbar
import com.rallaro.R

/**
 * The session screen: the toolbar with the customer's name, the session timer and the end-session
 * button over the session graph (connecting, reconnecting, unavailable, remote-control request,
 * remote control). The device list starts it with the extras key_session_type and key_session_id,
 * which reach the view model through its saved state; it finishes with the session, its result
 * carrying the formatted session time (key_formatElapsedTime).
 */
class SessionActivity : Hilt_SessionActivity() {
    lateinit var binding: ActivitySessionBinding

    lateinit var navController: NavController

    /** Gets the back key first while remote control runs (set by the activity component). */
    lateinit var remoteKeyAndMotionEventHandler: RemoteControlInputController

    val viewModel: SessionViewModel by ViewModelLazy(
        SessionViewModel::class,
        { ViewModelSource(this, 1).invoke() as ViewModelStore },
        { ViewModelSource(this, 0).invoke() as ViewModelProvider.Factory },
        { ViewModelSource(this, 2).invoke() as CreationExtras },
    )

    /** Ticks the session timer in the toolbar's subtitle. */
    val handler = Handler(Looper.getMainLooper())

    var timer: ElapsedTimer? = null

    /** The session time as the toolbar last showed it, e.g. "02:05". */
    var elapsedTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_session, null)
        binding = ActivitySessionBinding(
            root,
            root.findViewById<ImageButton>(R.id.actionButton)!!,
            root.findViewById<LinearLayout>(R.id.contentLayout)!!,
            root.findViewById<MaterialToolbar>(R.id.toolbar)!!,
            0,
        )
        setContentView(root)
        setSupportActionBar(binding.fourth as MaterialToolbar)
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = host.navController

        (binding.actionButton as ImageButton).setOnClickListener(ClickHandler(this, 0))
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 0))

        viewModel.enabled.observe(this, Observer { SessionActivityHandler(this, 0).invoke(it) })
        viewModel.customerNameLive.observe(this, Observer { SessionActivityHandler(this, 1).invoke(it) })
        viewModel.sessionId.observe(this, Observer { SessionActivityHandler(this, 2).invoke(it) })
        viewModel.state.observe(this, Observer { SessionActivityHandler(this, 3).invoke(it) })
        viewModel.navigation.observe(this, Observer { SessionActivityHandler(this, 4).invoke(it) })
    }

    override fun onDestroy() {
        timer?.let { handler.removeCallbacks(it) }
        timer = null
        super.onDestroy()
    }
}
