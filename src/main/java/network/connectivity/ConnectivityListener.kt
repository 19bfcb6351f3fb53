package network.connectivity

import io.reactivex.rxjava3.core.Observable

/** Reports whether the device has working internet access; ConnectivityListener2 implements it. */
interface ConnectivityListener {
    fun observeInternet(): Observable<Boolean>
}
