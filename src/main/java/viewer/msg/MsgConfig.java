/*
 * Handles two configuration messages chosen by variant. Variant 0 carries a quality byte and an
 * enable flag; any other variant carries a base tile width and height. Both read a 16-byte header
 * into primary and secondary and set no length, so the payload step ends at once. apply copies the
 * values into the screen's render state only when one exists.
 */
package viewer.msg;

import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.TileGrid;

import java.io.DataInputStream;
import java.io.IOException;

public final class MsgConfig extends Msg {

    private final int variant;
    public int primary;    // quality or tile width
    public int secondary;  // enabled flag or tile height

    public MsgConfig(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        return 16;
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {

        // Variant 0 reads one skipped byte, the quality, the flag, one padding byte and three
        // ints, which totals 16 bytes. Any values preset by createMsg are overwritten here.
        switch (variant) {
            case 0:
                dis.readUnsignedByte();

                primary = dis.readUnsignedByte();

                secondary = dis.readUnsignedByte();

                dis.readByte();
                dis.readInt();
                dis.readInt();
                dis.readInt();

                state = EXPECT_PAYLOAD;
                break;

            // Two signed shorts plus three ignored ints also make 16 bytes.
            default:
                // format: base tile width
                int baseWidth = dis.readShort();

                // format: base tile height
                int baseHeight = dis.readShort();

                dis.readInt();
                dis.readInt();
                dis.readInt();

                primary = baseWidth;
                secondary = baseHeight;

                state = EXPECT_PAYLOAD;
                break;
        }
    }

    @Override
    public void apply(JediScreen screen) {
        switch (variant) {
            case 0:
                int quality = this.primary;
                // Any nonzero flag byte enables the setting.
                boolean enabled = (this.secondary != 0);

                if (screen.renderState != null) {
                    screen.renderState.quality = quality;
                    screen.renderState.enabled = enabled;
                }
                break;

            default:
                int tw = this.primary;
                int th = this.secondary;
                // The tile size is stored even when the screen width is still -1. In that case
                // computeTiles is not called, and the grid keeps its current tiles.
                if (screen.renderState != null) {
                    TileGrid cache = screen.renderState.cache;
                    cache.tileWidth = tw;
                    cache.tileHeight = th;
                    // recalculate grid if screen size known
                    if (cache.screenWidth != -1) {
                        cache.computeTiles();
                    }
                }
                break;
        }
    }

    @Override
    public String toString() {
        switch (variant) {
            case 0:
                return "MsgConfigCompression";
            default:
                return "MsgConfigTileCache";
        }
    }
}
