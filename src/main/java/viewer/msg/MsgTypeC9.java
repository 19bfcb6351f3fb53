package viewer.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message 0xC9: the length of its data (int) and the data, which the viewer reads past; nothing
 * in the screen depends on it.
 */
public final class MsgTypeC9 extends Msg {

    @Override
    public int headerSize() {
        return 4;
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        length = dis.readInt();
        state = EXPECT_PAYLOAD;
    }

    @Override
    public void apply(com.quamevio.viewer.JediScreen screen) {
    }

    @Override
    public String toString() {
        return "MsgTypeC9 containing " + length + " bytes of data.";
    }
}
