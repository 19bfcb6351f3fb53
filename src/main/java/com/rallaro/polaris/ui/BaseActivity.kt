/*
 * On create, the activity merges the internet-connectivity stream with the session-state stream
 * through OfflineStateCombiner. Each combined value reaches a TaggedWrapper bound to this activity
 * on the main thread. On destroy, the subscription is disposed and the optional progress dialog is
 * dismissed. On resume, that dialog is shown again if it is hidden.
 */
package com.rallaro.polaris.ui

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.progress.OfflineStateCombiner
import network.connectivity.ConnectivityListener
import network.connectivity.ConnectivityListener2
import app.dispatch2.TaggedWrapper
import app.session3.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * connectivityListener and session must be assigned before onCreate reaches the stream setup,
     * or that setup throws; connectivityListener must also be a ConnectivityListener2, or the cast
     * fails.
     */
    lateinit var connectivityListener: ConnectivityListener

    lateinit var session: SessionManager

    lateinit var networkStateSubscription: Disposable

    @JvmField
    var progressDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        networkStateSubscription = Observable.combineLatest(
                (connectivityListener as ConnectivityListener2).observeInternet(),
                session.sessionStateAlias,
                OfflineStateCombiner
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TaggedWrapper(this, 17))
    }

    override fun onDestroy() {
        super.onDestroy()

        networkStateSubscription.dispose()

        progressDialog?.let { dialog ->
            dialog.dismiss()
            progressDialog = null
        }
    }

    final override fun onResume() {
        super.onResume()

        progressDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}
