/*
 * Groups four messages by variant. Variant 0 is a 64-byte header-only message that notifies the
 * loader. Variants 1 and 2 read a payload length; their payload is still read, but apply only logs
 * it through the base class. Variant 3 skips an 8-byte header and sets no length. Header sizes
 * match the bytes each readHeader branch consumes.
 */
package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;

import app.log.Logger2;

public final class MsgMisc extends Msg {

    private final int variant;

    public MsgMisc(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        switch (variant) {
            case 0:
                return 64;
            case 1:
                return 8;
            case 2:
                return 4;
            default:
                return 8;
        }
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        switch (variant) {
            case 0:
                // Fourteen ints and four shorts make up the 64 bytes; no payload follows.
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                state = COMPLETE;
                break;

            case 1:
                Logger2.debug("MsgScreenTile not supported in RallaRo");
                // Two shorts and the length make 8 bytes. The payload of that length is read into
                // body but not interpreted.
                dis.readShort();
                dis.readShort();

                length = dis.readInt();
                state = EXPECT_PAYLOAD;
                break;

            case 2:
                Logger2.debug("MsgSettings not supported in RallaRo");

                // This 4-byte header is only the payload length, which toString reports.
                length = dis.readInt();
                state = EXPECT_PAYLOAD;
                break;

            default:
                dis.readInt();
                dis.readInt();
                // No length is set, so readPayload marks the message complete on its first call.
                state = EXPECT_PAYLOAD;
                break;
        }
    }

    @Override
    public String toString() {
        switch (variant) {
            case 0:
                return "MsgEnd:";
            case 1:
                return "MsgScreenTile:";
            case 2:
                return "MsgSettings containing " + length + " bytes of data.";
            default:
                return "MsgStats";
        }
    }

    @Override
    public void apply(JediScreen dc) {
        switch (variant) {
            case 0:
                if (dc.renderState != null) {
                    if (dc.renderState.loader != null) {
                        // The loader receives the screen itself rather than any parsed fields.
                        dc.renderState.loader.onEnd(dc);
                    }
                }
                break;

            case 3:
                // Variant 3 is deliberately silent, unlike 1 and 2, which log through the base
                // apply.
                break;

            default:
                super.apply(dc);
                break;
        }
    }
}
