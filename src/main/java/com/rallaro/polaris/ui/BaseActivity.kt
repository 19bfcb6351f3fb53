package com.rallaro.polaris.ui

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cancellation.SubscriptionCanceller
import combine.StateCombiner
import app.progress.OfflineStateCombiner
import network.connectivity.ConnectivityListener
import network.connectivity.ConnectivityListener2
import app.dispatch2.TaggedWrapper
import schedulers.MainScheduler
import app.session3.SessionManager
import stream.StateStream
import subscription.StreamSubscription

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    lateinit var connectivityListener: ConnectivityListener

    lateinit var session: SessionManager

    lateinit var networkStateSubscription: StreamSubscription

    @JvmField
    var progressDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Internet connectivity, session state and offline state are merged into one stream.
        // connectivityListener and session must be assigned before onCreate runs, or the lateinit
        // access throws.
        networkStateSubscription = StateStream(
            StateCombiner.combine(
                (connectivityListener as ConnectivityListener2).observeInternet(),
                session.sessionStateAlias,
                OfflineStateCombiner.instance
            )
        ).observeOn(MainScheduler.get())
            .subscribe(TaggedWrapper(this, 17))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancel on destroy so no further state reaches a destroyed activity.
        SubscriptionCanceller.cancel(networkStateSubscription)

        // Dismiss and clear the dialog so its window does not outlive the activity.
        progressDialog?.let { dialog ->
            dialog.dismiss()
            progressDialog = null
        }
    }

    final override fun onResume() {
        super.onResume()

        // A dialog still held on resume is shown again if hidden. onResume is final, so subclasses
        // cannot skip this.
        progressDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}
