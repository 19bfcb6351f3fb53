/*
 * Turns a pending object member name into a value, so the next read returns the name as a string.
 * A tree-backed reader takes the next entry from the iterator on top of its stack. A streaming
 * reader instead rewrites its cached peek code.
 */
package json.reader;

import jsonmodel.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;

import jsontree.JsonTreeWriter;

public final class JsonNamePromoter {
    public static JsonNamePromoter instance;

    public static void promoteNameToValue(JsonReader reader) {
        if (reader instanceof JsonTreeWriter) {
            JsonTreeWriter writer = (JsonTreeWriter) reader;
            writer.expect(JsonToken.NAME);
            // The top of the stack must be an iterator over the object's entries. The value is
            // pushed before the key so the key ends on top and is read first.
            Map.Entry entry = (Map.Entry) ((Iterator) writer.peekStack()).next();
            writer.push(entry.getValue());
            writer.push(new JsonPrimitive((String) entry.getKey()));
            return;
        }
        int peeked = reader.peeked;
        // Zero means nothing is peeked yet, so doPeek supplies the code before it is checked.
        if (peeked == 0) {
            peeked = reader.doPeek();
        }
        // switch the pending name state to its value counterpart
        if (peeked == 13) {
            reader.peeked = 9;
            return;
        }
        if (peeked == 12) {
            reader.peeked = 8;
            return;
        }
        if (peeked != 14) {
            throw new IllegalStateException("Expected a name but was " + reader.peek() + reader.locationString());
        }
        reader.peeked = 10;
    }
}
