/*
 * Keeps a replaying boolean stream saying whether the default network has internet, validated and
 * not-suspended capabilities. The constructor gets the system ConnectivityManager, registers this
 * object as the default-network callback, and seeds the stream from the current active network.
 * The onAvailable, onCapabilitiesChanged and onLost callbacks then push new values, but only for
 * the network that is the active one, or when there is no active network. observeInternet hands
 * subscribers that stream on the computation scheduler, with repeated values removed.
 */
package network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.logging.LogHelper

/**
 * Tracks whether the default network offers validated, non-suspended internet access.
 */
class ConnectivityListener2(context: Context) : ConnectivityManager.NetworkCallback(), ConnectivityListener {

    @JvmField
    val connectivityManager: ConnectivityManager

    /**
     * BehaviorSubject replays the latest value, so a late subscriber gets the current state at
     * once instead of waiting for the next callback.
     */
    @JvmField
    val internetState: BehaviorSubject<Boolean> = BehaviorSubject.create()

    init {
        this.connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        this.connectivityManager.registerDefaultNetworkCallback(this)

        // Seeds the state. If there is no active network, or it has no capabilities, the value is
        // false; otherwise all three capabilities must be present.
        this.internetState.onNext(
            connectivityManager.activeNetwork?.let { network ->
                connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                    networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET) &&
                            networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED) &&
                            networkCapabilities.hasCapability(NET_CAPABILITY_NOT_SUSPENDED)
                }
            } ?: false
        )
    }

    override fun observeInternet(): Observable<Boolean> {
        val unit = TimeUnit.MILLISECONDS
        val scheduler: Scheduler = Schedulers.computation()
        // A zero-millisecond delay moves emissions onto the computation scheduler.
        // distinctUntilChanged then turns true, true, false into true, false.
        return internetState.delay(0, unit, scheduler).distinctUntilChanged()
    }

    override fun onAvailable(network: Network) {
        val networkInterfaceName = connectivityManager.getLinkProperties(network)?.interfaceName
        LogHelper.debug("ConnectivityListenerImpl", "Network is available: $networkInterfaceName")

        val activeNetwork = connectivityManager.activeNetwork
        // Ignores events from networks other than the active one. A null active network still
        // counts, for example while the default is being switched.
        if (activeNetwork == null || activeNetwork == network) {
            // The comparison with true turns missing capabilities (null) into false.
            internetState.onNext(
                connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                    networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET) &&
                            networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED) &&
                            networkCapabilities.hasCapability(NET_CAPABILITY_NOT_SUSPENDED)
                } == true
            )
        }
    }


    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        val hasInternet =
            networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED) &&
                    networkCapabilities.hasCapability(NET_CAPABILITY_NOT_SUSPENDED)
        val networkInterfaceName = connectivityManager.getLinkProperties(network)?.interfaceName
        LogHelper.debug("ConnectivityListenerImpl", "Capabilities changed on network: $networkInterfaceName internet: $hasInternet")

        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null || activeNetwork == network) {
            internetState.onNext(hasInternet)
        }
    }


    /**
     * onLost can only clear the state; a later onAvailable or onCapabilitiesChanged call sets it
     * to true again.
     */
    override fun onLost(network: Network) {
        val networkInterfaceName = connectivityManager.getLinkProperties(network)?.interfaceName
        LogHelper.debug("ConnectivityListenerImpl", "Lost network: $networkInterfaceName")

        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null || activeNetwork == network) {
            internetState.onNext(false)
        }
    }
}
