/*
 * Parses device JSON and checks HostModel.getHostStatus. "Online" with inSession true shows
 * INSESSION, and "Offline" stays OFFLINE whatever inSession says. "In-Session" alone also gives
 * INSESSION, while a missing or unrecognised status gives UNKNOWN.
 */
package app.hosts;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;
import org.junit.Test;

/** The status a device row shows, from the fields the device service sends. */
public class HostModelTest {

    private static HostStatus status(String device) {
        // Single quotes become double quotes before kotlinx Json.Default parses the text.
        return new HostModel(Json.Default.parseToJsonElement(device.replace('\'', '"'))).getHostStatus();
    }

    @Test
    public void aSessionOnAReachableDeviceShowsInSessionButAnOfflineDeviceStaysOffline() {
        assertEquals(HostStatus.INSESSION, status("{'id':'d1','status':'Online','inSession':true}"));
        assertEquals(HostStatus.OFFLINE, status("{'id':'d1','status':'Offline','inSession':true}"));
        assertEquals(HostStatus.ONLINE, status("{'id':'d1','status':'Online','inSession':false}"));
        assertEquals(HostStatus.INSESSION, status("{'id':'d1','status':'In-Session'}"));
    }

    @Test
    public void aMissingOrUnknownStatusIsUnknown() {
        // inSession alone decides nothing when the status field is absent.
        assertEquals(HostStatus.UNKNOWN, status("{'id':'d1','inSession':true}"));
        assertEquals(HostStatus.UNKNOWN, status("{'id':'d1','status':'Sleeping'}"));
    }
}
