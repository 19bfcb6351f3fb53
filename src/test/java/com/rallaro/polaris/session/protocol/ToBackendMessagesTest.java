/*
 * Checks the JSON that Messages.ToBackend classes produce. It compares parsed
 * kotlinx.serialization trees, so key order and whitespace do not matter. The command helper pulls
 * out Payload.Command, so string fields can be read back after escaping and compared with the text
 * that went in.
 */
package com.rallaro.polaris.session.protocol;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.Test;

/** The commands the session sends over its websocket, as the backend reads them. */
public class ToBackendMessagesTest {

    private static JsonElement json(String text) {
        return Json.Default.parseToJsonElement(text);
    }

    /**
     * Assumes the message has a Payload object that holds a Command object.
     */
    private static JsonObject command(Messages.ToBackend message) {
        JsonObject payload = JsonElementKt.getJsonObject(
                JsonElementKt.getJsonObject(json(message.getMessage())).get("Payload"));
        return JsonElementKt.getJsonObject(payload.get("Command"));
    }

    /**
     * getContent gives the unescaped string value, so comparing it with the input checks the full
     * round trip.
     */
    private static String text(JsonElement element) {
        return JsonElementKt.getJsonPrimitive(element).getContent();
    }

    @Test
    public void sessionCommandsEncodeTheBackendEnvelopes() {
        // Commands use different envelopes: SessionCommand or CustomerCommand with an inner
        // Command, and DetachFromSession with only a SessionId payload.
        assertEquals(json("{\"Type\":\"SessionCommand\",\"Payload\":{\"SessionId\":\"s1\","
                        + "\"Command\":{\"Type\":\"End\",\"Source\":\"Technician\"}}}"),
                json(new Messages.ToBackend.EndSession("s1").getMessage()));
        assertEquals(json("{\"Type\":\"SessionCommand\",\"Payload\":{\"SessionId\":\"s1\","
                        + "\"Command\":{\"Type\":\"Close\"}}}"),
                json(new Messages.ToBackend.Close("s1").getMessage()));
        assertEquals(json("{\"Type\":\"DetachFromSession\",\"Payload\":{\"SessionId\":\"s1\"}}"),
                json(new Messages.ToBackend.DetachFromSession("s1").getMessage()));
        // Blanked is encoded as the string "true", not as a JSON boolean.
        assertEquals(json("{\"Type\":\"CustomerCommand\",\"Payload\":{\"SessionId\":\"s1\","
                        + "\"Command\":{\"Type\":\"SetBlankScreen\",\"Blanked\":\"true\"}}}"),
                json(new Messages.ToBackend.SetBlankScreen("s1", true).getMessage()));
        assertEquals(json("{\"Type\":\"SessionCommand\",\"Payload\":{\"SessionId\":\"s1\","
                        + "\"Command\":{\"Type\":\"Reboot\",\"Mode\":\"SafeMode\"}}}"),
                json(new Messages.ToBackend.Reboot("s1", RebootMode.SafeMode).getMessage()));
        // The mobile Initiate command nests a RemoteAccessCommand inside the session command and
        // sends an empty RemoteAccessType string.
        assertEquals(json("{\"Type\":\"SessionCommand\",\"Payload\":{\"SessionId\":\"s1\","
                        + "\"Command\":{\"Type\":\"RemoteAccessCommand\",\"Command\":"
                        + "{\"Type\":\"Initiate\",\"RemoteAccessType\":\"\"}}}}"),
                json(new Messages.ToBackend.RemoteAccessCommand.Mobile.Initiate("s1").getMessage()));
    }

    @Test
    public void userTextIsEscapedIntoValidJson() {
        // Holds quotes, a backslash, a newline and a tab, which JSON must escape, plus U+2028.
        // Reading each back unchanged shows the text was escaped and not cut or corrupted.
        String tricky = "He said \"hi\"\\ then\nleft\t\u2028end";
        assertEquals(tricky, text(command(new Messages.ToBackend.SendChatMessage("s1", tricky)).get("Message")));
        assertEquals(tricky, text(command(new Messages.ToBackend.SetCustomerName("s1", tricky)).get("CustomerName")));

        // The admin user name and password go through the same escaping, each with a character
        // JSON must escape.
        JsonObject elevation = command(new Messages.ToBackend.ServiceModeRequest("s1", "ad\"min", "p\\w"));
        assertEquals("ad\"min", text(elevation.get("AdminUser")));
        assertEquals("p\\w", text(elevation.get("AdminPassword")));
    }
}
