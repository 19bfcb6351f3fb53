/*
 * Reads a glyph-cache setting from a 16-byte header: a signed count, a flags byte and 13 padding
 * bytes. apply stores the setting in the render state's options. The slot array is replaced only
 * when the count changes, so an unchanged count keeps the slots it already holds. No length is
 * set, so the payload step ends immediately.
 */
package viewer.msg;

import androidx.compose.runtime.CachedGlyph;

import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.PackedState;

import java.io.DataInputStream;
import java.io.IOException;

public final class MsgConfigGlyphCache extends
    Msg {

    public short glyphCount;
    public byte glyphFlags;

    @Override
    public int headerSize() {

        return 16;
    }

    @Override
    public void readHeader(
        DataInputStream dis)
        throws IOException
    {
        // format: glyph count
        this.glyphCount = dis.readShort();

        // format: glyph flags
        this.glyphFlags = dis.readByte();

        // format: padding
        dis.readByte();
        dis.readInt();
        dis.readInt();
        dis.readInt();

        state =
            EXPECT_PAYLOAD;
    }

    @Override
    public void apply(JediScreen dc) {
        short count = this.glyphCount;
        byte flags = this.glyphFlags;

        if (dc.renderState != null) {
            PackedState options = dc.renderState.options;
            // resize slot array
            if (options.code != count) {
                options.code = count;
                options.slots = new CachedGlyph[count];
            }
            // update cache level
            options.level = flags;
        }
    }

    @Override
    public String toString() {
        return "MsgConfigGlyphCache";
    }
}
