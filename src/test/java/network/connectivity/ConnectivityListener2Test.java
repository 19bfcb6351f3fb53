/*
 * Checks under Robolectric that ConnectivityListener2.observeInternet emits a value only when the
 * internet state changes. The capabilities helper builds NetworkCapabilities through Robolectric's
 * shadow. The active network starts with validated internet, so the first value is true. Repeated
 * loss and capabilities that are not validated add no values.
 */
package network.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import androidx.test.core.app.ApplicationProvider;
import io.reactivex.rxjava3.observers.TestObserver;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Network loss and return as the device list and the account hear of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityListener2Test {

    private static NetworkCapabilities capabilities(int... kinds) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int kind : kinds) shadowOf(capabilities).addCapability(kind);
        return capabilities;
    }

    @Test
    public void reportsLossAndReturnOnceEach() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities working = capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        // The shadow manager reports working for the active network, which gives the first true
        // the observer receives.
        shadowOf(manager).setNetworkCapabilities(network, working);
        ConnectivityListener2 listener = new ConnectivityListener2(context);
        TestObserver<Boolean> states = listener.observeInternet().test();

        // Two onLost calls must yield a single false, and the later return to working a single
        // true, for three values in all.
        listener.onLost(network);
        listener.onLost(network);
        // internet that the system has not validated does not count
        listener.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        listener.onCapabilitiesChanged(network, working);

        states.awaitCount(3);
        // awaitCount returns as soon as three values have arrived. The 100 ms pause lets any late
        // extra value arrive, so assertValueSequence would catch a fourth.
        Thread.sleep(100);
        states.assertValueSequence(Arrays.asList(true, false, true));
    }
}
