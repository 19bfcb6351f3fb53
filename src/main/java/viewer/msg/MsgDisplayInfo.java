/*
 * Carries display geometry in two variants. Variant 0 reads a 6-byte header (width, height, a
 * rectangle count and bit depth) and derives the payload length itself. That payload holds 16
 * ignored bytes, a 1024-byte palette at 8-bit depth, and one 8-byte rectangle per count. apply
 * resizes the screen to the header size and stores the first rectangle's origin as an offset. Any
 * other variant reads a 12-byte header with an explicit length and hands the raw payload to the
 * render state's loader.
 */
package viewer.msg;

import com.quamevio.viewer.JediScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.log.Logger2;

public final class MsgDisplayInfo extends Msg {

    private final int variant;

    public int width;
    public int height;
    public int depth;
    public int count;

    public MsgDisplayInfo(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        switch (variant) {
            case 0:
                return 6;
            default:
                return 12;
        }
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        switch (variant) {
            case 0:
                // Width and height are signed shorts, so header values above 32767 come out
                // negative.
                width = dis.readShort();
                height = dis.readShort();
                count = dis.readUnsignedByte();
                depth = dis.readUnsignedByte();

                // For example, depth 8 with 2 rectangles gives 16 + 1024 + 16 = 1056 bytes, while
                // depth 16 with 2 rectangles gives 16 + 16 = 32.
                int totalSize = 16;
                if (depth == 8) {
                    totalSize += 256 * 4;
                }
                totalSize += (count * 8);

                length = totalSize;
                state = EXPECT_PAYLOAD;
                break;

            default:
                // The field order differs from variant 0: depth comes first, and an explicit
                // 32-bit length comes last.
                depth = dis.readShort();
                width = dis.readShort();
                height = dis.readShort();
                count = dis.readShort();
                length = dis.readInt();

                state = EXPECT_PAYLOAD;
                break;
        }
    }

    @Override
    public void apply(JediScreen screen) {
        switch (variant) {
            case 0:
                // The stream is bounded to length bytes of body, so reading past the payload
                // raises an exception instead of reading stale bytes.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(body, 0, length));

                int screenWidth = 0;
                int screenHeight = 0;
                short delX = 0;
                short delY = 0;

                try {
                    dis.readInt();
                    dis.readInt();
                    dis.readInt();
                    dis.readInt();

                    // format: palette, at 8-bit depth only
                    if (depth == 8) {
                        dis.skipBytes(256 * 4);
                    }

                    // format: display rectangle records
                    for (int i = 0; i < count; i++) {
                        short left = dis.readShort();
                        short top = dis.readShort();
                        short right = dis.readShort();
                        short bottom = dis.readShort();

                        // Each extent is right minus left. For example, a rectangle from -1920 to
                        // 0 spans 1920. Negative extents never raise the running maximum above its
                        // start of 0.
                        int tempWidth = right - left;
                        int tempHeight = bottom - top;

                        if (tempWidth > screenWidth) {
                            screenWidth = tempWidth;
                        }
                        if (tempHeight > screenHeight) {
                            screenHeight = tempHeight;
                        }

                        // record origin of first rectangle
                        if (i == 0) {
                            delX = left;
                            delY = top;
                        }
                    }

                } catch (Exception exception) {
                    // A short or malformed payload is logged, and apply returns before resizing,
                    // so the screen and its offsets stay unchanged.
                    Logger2.logException(exception);
                    return;
                }

                // resize local screen buffer
                screen.resize((int) width,
                    (int) height, (int) depth);

                // The offset is the first rectangle's top-left corner, or 0,0 when the count is
                // zero. It is stored only with a render state, while the resize above runs
                // regardless.
                if (screen.renderState != null) {
                    screen.renderState.offsetX = (int) delX;
                    screen.renderState.offsetY = (int) delY;
                }
                break;

            default:
                // Depth, sizes, count and the raw body are forwarded without parsing. Nothing
                // happens unless both a render state and a loader exist.
                if (screen.renderState != null) {
                    if (screen.renderState.loader != null) {
                        screen.renderState.loader.onScreenInfo(
                            depth,
                            width,
                            height,
                            count,
                            body
                        );
                    }
                }
                break;
        }
    }

    @Override
    public String toString() {
        switch (variant) {
            case 0:
                return "MsgDisplayInfo: " + width + "x" + height + "x" + depth;
            default:
                return "MsgScreenInfo:";
        }
    }
}
