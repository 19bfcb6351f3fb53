/*
 * Builds a SessionManager against a local SessionBackendServer. The backend URL goes into a system
 * property and into a Retrofit SessionApi, and the account hands out a token from
 * RemoteControlSession. Each test starts a session with startSession inside runBlocking, then
 * polls the server's recorded messages and the manager's state. connect reaches CONNECTED in a
 * fixed order: register the session, start it, wait for the join, then push a client-connected
 * event.
 */
package app.session3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accounts.Account;
import account.token.SynapseToken;
import android.app.Application;
import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import app.enduser.SessionNameTracker;
import app.settings.SettingsDataStore;
import com.rallaro.polaris.remotecontrol.RemoteControlSession;
import com.rallaro.polaris.session.protocol.Messages;
import config.AppConfig;
import io.reactivex.rxjava3.core.Observable;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.json.Json;
import okhttp3.MediaType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;
import sessionbackend.SessionBackendServer;

/**
 * The session jobs against the session-backend stand-in: host lookup, joining, events, commands,
 * the end of a session, a refused join and a dropped socket. Pending (src/test/pending) until
 * SessionManager compiles, which waits on MediaSessionController; it passed with stand-ins of
 * MediaSessionController and SessionKeeperService in place of the two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerBackendTest {
    /**
     * Pushed by connect after the join; its arrival moves the state to CONNECTED.
     */
    private static final String CLIENT_CONNECTED = "{\"Type\":\"ClientConnected\",\"AppletType\":\"Windows\","
            + "\"ClientInfo\":{\"CustomerName\":\"Bob\",\"OsFamily\":\"Windows\",\"IpAddress\":\"10.0.0.2\","
            + "\"UserAgent\":\"ua\"},\"SessionId\":\"S1\",\"IsInServiceMode\":false,\"Time\":\"2026-01-01T00:00:00Z\"}";

    private SessionBackendServer backend;
    private SessionManager session;

    @Before
    public void setUp() {
        backend = new SessionBackendServer();
        // Set before the manager is built and cleared in tearDown, so each test uses its own
        // server.
        System.setProperty("rallaro.sessions.url", backend.url());
        Context context = ApplicationProvider.getApplicationContext();
        SynapseToken token = RemoteControlSession.token("");
        // The account lambda returns the same token object on every call.
        Account account = () -> token;
        // The base URL ends in "/", as Retrofit requires.
        SessionApi api = new Retrofit.Builder()
                .baseUrl(backend.url() + "/")
                .addConverterFactory(KotlinSerializationConverterFactory.create(
                        Json.Default, MediaType.get("application/json")))
                .build()
                .create(SessionApi.class);
        // Observable::never supplies a stream that never emits.
        session = new SessionManager(account, AppConfig.getInstance(), context,
                new SessionNameTracker(context), api, new SessionEventTracker(),
                new SettingsDataStore(context), Observable::never);
    }

    @After
    public void tearDown() {
        System.clearProperty("rallaro.sessions.url");
        backend.close();
    }

    private void start(String sessionId) throws InterruptedException {
        // runBlocking returns only after startSession completes, so the state read right after
        // start is already set.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> session.startSession(sessionId, continuation));
    }

    /**
     * Unlike DeviceListTest's await, this one does not run the main looper; a test that needs it
     * idles the looper inside its own condition.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private boolean received(String text) {
        // Matches a substring in any message the server has received so far.
        return backend.getReceived().stream().anyMatch(m -> m.contains(text));
    }

    private SessionState state() {
        return session.getSessionStateAlias().getState();
    }

    private void connect() throws InterruptedException {
        // The session must be registered before start, or the lookup fails the way the
        // unknown-session test shows.
        backend.addSession("S1");
        start("S1");
        // The event is pushed only after the join, so it reaches a socket that is in the session.
        await("the join", () -> backend.isJoined("S1"));
        backend.pushEvent("S1", CLIENT_CONNECTED);
        await("connected", () -> state() == ConnectedState.CONNECTED);
    }

    @Test
    public void joinsTheLookedUpSessionAndShowsTheEndUserJoining() throws InterruptedException {
        connect();
        // The first token the server recorded is "jwt-1".
        assertEquals("jwt-1", backend.getTokens().get(0));
        assertTrue(received("\"Type\":\"ConnectToSession\",\"Payload\":{\"SessionId\":\"S1\""));
        assertTrue(received("\"RemoteControl\""));
        assertEquals("S1", session.getSessionId());
        assertTrue(session.isActive());
    }

    @Test
    public void commandsReachTheBackendAndHeartbeatsAreAcknowledged() throws InterruptedException {
        connect();
        // sendMessage returns true here, with the socket open.
        assertTrue(session.sendMessage(new Messages.ToBackend.SendChatMessage("S1", "hello").getMessage()));
        await("the chat message", () -> received("\"Type\":\"SendChatMessage\""));
        backend.heartbeat();
        // The manager answers the server's heartbeat with an Ack.
        await("the acknowledgement", () -> received("{\"Type\":\"Ack\"}"));
        backend.pushEvent("S1", "{\"Type\":\"PinGenerated\",\"PinCode\":123456,\"SessionId\":\"S1\"}");
        // PinGeneratedState compares by value, so a new instance with the same pin matches the
        // state.
        await("the pin", () -> new PinGeneratedState(123456).equals(state()));
    }

    @Test
    public void endingTheSessionClosesAndDetachesIt() throws InterruptedException {
        connect();
        session.requestEnd();
        // requestEnd sets FORBIDDEN before returning, without waiting for the backend.
        assertEquals(ForbiddenState.FORBIDDEN, state());
        // EndSession, then the backend's Ended without wrap-up, Close, Closed, DetachFromSession
        await("the detach", () -> received("\"Type\":\"DetachFromSession\""));
        assertTrue(received("\"Command\":{\"Type\":\"End\""));
        // The Close command is written with a space after each colon, unlike End, so the two
        // substrings differ.
        assertTrue(received("\"Command\": {\"Type\": \"Close\""));
        // The sequence ends in TIMEOUT, and the manager no longer counts as active.
        await("the end", () -> state() == TimeoutState.TIMEOUT);
        assertFalse(session.isActive());
    }

    @Test
    public void aRefusedJoinShowsTheRejection() throws InterruptedException {
        backend.refuseJoins("S2");
        start("S2");
        // The refused join ends in an Error state, but the session id is still recorded.
        await("the rejection", () -> state() instanceof Error);
        assertEquals("S2", session.getSessionId());
        assertFalse(backend.isJoined("S2"));
    }

    @Test
    public void anUnknownSessionIsLookedUpOnceAgainThenShowsAnError() throws InterruptedException {
        start("nope");
        // The first lookup's 404 becomes UnauthorizedState(404) as soon as start returns.
        assertEquals(new UnauthorizedState(404), state());
        // the retry runs on the main looper
        await("the error", () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return state() instanceof Error;
        });
        // One retry: exactly two lookups reach the server.
        assertEquals(2, backend.getLookups());
    }

    @Test
    public void aDroppedSocketReconnectsAndJoinsAgain() throws InterruptedException {
        connect();
        backend.dropConnections();
        // Reconnecting fetches a new token (two recorded) and joins the same session again.
        await("the second join", () -> backend.getTokens().size() == 2 && backend.isJoined("S1"));
        backend.pushEvent("S1", "{\"Type\":\"PinGenerated\",\"PinCode\":42,\"SessionId\":\"S1\"}");
        // An event delivered over the new socket still updates the state.
        await("an event over the new socket", () -> new PinGeneratedState(42).equals(state()));
    }
}
