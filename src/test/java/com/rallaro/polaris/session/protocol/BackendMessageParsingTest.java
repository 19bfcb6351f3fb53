/*
 * Checks that FromBackend.parseMessage turns each backend JSON message into its matching type, and
 * gives null for anything it cannot read. The helpers wrap a fragment in the envelopes: event
 * places it as TheEvent in a SessionEvent payload, and customerEvent nests it once more as the
 * Event of a CustomerEvent. The tests cover the top-level type, session events, nested customer,
 * elevation and device events, the missed-events list of an accepted connect, and enum names the
 * parser does not know.
 */
package com.rallaro.polaris.session.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.session3.CustomerActionType;
import app.session3.SessionFeature;
import app.session3.SessionPlatform;
import app.session3.SessionType;
import com.rallaro.polaris.session.protocol.Messages.FromBackend;
import com.rallaro.polaris.session.protocol.Messages.FromBackend.SessionEvent;
import org.junit.Test;

/** How the session reads the backend's websocket messages: which type each one becomes. */
public class BackendMessageParsingTest {

    /**
     * Test JSON is written with single quotes to avoid escaping, and every single quote becomes a
     * double quote before parsing. Test strings therefore cannot hold a literal single quote.
     */
    private static FromBackend parse(String json) {
        return FromBackend.Companion.parseMessage(json.replace('\'', '"'));
    }

    /**
     * For example, event("{'Type':'X'}") parses
     * {"Type":"SessionEvent","Payload":{"TheEvent":{"Type":"X"}}}.
     */
    private static FromBackend event(String theEvent) {
        return parse("{'Type':'SessionEvent','Payload':{'TheEvent':" + theEvent + "}}");
    }

    /**
     * customerEvent(x) yields a SessionEvent whose TheEvent is {"Type":"CustomerEvent","Event":x},
     * two levels down.
     */
    private static FromBackend customerEvent(String event) {
        return event("{'Type':'CustomerEvent','Event':" + event + "}");
    }

    @Test
    public void topLevelTypeSelectsTheMessage() {
        // Heartbeat has no payload and parses to one shared object, so identity is checked.
        assertSame(FromBackend.Heartbeat.INSTANCE, parse("{'Type':'Heartbeat'}"));
        // An empty payload is enough for DetachedFromSession.
        assertTrue(parse("{'Type':'DetachedFromSession','Payload':{}}") instanceof FromBackend.DetachedFromSession);

        // A null AlternativeUrl does not stop the message from parsing.
        FromBackend.ConnectToSessionRejected rejected = (FromBackend.ConnectToSessionRejected)
                parse("{'Type':'ConnectToSessionRejected','Payload':{'SessionId':'s1','AlternativeUrl':null}}");
        assertEquals("s1", rejected.getSessionId());

        // Content keeps the raw text "{}" instead of being parsed as JSON, and the extra Extra
        // field is ignored.
        FromBackend.MediaMessage media = (FromBackend.MediaMessage) parse(
                "{'Type':'MediaMessage','Payload':{'SessionId':'s1','MediaSessionId':'m1','Content':'{}','Extra':1}}");
        assertEquals("{}", media.getContent());
    }

    @Test
    public void unreadableMessagesGiveNull() {
        // Failure is reported as null, not as an exception, at every level: bad JSON, an unknown
        // top-level type, an unknown session event, an unknown customer event and a missing
        // required field.
        assertNull(parse("not json"));
        assertNull(parse("{'Type':'SomethingNew','Payload':{}}"));
        assertNull(event("{'Type':'SomethingNew'}"));
        assertNull(customerEvent("{'Type':'SomethingNew'}"));
        // a required field is missing
        assertNull(event("{'Type':'PinGenerated','SessionId':'s1'}"));
        // MediaMessage with no Payload at all is also null.
        assertNull(parse("{'Type':'MediaMessage'}"));
    }

    @Test
    public void sessionEventTypeSelectsTheEvent() {
        SessionEvent.PinGenerated pin = (SessionEvent.PinGenerated)
                event("{'Type':'PinGenerated','PinCode':123456,'SessionId':'s1'}");
        assertEquals(123456, pin.getPin());

        // The SessionType and SupportType strings map onto their enums.
        SessionEvent.Created created = (SessionEvent.Created) event("{'Type':'Created','CompanyId':'c',"
                + "'SessionId':'s1','SessionType':'Unattended','SupportType':'Desktop','RecordingEnabled':false,"
                + "'SourceApp':'x','CreatedByAgent':{'Name':'Ann'}}");
        assertEquals(SessionType.Unattended, created.getSessionType());
        assertEquals(SessionPlatform.Desktop, created.getSupportType());
    }

    @Test
    public void clientConnectedWithoutAppletTypeIsUnknown() {
        // With no AppletType key the type falls back to Unknown, and the absent CustomerHostName
        // reads as null instead of failing the whole message.
        SessionEvent.ClientConnected client = (SessionEvent.ClientConnected) event("{'Type':'ClientConnected',"
                + "'ClientInfo':{'OsFamily':'Android','IpAddress':'10.0.0.1','UserAgent':'ua'},"
                + "'SessionId':'s1','IsInServiceMode':false,'Time':'t'}");
        assertEquals(AppletType.Unknown, client.getAppletType());
        assertEquals("Android", client.getClientInfo().getOsFamily());
        assertNull(client.getClientInfo().getCustomerHostName());
    }

    @Test
    public void customerEventsAreReadFromTheNestedEvent() {
        SessionEvent.CustomerEvent.ScreenBlankingSucceeded blanking =
                (SessionEvent.CustomerEvent.ScreenBlankingSucceeded) customerEvent("{'Type':'ScreenBlankingSucceeded','Blanked':true}");
        assertTrue(blanking.getBlanked());

        // Nested resolution objects become typed values with width and height.
        SessionEvent.CustomerEvent.BasicSysInfo info = (SessionEvent.CustomerEvent.BasicSysInfo)
                customerEvent("{'Type':'BasicSysInfo','Message':{'ScreenResolution':{'Width':1920,'Height':1080},"
                        + "'BrowserResolution':{'Width':800,'Height':600},'Browser':'b','OperatingSystem':'Windows',"
                        + "'IpAddress':'ip','Location':'l'}}");
        assertEquals(1920, info.getScreenResolution().getWidth());

        // the elevation subtype sits one level deeper, in Event.Event
        SessionEvent.CustomerEvent.ServiceElevationEvent.ElevationFailed failed =
                (SessionEvent.CustomerEvent.ServiceElevationEvent.ElevationFailed) customerEvent(
                        "{'Type':'ServiceElevationEvent','Event':{'Type':'ElevationFailed','Reason':'denied'}}");
        assertEquals("denied", failed.getReason());
        assertTrue(customerEvent("{'Type':'ServiceElevationEvent','Event':{'Type':'CredentialsNeeded'}}")
                instanceof SessionEvent.CustomerEvent.ServiceElevationEvent.CredentialsNeeded);
    }

    @Test
    public void proDeviceEventsMapToTheirStates() {
        // The JSON name ProDeviceDeclinedRemoteControl maps to the RemoteControlPermissionDenied
        // state. Both states are shared objects, so identity is checked.
        assertSame(SessionEvent.ProDeviceEvent.RemoteControlPermissionDenied.INSTANCE,
                event("{'Type':'ProDeviceEvent','Event':{'Type':'ProDeviceDeclinedRemoteControl'}}"));
        assertSame(SessionEvent.ProDeviceEvent.RemoteControlPermissionRequested.INSTANCE,
                event("{'Type':'ProDeviceEvent','Event':{'Type':'RemoteControlPermissionRequested'}}"));
        // A device event whose inner Event has no Type gives null.
        assertNull(event("{'Type':'ProDeviceEvent','Event':{}}"));
    }

    @Test
    public void connectAcceptedKeepsTheKnownMissedEvents() {
        // An unknown entry in MissedSessionEvents is dropped instead of failing the message. Three
        // entries give a list of two, and the known ones keep their order.
        FromBackend.ConnectToSessionAccepted accepted = (FromBackend.ConnectToSessionAccepted) parse(
                "{'Type':'ConnectToSessionAccepted','Payload':{'SessionId':'s1','MissedSessionEvents':["
                        + "{'Type':'PinGenerated','PinCode':42,'SessionId':'s1'},"
                        + "{'Type':'SomethingNew'},"
                        + "{'Type':'Ended','Reason':'r','ShowWrapupScreen':false}]}}");
        assertEquals("s1", accepted.getSessionId());
        assertEquals(2, accepted.getMissedSessionEvents().size());
        assertTrue(accepted.getMissedSessionEvents().get(0) instanceof SessionEvent.PinGenerated);
        assertTrue(accepted.getMissedSessionEvents().get(1) instanceof SessionEvent.Ended);

        // The missed-events list is required, and without it the whole message is null.
        assertNull(parse("{'Type':'ConnectToSessionAccepted','Payload':{'SessionId':'s1'}}"));
    }

    @Test
    public void unknownEnumNamesFallBackToUnknown() {
        // An unknown enum name inside an array becomes Unknown instead of failing:
        // ['Chat','Teleport'] gives [Chat, Unknown].
        SessionEvent.ConsoleConnected console = (SessionEvent.ConsoleConnected) event("{'Type':'ConsoleConnected',"
                + "'Technician':{'Name':'T'},'SessionId':'s1','SupportedFeatures':['Chat','Teleport']}");
        assertArrayEquals(new SessionFeature[] {SessionFeature.Chat, SessionFeature.Unknown},
                console.getSupportedFeatures());

        // The same fallback applies to feature names inside objects: RemoteControl is kept, and
        // Teleport becomes Unknown.
        SessionEvent.FeaturesDisabled disabled = (SessionEvent.FeaturesDisabled) event("{'Type':'FeaturesDisabled',"
                + "'Features':[{'Name':'RemoteControl','Reason':'r'},{'Name':'Teleport','Reason':'r'}],'SessionId':'s1'}");
        assertEquals(SessionFeature.RemoteControl, disabled.getFeatures()[0].getFeature());
        assertEquals(SessionFeature.Unknown, disabled.getFeatures()[1].getFeature());

        SessionEvent.RemoteAccessEvent control = (SessionEvent.RemoteAccessEvent) event("{'Type':'RemoteAccessEvent',"
                + "'SessionId':'s1','Time':'t','Event':{'Type':'Started','RemoteAccessType':'RemoteControl'}}");
        assertEquals(CustomerActionType.RemoteControl, control.getEventDetails().getRemoteAccessType());
        // RemoteView reads as CustomerActionType.Unknown here, while RemoteControl maps to its own
        // value.
        SessionEvent.RemoteAccessEvent view = (SessionEvent.RemoteAccessEvent) event("{'Type':'RemoteAccessEvent',"
                + "'SessionId':'s1','Time':'t','Event':{'Type':'Started','RemoteAccessType':'RemoteView'}}");
        assertEquals(CustomerActionType.Unknown, view.getEventDetails().getRemoteAccessType());
    }
}
