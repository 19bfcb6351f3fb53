package com.rallaro.polaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import analytics.SegmentAnalytics;
import app.account.AccountManager;
import app.computerlist.AppComponent;
import app.computerlist.AppInjectingApplication;
import com.rallaro.R;
import config.AppConfig;
import devicecloud.DeviceCloudServer;
import java.io.File;
import java.time.Instant;
import java.util.function.BooleanSupplier;
import javax.net.ssl.SSLContext;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The newer generation's start screen, opened as the sign-in's hand-over opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CLAIMS = ("{'sub':'u1','name':'Ann Lee','email':'ann@example.com','sessionId':'s1',"
            + "'companyId':'c1','capabilities':['screen-blanking'],'planType':'paid','g2p':{'memberKey':'m',"
            + "'membershipKey':'ms','accountKey':'a','isBeta':false,'isNetNewUser':true,'plan':{'isTrial':true,"
            + "'isActive':true,'pcLimit':5,'tier':'pro','description':'Pro','billingFrequency':'monthly'}}}")
            .replace('\'', '"');

    private final Application app = ApplicationProvider.getApplicationContext();
    private DeviceCloudServer server;

    @After
    public void stop() {
        SegmentAnalytics.setSegment(null);
        if (server != null) server.close();
    }

    private AccountManager account() {
        return (AccountManager) ((AppComponent) ((AppInjectingApplication) app).generatedComponent()).tokenProvider.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aSignedInAccountSeesItsDevices() throws Exception {
        server = new DeviceCloudServer(new File(getClass().getResource("/devicecloud/devices.json").toURI())).start();
        SSLContext.setDefault(server.getClientSslContext());
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "devicecloud");
        AppConfig.getInstance().cdsHost = server.getSocketHost();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        JsonObject claims = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(CLAIMS));
        account().saveSession(server.issueToken(claims, Instant.now().getEpochSecond() + 3600),
                server.issueRefreshToken(claims));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.hostListRecyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(server.awaitSubscription(10));
    }

    @Test
    public void withoutATokenTheScreenReturnsToSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rallaro.views.LoginActivity", next.getComponent().getClassName());
    }
}
