/*
 * Base for messages decoded from a viewer byte stream, each moving through the states held in its
 * public fields. createMsg reads one type byte and builds the matching subclass, some with fields
 * preset. A subclass's readHeader then consumes headerSize bytes, may set length, and moves state
 * to EXPECT_PAYLOAD or COMPLETE. readPayload fills body in steps until COMPLETE, and apply acts on
 * the decoded message against the screen. Because the state, length and buffer live in shared
 * fields, each message instance is meant for one pass through this sequence.
 */
package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import app.log.Logger2;

public abstract class Msg {
    // states
    static final byte EXPECT_HEADER = 1;
    static final byte EXPECT_PAYLOAD = 2;
    static final byte COMPLETE = 3;

    // payload data
    public byte[] body = null;
    /**
     * Count of payload bytes already copied into body; it is also the offset for the next copy.
     */
    public int bytesRead = 0;

    // header data
    public byte state = EXPECT_HEADER;
    /**
     * Payload size in bytes as set by readHeader; zero or negative means there is no payload.
     */
    public int length = 0;

    // subclasses override to update the local view
    public void apply(JediScreen dc) {
        Logger2.debug("No impl for applying " + this);
    }

    // subclasses provide the size of their fixed header in bytes
    public abstract int headerSize();

    // subclasses provide header parsing logic
    public abstract void readHeader(DataInputStream dis) throws IOException;

    /**
     * May be called repeatedly, and each call copies only the bytes available right now, so a
     * split payload accumulates in body. For example, with length 100, a first call with 40
     * available reads 40, and a later call with 70 available reads only the remaining 60 and sets
     * COMPLETE. With nothing available, the call reads zero bytes and leaves state unchanged.
     */
    public void readPayload(DataInputStream dis) throws IOException {
        // if message has no payload
        if (length <= 0) {
            state = COMPLETE;
            return;
        }

        // calculate remaining bytes
        int remaining = length - bytesRead;

        // check available data
        int available = dis.available();

        // only read what is available
        int toRead = (available > remaining) ? remaining : available;

        // grow buffer on demand as data arrives
        growBody(bytesRead + toRead);

        // read into body array at current offset
        dis.readFully(body, bytesRead, toRead);

        // advance buffer pointer
        bytesRead += toRead;

        // check for completion
        if (bytesRead >= length) {
            state = COMPLETE;
        }
    }

    /**
     * Ensures body holds at least needed bytes. It doubles the old capacity but caps the doubling
     * at length, unless needed is larger. For example, with length 100, capacity 40 and needed 70,
     * the new capacity is max(70, min(100, 80)) = 80. The first allocation, from a null body, is
     * exactly needed.
     */
    private void growBody(int needed) {
        int capacity = (body == null) ? 0 : body.length;
        if (body != null && capacity >= needed) {
            return;
        }
        int newCapacity = Math.max(needed, Math.min(length, capacity * 2));
        body = (body == null) ? new byte[newCapacity] : Arrays.copyOf(body, newCapacity);
    }

    /**
     * Consumes only the type byte and leaves the rest for readHeader. Several codes map to one
     * class, with a variant argument that selects the header layout and behavior. Unknown codes
     * throw IOException.
     */
    public static Msg createMsg(DataInputStream dis) throws IOException {
        byte type = dis.readByte(); // read type
        String line = "Msg.createMsg - id[" + type + "]";
        int level = Logger2.level;
        Logger2.log(5, line);

        switch (type) {
            case -56:
                return new MsgDisplayInfo(0);
            case -55:
                return new MsgTypeC9();
            case -54: {
                MsgDisplayInfo msg = new MsgDisplayInfo(1);
                msg.depth = 0;
                msg.width = 0;
                msg.height = 0;
                msg.count = 0;
                return msg;
            }
            case -53:
                return new MsgMisc(1);
            case -52:
                return new MsgTypeCC(1);
            case -51:
                return new MsgTypeCC(2);
            case -50:
                return new MsgTypeCC(0);
            case -49:
                return new MsgTypeCF();
            case -48:
                return new MsgMisc(0);
            case -47:
                return new MsgCursorImage(1);
            case -46:
                return new MsgCursorImage(0);
            case -45:
                return new MsgTypeD3(0);
            case -44:
                return new MsgTypeD3(1);
            case -43: {
                MsgConfig msg = new MsgConfig(0);
                msg.primary = 75;
                msg.secondary = 1;
                return msg;
            }
            case -42:
                return new MsgConfig(1);
            case -41:
                return new MsgConfigGlyphCache();
            case -40:
                return new MsgMisc(3);
            case -39:
                return new MsgMisc(2);
            default:
                throw new IOException("Unknown message type: " + type);
        }
    }
}
