package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Glyphs, coded by the MPC codec: variant 0 (0xD3) fills the glyph cache, variant 1 (0xD4) draws
 * cached glyphs on the screen. Header: the glyph or command count (short), two spare bytes and the
 * length of the coded data that follows.
 */
public final class MsgTypeD3 extends Msg {

    private final int variant;

    public int count;

    public MsgTypeD3(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        return 8;
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        count = dis.readUnsignedShort();
        dis.readShort();
        length = dis.readInt();
        state = EXPECT_PAYLOAD;
    }

    @Override
    public void apply(JediScreen screen) {
        if (screen.renderState == null || screen.renderState.loader == null) {
            return;
        }
        if (variant == 0) {
            screen.renderState.loader.cacheGlyphs(count, body);
        } else {
            screen.renderState.loader.drawGlyphs(count, body);
        }
    }

    @Override
    public String toString() {
        return (variant == 0 ? "MsgGlyphCache: " : "MsgGlyphsToScreen: ") + count;
    }
}
