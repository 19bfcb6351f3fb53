/*
 * Runs AccountManager and DevicesViewModel against a local DeviceCloudServer loaded from a JSON
 * resource. TLS trust points at the server's certificate, Robolectric reports a validated network,
 * and the server signs tokens for a fixed set of claims. Each test calls start, then online,
 * signIn and viewModel in that order, then polls with await, which idles the main looper. The
 * cases cover the initial list, live add, update and delete, close code 4001 signing out, an empty
 * list, an expired token being refreshed, a refused refresh, and the decoding of a URL-safe token
 * payload.
 */
package app.polaris.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.token.TokenApi;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import app.account.AccountManager;
import app.hosts.DeviceService;
import app.hosts.HostModel;
import app.hosts.HostStatus;
import app.settings.SettingsDataStore;
import config.AppConfig;
import devicecloud.DeviceCloudServer;
import java.io.File;
import java.time.Instant;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.SSLContext;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import network.connectivity.ConnectivityListener2;
import okhttp3.MediaType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;
import analytics.SegmentAnalytics;

/**
 * The device list of the newer app against the device-service stand-in: the list, the live changes,
 * the close code that signs out, an empty account, an expired token and a refused refresh.
 * Staged here (outside src/test/java) until AccountManager joins the build with RallaRoApplication and
 * LoginController; it passed against stand-ins of those two.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }


    /**
     * The same claims go into every issued token; the expiry is passed separately to issueToken.
     */
    private static final String CLAIMS = ("{'sub':'u1','name':'Ann Lee','email':'ann@example.com','sessionId':'s1',"
            + "'companyId':'c1','capabilities':['screen-blanking'],'planType':'paid','g2p':{'memberKey':'m',"
            + "'membershipKey':'ms','accountKey':'a','isBeta':false,'isNetNewUser':true,'plan':{'isTrial':true,"
            + "'isActive':true,'pcLimit':5,'tier':'pro','description':'Pro','billingFrequency':'monthly'}}}")
            .replace('\'', '"');

    private DeviceCloudServer server;
    /**
     * Holds the last access token issued, so a test can tell when the account has replaced it.
     */
    private String issued;
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void stop() {
        // Closes the server even after a failed test, so the next start gets a fresh one.
        if (server != null) server.close();
    }

    private DeviceCloudServer start(String file) throws Exception {
        // The fixture file is read from the test resources under /devicecloud/.
        server = new DeviceCloudServer(new File(getClass().getResource("/devicecloud/" + file).toURI())).start();
        // the client side trusts the stand-in's certificate: the JDK's default context (websocket) and the
        // default trust store (OkHttp)
        SSLContext.setDefault(server.getClientSslContext());
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "devicecloud");
        // Code that reads AppConfig's cdsHost now reaches this server's socket.
        AppConfig.getInstance().cdsHost = server.getSocketHost();
        return server;
    }

    private static JsonObject json(String text) {
        return JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text.replace('\'', '"')));
    }

    /**
     * A new client on every call: TokenApi and DeviceService both target the same server and use
     * kotlinx JSON conversion.
     */
    private Retrofit retrofit() {
        return new Retrofit.Builder().baseUrl(server.getBaseUrl())
                .addConverterFactory(KotlinSerializationConverterFactory.create(Json.Default,
                        MediaType.get("application/json")))
                .build();
    }

    /**
     * The active network gets INTERNET, VALIDATED and NOT_SUSPENDED before the listener is built.
     */
    private ConnectivityListener2 online() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return new ConnectivityListener2(app);
    }

    /**
     * exp is in epoch seconds. The signed token and the refresh token are saved together, and the
     * token is kept in issued.
     */
    private AccountManager signIn(ConnectivityListener2 connectivity, long exp, String refreshToken) {
        AccountManager account = new AccountManager(new SettingsDataStore(app), app, connectivity,
                retrofit().create(TokenApi.class));
        issued = server.issueToken(json(CLAIMS), exp);
        account.saveSession(issued, refreshToken);
        return account;
    }

    private AccountManager signIn(ConnectivityListener2 connectivity, long exp) {
        // Uses a refresh token that the server issued for the same claims; the three-argument form
        // lets a test pass one the server does not know.
        return signIn(connectivity, exp, server.issueRefreshToken(json(CLAIMS)));
    }

    private DevicesViewModel viewModel(AccountManager account, ConnectivityListener2 connectivity) {
        return new DevicesViewModel(app, account, retrofit().create(DeviceService.class), connectivity,
                AppConfig.getInstance());
    }

    /** Runs the main looper until [condition] holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever is queued on the main looper, so state posted there becomes
            // visible before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static HostModel host(List<HostModel> hosts, String id) {
        // A linear search by id; null means the device is absent, which is how a deletion is
        // detected.
        for (HostModel h : hosts) if (h.getHostId().equals(id)) return h;
        return null;
    }

    @Test
    public void listsTheDevicesAndAppliesTheLiveChanges() throws Exception {
        start("devices.json");
        ConnectivityListener2 connectivity = online();
        // The expiry is one hour (3600 s) ahead, so no refresh is needed.
        AccountManager account = signIn(connectivity, Instant.now().getEpochSecond() + 3600);
        DevicesViewModel viewModel = viewModel(account, connectivity);

        // The value stays null until the first load, which tells "not loaded" apart from an empty
        // list.
        await(() -> viewModel.getDevicesState().getValue() != null);
        List<HostModel> hosts = viewModel.getDevicesState().getValue();
        assertEquals(2, hosts.size());
        assertEquals("Office PC", host(hosts, "d1").getDeviceName());
        assertEquals(HostStatus.OFFLINE, host(hosts, "d2").getHostStatus());
        assertEquals(Boolean.FALSE, viewModel.getLoadingState().getValue());

        // Changes are pushed only after the socket subscription is in place, so none are sent
        // before the view model listens.
        assertTrue(server.awaitSubscription(10));
        server.addDevice(json("{'id':'d3','status':'Online','deviceName':'Lab PC','platform':'Win','companyId':'c1'}"));
        await(() -> viewModel.getDevicesState().getValue().size() == 3);
        // The update carries only the changed fields; Online with inSession true shows INSESSION,
        // as in HostModelTest.
        server.updateDevice("d2", json("{'status':'Online','inSession':true}"));
        await(() -> host(viewModel.getDevicesState().getValue(), "d2").getHostStatus() == HostStatus.INSESSION);
        server.deleteDevice("d1");
        await(() -> host(viewModel.getDevicesState().getValue(), "d1") == null);
        // After one add and one delete, two of three devices remain.
        assertEquals(2, viewModel.getDevicesState().getValue().size());

        // the service closing the socket for a failed authorisation signs the account out
        server.closeSockets(4001, "Unauthorized");
        // Sign-out shows as the account info becoming null.
        await(() -> account.getAccountInfo() == null);
    }

    @Test
    public void aTokenWithUrlSafeCharactersIsSaved() throws Exception {
        start("devices.json");
        AccountManager account = new AccountManager(new SettingsDataStore(app), app, online(), retrofit().create(TokenApi.class));
        // The name's payload encodes with '-' and '_' in the token's URL-safe Base64.
        String name = "\u0418\u0432\u0430\u043d \u041f\u0435\u0442\u0440\u043e\u0432";
        // The claims get the new name, and the token still expires one hour ahead.
        account.saveSession(server.issueToken(json(CLAIMS.replace("Ann Lee", name)), Instant.now().getEpochSecond() + 3600), "r");
        // The name read back must match exactly, which needs URL-safe Base64 decoding of the
        // payload.
        assertEquals(name, account.getAccountInfo().getName());
    }

    @Test
    public void anEmptyAccountShowsAnEmptyList() throws Exception {
        start("no-devices.json");
        ConnectivityListener2 connectivity = online();
        DevicesViewModel viewModel = viewModel(signIn(connectivity, Instant.now().getEpochSecond() + 3600), connectivity);
        await(() -> viewModel.getDevicesState().getValue() != null);
        // An empty account gives a non-null, empty list rather than leaving the value null.
        assertTrue(viewModel.getDevicesState().getValue().isEmpty());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheList() throws Exception {
        start("devices.json");
        ConnectivityListener2 connectivity = online();
        // exp already past: the 401 of the query asks for a refresh, and the new token loads the list
        AccountManager account = signIn(connectivity, Instant.now().getEpochSecond() - 10);
        DevicesViewModel viewModel = viewModel(account, connectivity);
        await(() -> viewModel.getDevicesState().getValue() != null);
        assertEquals(2, viewModel.getDevicesState().getValue().size());
        // A different token string shows that the refresh replaced the token.
        assertTrue(!issued.equals(account.getAccountInfo().getBase64String()));
        assertTrue(server.getRefreshes().size() >= 1);
    }

    @Test
    public void aRefusedRefreshSignsOut() throws Exception {
        start("devices.json");
        ConnectivityListener2 connectivity = online();
        // No view model is built here: the past expiry alone starts a refresh, and the server
        // refuses the unknown token.
        AccountManager account = signIn(connectivity, Instant.now().getEpochSecond() - 10, "unknown");
        await(() -> account.getAccountInfo() == null);
        // A refused refresh clears the refresh token as well as the account info.
        assertNull(account.getRefreshToken());
    }
}
