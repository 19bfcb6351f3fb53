/*
 * Reads a copy-rectangle message whose whole content is its 12-byte header, so nothing follows it
 * and apply can move the pixels at once.
 */
package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Moves a rectangle of the screen (0xCF): source x, y, width, height and destination x, y
 * (shorts); no payload.
 */
public final class MsgTypeCF extends Msg {

    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public int dstX;
    public int dstY;

    @Override
    public int headerSize() {
        return 12;
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        // Six unsigned shorts make the 12 header bytes, each value from 0 to 65535.
        srcX = dis.readUnsignedShort();
        srcY = dis.readUnsignedShort();
        width = dis.readUnsignedShort();
        height = dis.readUnsignedShort();
        dstX = dis.readUnsignedShort();
        dstY = dis.readUnsignedShort();
        // COMPLETE rather than EXPECT_PAYLOAD, since no body follows.
        state = COMPLETE;
    }

    @Override
    public void apply(JediScreen screen) {
        // With no render state or no loader the move is dropped without error.
        if (screen.renderState != null && screen.renderState.loader != null) {
            screen.renderState.loader.movePixels(srcX, srcY, width, height, dstX, dstY);
        }
    }

    @Override
    public String toString() {
        return "MsgCopyRect: " + width + "x" + height + " from " + srcX + "," + srcY + " to " + dstX + "," + dstY;
    }
}
