package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A rectangle of screen pixels, coded by the MPC codec (0xCC, 0xCD, 0xCE): x, y, width, height
 * (shorts) and the length of the coded data that follows.
 */
public final class MsgTypeCC extends Msg {

    private final int variant;

    public int x;
    public int y;
    public int width;
    public int height;

    public MsgTypeCC(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        return 12;
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        x = dis.readUnsignedShort();
        y = dis.readUnsignedShort();
        width = dis.readUnsignedShort();
        height = dis.readUnsignedShort();
        length = dis.readInt();
        state = EXPECT_PAYLOAD;
    }

    @Override
    public void apply(JediScreen screen) {
        if (screen.renderState != null && screen.renderState.loader != null) {
            screen.renderState.loader.decodeLossy(x, y, width, height, body);
        }
    }

    @Override
    public String toString() {
        return "MsgScreenUpdate(" + variant + "): " + width + "x" + height + " at " + x + "," + y;
    }
}
