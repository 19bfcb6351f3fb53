/*
 * Runs WebsocketSession against a real WebSocketServer on the loopback interface. The server
 * records each opened connection, handshake and text message in blocking queues, so the test
 * thread can wait on them with timeouts. Every test builds a session with connect(), which points
 * its uri at the server and calls reconnect(), then checks one behaviour: inbound parsing and
 * outbound commands, media signalling through BackendMediaNetwork, or the retry after an abnormal
 * close. The server is started before and stopped after each test, so no port or queue is shared
 * between tests.
 */
package app.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.session3.BackendMediaNetwork;
import com.rallaro.polaris.session.protocol.Messages;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session's websocket against a backend on this machine: messages in and out, reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebsocketSessionTest {

    /**
     * Filled on the server's callback threads and drained by the test thread; poll with a timeout
     * waits for an event instead of racing it.
     */
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private final BlockingQueue<ClientHandshake> handshakes = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private WebSocketServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the operating system choose any free port; the real port is read back with
        // getPort once bound.
        backend = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                handshakes.add(handshake);
                opened.add(conn);
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        backend.setReuseAddr(true);
        backend.start();
        // start() binds on its own thread, so this polls up to 1000 times at 20 ms, about 20 s,
        // until a positive port is known.
        for (int i = 0; i < 1000 && backend.getPort() <= 0; i++) Thread.sleep(20);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop(1000);
    }

    private WebsocketSession connect() throws Exception {
        String host = "127.0.0.1:" + backend.getPort();
        WebsocketSession session = new WebsocketSession(null, host);
        // The uri is replaced after construction so that reconnect() opens the connection to the
        // local server.
        session.uri = URI.create("ws://" + host + "/consoleconnection.ashx?x=1&synapseToken=t");
        session.reconnect();
        return session;
    }

    @Test
    public void backendMessagesArriveParsedAndCommandsGoOut() throws Exception {
        WebsocketSession session = connect();
        List<Messages.FromBackend> events = new CopyOnWriteArrayList<>();
        session.events.subscribe(events::add);

        WebSocket peer = opened.poll(20, TimeUnit.SECONDS);
        assertNotNull(peer);
        ClientHandshake handshake = handshakes.take();
        // The expected Origin is https plus the host and port the session was given, and
        // Force-Media-Codec must read vp8.
        assertEquals("https://127.0.0.1:" + backend.getPort(), handshake.getFieldValue("Origin"));
        assertEquals("vp8", handshake.getFieldValue("Force-Media-Codec"));

        peer.send("{\"Type\":\"Heartbeat\"}");
        // Three frames go out but only two events are expected, so the unparsable text must
        // produce no event.
        peer.send("not a message");
        peer.send("{\"Type\":\"SessionEvent\",\"Payload\":{\"TheEvent\":{\"Type\":\"PinGenerated\",\"PinCode\":7,\"SessionId\":\"s1\"}}}");
        // Waits up to about 2 s (100 × 20 ms) for the two events to arrive on the listener thread.
        for (int i = 0; i < 100 && events.size() < 2; i++) Thread.sleep(20);
        assertEquals(2, events.size());
        // Heartbeat is a singleton object, so identity is compared rather than equality.
        assertSame(Messages.FromBackend.Heartbeat.INSTANCE, events.get(0));
        // The nested Payload.TheEvent parses into a PinGenerated whose pin is the PinCode 7.
        assertEquals(7, ((Messages.FromBackend.SessionEvent.PinGenerated) events.get(1)).getPin());

        session.websocketConnection.send(new Messages.ToBackend.Close("s1").getMessage());
        // The server must receive exactly the text that the Close command's getMessage produces.
        assertEquals(new Messages.ToBackend.Close("s1").getMessage(), received.poll(20, TimeUnit.SECONDS));
        session.websocketConnection.closeBlocking();
    }

    @Test
    public void mediaSignallingRidesTheSessionSocket() throws Exception {
        WebsocketSession session = connect();
        assertNotNull(opened.poll(20, TimeUnit.SECONDS));
        // the server can see the socket open before the client does, and a closed socket drops the send
        for (int i = 0; i < 500 && !session.websocketConnection.isOpen(); i++) Thread.sleep(20);

        String media = "{\"type\":\"offer\",\"sdp\":\"v=0\\r\\n\"}";
        // BackendMediaNetwork wraps the media text in a session command addressed to s1 and sends
        // it over the session's socket.
        new BackendMediaNetwork(session, "s1").sendMediaMessage(media);
        // The sent JSON is unpicked as Payload.Command.MediaCommand; the offer travels as an
        // escaped string in Message and is compared verbatim.
        JsonObject sent = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(received.poll(20, TimeUnit.SECONDS)));
        JsonObject payload = JsonElementKt.getJsonObject(sent.get("Payload"));
        JsonObject mediaCommand = JsonElementKt.getJsonObject(
                JsonElementKt.getJsonObject(payload.get("Command")).get("MediaCommand"));
        assertEquals("s1", JsonElementKt.getJsonPrimitive(payload.get("SessionId")).getContent());
        assertEquals("MessageToMSM", JsonElementKt.getJsonPrimitive(mediaCommand.get("Type")).getContent());
        assertEquals(media, JsonElementKt.getJsonPrimitive(mediaCommand.get("Message")).getContent());
        session.websocketConnection.closeBlocking();
    }

    @Test
    public void anAbnormalCloseReconnects() throws Exception {
        WebsocketSession session = connect();
        List<ConnectionState> states = new CopyOnWriteArrayList<>();
        // Subscribed before the close so that the Waiting state, passed through during the retry,
        // is captured.
        session.state.subscribe(states::add);

        // 1011 is a server-error close code in the WebSocket protocol, not a normal closure, so
        // the session is expected to reconnect.
        opened.poll(20, TimeUnit.SECONDS).close(1011, "server error");
        WebSocket second = opened.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reconnect", second);
        assertTrue(states.contains(ConnectionStates.Waiting));
        // After the first connection and the one reconnect, the test expects retryCount to read 2.
        assertEquals(2, session.retryCount);

        // a normal close is not retried
        second.close(1000, "bye");
        // 1000 is the normal-closure code; no third connection may open within 3 s.
        assertEquals(null, opened.poll(3, TimeUnit.SECONDS));
    }
}
