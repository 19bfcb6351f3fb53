/*
 * Feeds backend JSON through MessageForwarder into SessionNameTracker and checks the customer name
 * and host name the tracker keeps. Missed events in a ConnectToSessionAccepted reply are applied
 * in their listed order. Live events arrive wrapped in SessionEvent. A blank name in
 * ClientConnected does not replace an earlier name. Closed clears both fields, and
 * customerNameSubject emits name changes to subscribers.
 */
package app.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import app.session3.MessageForwarder;
import com.rallaro.polaris.session.protocol.Messages;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The customer's name and host name, as the session's backend messages set them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionNameTrackerTest {

    /**
     * JUnit builds a new test instance for every method, so each test starts with an empty tracker
     * and its own forwarder.
     */
    private final SessionNameTracker tracker = new SessionNameTracker(ApplicationProvider.getApplicationContext());
    private final MessageForwarder forwarder = new MessageForwarder(tracker);

    private void receive(String json) {
        // Messages are written with single quotes and turned into double quotes before parsing, so
        // no value here may contain an apostrophe.
        forwarder.accept(Messages.FromBackend.Companion.parseMessage(json.replace('\'', '"')));
    }

    /**
     * Only the name and host vary; every other ClientConnected field carries a fixed value.
     */
    private static String clientConnected(String name, String host) {
        return "{'Type':'ClientConnected','ClientInfo':{'CustomerName':'" + name + "','CustomerHostName':'" + host
                + "','OsFamily':'Windows','IpAddress':'ip','UserAgent':'ua'},'SessionId':'s1','IsInServiceMode':false,"
                + "'Time':'t'}";
    }

    @Test
    public void connectingReplaysTheLatestMissedNames() {
        List<String> names = new ArrayList<>();
        // The subscription is made before any message arrives, so the list records every emission
        // in order.
        tracker.customerNameSubject.subscribe(names::add);

        // The replay holds a rename, then a connection with a blank name and host "PC-1", then a
        // second rename.
        receive("{'Type':'ConnectToSessionAccepted','Payload':{'SessionId':'s1','MissedSessionEvents':["
                + "{'Type':'CustomerNameChanged','CustomerName':'Old'},"
                + clientConnected("", "PC-1") + ","
                + "{'Type':'CustomerNameChanged','CustomerName':'Bea'}]}}");
        // the blank name of the client connection leaves the changed name in place
        assertEquals("Bea", tracker.customerName);
        // The host name comes from the connection event; the later rename carries no host and
        // leaves it alone.
        assertEquals("PC-1", tracker.customerHostName);

        receive("{'Type':'SessionEvent','Payload':{'TheEvent':" + clientConnected("Cid", "PC-2") + "}}");
        assertEquals("Cid", tracker.customerName);
        assertEquals("PC-2", tracker.customerHostName);
        // The first replayed rename is never emitted: subscribers see only the name left after the
        // replay and then the live one.
        assertEquals(List.of("Bea", "Cid"), names);
    }

    @Test
    public void aRenameAfterTheMissedClientConnectionIsKept() {
        // The rename follows a connection that has a non-blank name, and the later event wins.
        receive("{'Type':'ConnectToSessionAccepted','Payload':{'SessionId':'s1','MissedSessionEvents':["
                + clientConnected("Cid", "PC-1") + ","
                + "{'Type':'CustomerNameChanged','CustomerName':'Bea'}]}}");
        assertEquals("Bea", tracker.customerName);
        assertEquals("PC-1", tracker.customerHostName);
    }

    @Test
    public void closingTheSessionForgetsTheNames() {
        receive("{'Type':'SessionEvent','Payload':{'TheEvent':" + clientConnected("Cid", "PC-2") + "}}");
        // Closed comes wrapped in a SessionEvent, the same as any live event.
        receive("{'Type':'SessionEvent','Payload':{'TheEvent':{'Type':'Closed'}}}");
        assertNull(tracker.customerName);
        assertNull(tracker.customerHostName);
    }
}
