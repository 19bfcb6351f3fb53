/*
 * Handles cursor messages in two variants. Variant 0 has a 9-byte header ending in flags and a
 * payload length. Its payload holds five bytes (width, height, hotspot x and y, bit depth), then a
 * mask, then the icon pixels, and for depths other than 1 a color table. apply shows or hides the
 * cursor from flag bit 0, decodes these parts into a CursorImage and passes it to the screen. Any
 * other variant has a 5-byte header holding only flags, completes without a payload, and only
 * toggles visibility.
 */
package viewer.msg;

import com.quamevio.viewer.CursorImage;
import com.quamevio.viewer.JediScreen;

import java.io.DataInputStream;
import java.io.IOException;

import app.log.Logger2;

public final class MsgCursorImage extends Msg {

    private final int variant;

    public byte flags;

    public MsgCursorImage(int variant) {
        this.variant = variant;
    }

    @Override
    public int headerSize() {
        switch (variant) {
            case 0:
                return 9;
            default:
                return 5;
        }
    }

    @Override
    public void readHeader(DataInputStream dis) throws IOException {
        switch (variant) {
            case 0:
                dis.readShort();
                dis.readShort();

                // format: flags
                flags = dis.readByte();

                // format: length
                length = (int) dis.readInt();

                state = EXPECT_PAYLOAD;
                break;

            default:
                dis.readShort();
                dis.readShort();

                // format: flags
                flags = dis.readByte();

                // No payload follows, so the message is complete as soon as the header is read.
                state = COMPLETE;
                break;
        }
    }

    @Override
    public void apply(JediScreen dc) {
        switch (variant) {
            case 0:
                int width;
                int height;
                int xHotspot;
                int yHotspot;
                byte cursorBPP;
                int maskWidthBytes;
                int iconWidthBytes;
                int maskSize, iconSize;
                int offset;
                int colorTableSize;
                byte[] colorBlueTable, colorGreenTable, colorRedTable;
                byte[] maskBuffer, iconBuffer;
                CursorImage cursor;
                int i;

                // toggle cursor visibility based on flag bit
                boolean show = ((flags & 0x01) != 0);

                // Visibility is set before the image is validated, so it changes even when a
                // truncated image throws below.
                if (dc.renderState != null) {
                    dc.renderer.setCursorVisibility(show);
                }

                // parse cursor image
                if (body == null || length < 5 || body.length < length) {
                    throw new IllegalArgumentException("Truncated cursor image");
                }

                // format: width
                width = (int) (body[0] & 0xff);

                // format: height
                height = (int) (body[1] & 0xff);

                // format: X hot spot
                xHotspot = (int) (body[2] & 0xff);

                // format: Y hot spot
                yHotspot = (int) (body[3] & 0xff);

                // format: color bit depth in bpp
                cursorBPP = body[4];

                // get mask line in byte
                maskWidthBytes = (width + 7) / 8;
                // Adding 3 and then clearing the low two bits rounds the row up to a multiple of 4
                // bytes. For example, width 20 needs 3 bytes, which becomes 6 and then 4.
                maskWidthBytes += 3;
                maskWidthBytes &= ~3;

                // get icon line in bytes
                switch (cursorBPP) {
                    // Each icon row's size follows the bits per pixel and is padded to 4 bytes the
                    // same way. 1-bit icons reuse the mask row size, and 32-bit rows are already
                    // aligned. For example, width 10 at 4 bpp gives 5 bytes, padded to 8, and
                    // width 20 at 24 bpp gives 60, which is already aligned.
                    case 1:
                        iconWidthBytes = maskWidthBytes;
                        break;
                    case 4:
                        iconWidthBytes = (width + 1) / 2;
                        iconWidthBytes += 3;
                        iconWidthBytes &= ~3;
                        break;
                    case 8:
                        iconWidthBytes = width;
                        iconWidthBytes += 3;
                        iconWidthBytes &= ~3;
                        break;
                    case 16:
                        iconWidthBytes = width * 2;
                        iconWidthBytes += 3;
                        iconWidthBytes &= ~3;
                        break;
                    case 24:
                        iconWidthBytes = width * 3;
                        iconWidthBytes += 3;
                        iconWidthBytes &= ~3;
                        break;
                    case 32:
                        iconWidthBytes = width * 4;
                        break;
                    default:
                        // Unsupported depths throw before any buffer is copied, after the
                        // visibility change above.
                        throw new IllegalArgumentException("Illegal cursor image bit depth");
                }

                Logger2.debug("MsgCursorImage.apply() width " + width
                    + " height " + height
                    + " xHotspot " + xHotspot
                    + " yHotspot " + yHotspot
                    + " cursorBPP " + cursorBPP
                    + " maskWidthBytes " + maskWidthBytes
                    + " iconWidthBytes " + iconWidthBytes
                    + " _length " + length);

                // extract cursor mask map
                maskSize = maskWidthBytes * height;
                iconSize = iconWidthBytes * height;
                // For example, width 20 and height 16 at 1 bpp give a mask and an icon of 4*16=64
                // bytes each, so length must be at least 5+64+64=133.
                if (5 + maskSize + iconSize > length) {
                    throw new IllegalArgumentException("Truncated cursor image");
                }
                maskBuffer = new byte[maskSize];
                System.arraycopy(body, 5, maskBuffer, 0, maskSize);

                // extract cursor icon
                offset = 5 + maskSize;
                iconBuffer = new byte[iconSize];
                System.arraycopy(body, offset, iconBuffer, 0, iconSize);

                // 1-bit cursors have no color table, so the color arrays are passed as null.
                if (cursorBPP == 1) {
                    cursor = new CursorImage(
                        width, height,
                        xHotspot, yHotspot,
                        maskBuffer, iconBuffer,
                        null, null, null,
                        cursorBPP);
                    dc.updateCursor(cursor);
                } else {
                    // get color table size in byte
                    switch (cursorBPP) {
                        case 1:
                            colorTableSize = 0;
                            break;
                        // These are byte sizes at 4 bytes per entry: 16 or 256 entries for palette
                        // depths, and 3 entries for 16, 24 and 32 bpp.
                        case 4:
                            colorTableSize = 16 * 4;
                            break;
                        case 8:
                            colorTableSize = 256 * 4;
                            break;
                        case 16:
                        case 24:
                        case 32:
                            colorTableSize = 3 * 4;
                            break;
                        default:
                            colorTableSize = 0;
                    }
                    // allocate color table
                    colorTableSize /= 4;
                    // The byte size was divided by 4 just above to give an entry count; for
                    // example, 1024 bytes give 256 entries at 8 bpp. Each channel gets its own
                    // array.
                    colorBlueTable = new byte[colorTableSize];
                    colorGreenTable = new byte[colorTableSize];
                    colorRedTable = new byte[colorTableSize];

                    // load color table
                    // format: cursor color table
                    offset += iconSize;
                    // Entries are read as blue, green and red, and the fourth byte of each is
                    // skipped. The check requires the last entry's red byte, at offset+(n-1)*4+2,
                    // to lie inside length.
                    if (colorTableSize > 0 && offset + (colorTableSize - 1) * 4 + 3 > length) {
                        throw new IllegalArgumentException("Truncated cursor color table");
                    }
                    for (i = 0; i < colorTableSize; i++) {
                        colorBlueTable[i] = body[offset];
                        colorGreenTable[i] = body[offset + 1];
                        colorRedTable[i] = body[offset + 2];
                        offset += 4;
                    }

                    cursor = new CursorImage(
                        width, height,
                        xHotspot, yHotspot,
                        maskBuffer, iconBuffer,
                        colorRedTable, colorGreenTable, colorBlueTable, cursorBPP);
                    dc.updateCursor(cursor);
                }
                break;

            default:
                // Other variants carry no image; they only apply flag bit 0 to visibility.
                show = ((flags & 0x01) != 0);

                if (dc.renderState != null) {
                    dc.renderer.setCursorVisibility(show);
                }
                break;
        }
    }
}
