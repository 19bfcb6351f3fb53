/*
 * Keeps a viewer's framebuffer in a RenderState as three bytes per pixel, with each row padded to
 * a multiple of four bytes, and fills it from decoded protocol data. setScreenSize allocates that
 * array, and the pixel methods return early or write nothing while it is null; movePixels and
 * decodeLossy lock on the array and give up if it was swapped meanwhile. cacheGlyphs decodes
 * bitmaps into indexed slots that drawGlyphs copies to positions decoded from a second stream.
 * storeTile and restoreTile move gzip-compressed tile snapshots between two payload matrices and a
 * screen's render state.
 */
package com.quamevio.viewer;

import androidx.compose.runtime.CachedGlyph;

import app.common.ActivityHost;
import app.common.TaggedDispatcher;
import app.log.Logger2;
import app.decoder.Backend24Bit;
import app.decoder.Backend8Bit;
import app.decoder.BinaryTree;
import app.decoder.MpcBackend;
import app.decoder.MpcContext;
import render.DeviceUtils;
import util.StringUtils;

import com.rallaro.utils.JNIUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class TextureLayer extends DeviceUtils {

    /**
     * Shared state: pixel array, dimensions, glyph slots, tile grid and cursor; every method reads
     * or replaces fields here.
     */
    public final RenderState buffer;

    public TextureLayer(RenderState buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void movePixels(int i, int i2, int i3, int i4, int i5, int i6) {
        // The array is read once, locked, then compared again, because setScreenSize swaps in a
        // new array; a stale reference returns without writing.
        byte[] pixels = this.buffer.pixels;
        if (pixels == null) {
            return;
        }
        synchronized (pixels) {
            RenderState pixelBuffer = this.buffer;
            if (pixelBuffer.pixels != pixels) {
                return;
            }
            // Stride rounds width*3 up to four bytes: width 5 gives 15, padded to 16.
            JNIUtils.movePixels(i, i2, i3, i4, i5, i6, 3, ((pixelBuffer.width * 3) + 3) / 4 * 4, pixels);
        }
    }

    @Override
    public final void setScreenSize(int width, int height) {
        RenderState pixelBuffer = this.buffer;
        pixelBuffer.width = width;
        pixelBuffer.height = height;
        pixelBuffer.cache.screenWidth = width;
        pixelBuffer.cache.screenHeight = height;

        // tileWidth -1 means no tile layout exists yet, so tiles are recomputed only once one
        // does.
        if (pixelBuffer.cache.tileWidth != -1) {
            pixelBuffer.cache.computeTiles();
        }

        // Cached glyphs go with the old screen, so drawGlyphs logs missing glyphs until
        // cacheGlyphs runs again.
        if (pixelBuffer.options.slots != null) {
            for (int i = 0; i < pixelBuffer.options.slots.length; i++) {
                pixelBuffer.options.slots[i] = null;
            }
        }
        // The old array is released before the new one is allocated so both need not be held at
        // once; the gc call asks the runtime to reclaim it first.
        pixelBuffer.pixels = null;
        System.gc();
        RenderState pixelBuffer2 = this.buffer;
        // Size is height times padded stride: 5x2 pixels gives 2*16 = 32 zeroed bytes.
        pixelBuffer2.pixels = new byte[pixelBuffer2.height * (((pixelBuffer2.width * 3) + 3) / 4) * 4];
    }

    @Override
    public final void setCursor(CursorImage cursorImage) {
        // The source image is kept as given; alphaPixels gets a converted copy with four bytes per
        // pixel, colour then alpha.
        this.buffer.cursor = cursorImage;
        int i = cursorImage.width;
        int i2 = cursorImage.height;
        byte[] bArr = cursorImage.pixels;
        byte[] bArr2 = cursorImage.mask;
        byte[] bArr3 = new byte[(i * i2) * 4];
        switch (cursorImage.bitsPerPixel) {
            case 1:
                // Bits are read most significant first and run on across rows with no per-row
                // padding: pixel 10 reads byte 1 with mask 0x20.
                for (int i3 = 0; i3 < i2; i3++) {
                    for (int i4 = 0; i4 < i; i4++) {
                        int i5 = (i3 * i) + i4;
                        byte b = (byte) (128 >> (i5 % 8));
                        int i6 = i5 / 8;
                        byte b2 = (bArr2[i6] & b) != 0 ? (byte) 1 : (byte) 0;
                        byte b3 = (b & bArr[i6]) != 0 ? (byte) 1 : (byte) 0;
                        byte b4 = b3 != 0 ? (byte) -1 : (byte) 0;
                        // Colour is white where the source bit is set, black otherwise; alpha is 0
                        // only where the source bit is clear and the mask bit set, so the mask
                        // only hides black pixels.
                        byte b5 = (b4 == 0 && b2 != 0) ? (byte) 0 : (byte) -1;
                        int i7 = i5 * 4;
                        bArr3[i7] = b4;
                        bArr3[i7 + 1] = b4;
                        bArr3[i7 + 2] = b4;
                        bArr3[i7 + 3] = b5;
                    }
                }
                break;
            // Unknown depths leave the output all zero, fully transparent black.
            default:
                Logger2.debug("Unimplemented Cursor BPP " + cursorImage.bitsPerPixel);
                break;
            case 8:
                for (int i8 = 0; i8 < i2; i8++) {
                    for (int i9 = 0; i9 < i; i9++) {
                        int i10 = (i8 * i) + i9;
                        byte b6 = (byte) (128 >> (i10 % 8));
                        // The mask stays one bit per pixel while the source is one palette index
                        // byte per pixel, masked to 0-255 so indices above 127 don't go negative.
                        byte b7 = (bArr2[i10 / 8] & b6) != 0 ? (byte) 1 : (byte) 0;
                        int b8 = bArr[i10] & 0xFF;
                        byte b9 = cursorImage.paletteR[b8];
                        byte b10 = cursorImage.paletteG[b8];
                        byte b11 = cursorImage.paletteB[b8];
                        // Here any set mask bit makes the pixel transparent, whatever its colour.
                        byte b12 = b7 != 0 ? (byte) 0 : (byte) -1;
                        int i11 = i10 * 4;
                        bArr3[i11] = b9;
                        bArr3[i11 + 1] = b10;
                        bArr3[i11 + 2] = b11;
                        bArr3[i11 + 3] = b12;
                    }
                }
                break;
            case 24:
            case 32:
                for (int i12 = 0; i12 < i2; i12++) {
                    for (int i13 = 0; i13 < i; i13++) {
                        // Source and destination share one offset, so the source must already hold
                        // four bytes per pixel; bytes are copied in their given order.
                        int a2 = StringUtils.index(i12, i, i13, 4);
                        byte b13 = bArr[a2];
                        byte b14 = bArr[a2 + 1];
                        byte b15 = bArr[a2 + 2];
                        byte b16 = bArr[a2 + 3];
                        bArr3[a2] = b13;
                        bArr3[a2 + 1] = b14;
                        bArr3[a2 + 2] = b15;
                        bArr3[a2 + 3] = b16;
                    }
                }
                break;
        }
        this.buffer.alphaPixels = bArr3;
    }

    @Override
    public final void cacheGlyphs(int glyphCount, byte[] source) {
        int bytesPerPixel;
        MpcBackend backend;

        // Depth 8 decodes one byte per pixel; 32 and any other value use three.
        int level = this.buffer.options.level;

        if (level == 8) {
            backend = new Backend8Bit();
            bytesPerPixel = 1;
        } else if (level == 32) {
            backend = new Backend24Bit();
            bytesPerPixel = 3;
        } else {
            Logger2.debug("Unsupported Bits Per Pixel, But still using 32");
            backend = new Backend24Bit();
            bytesPerPixel = 3;
        }

        MpcContext mpcByteDecoder = new MpcContext(source, backend, false);
        // The three trees are read in turn for each glyph: slot index, width, height.
        BinaryTree newBinaryTree = mpcByteDecoder.createBinaryTree();
        BinaryTree newBinaryTree2 = mpcByteDecoder.createBinaryTree();
        BinaryTree newBinaryTree3 = mpcByteDecoder.createBinaryTree();

        for (int l = 0; l < glyphCount; l++) {
            int codeIndex = newBinaryTree.decode();
            int i10 = newBinaryTree2.decode();
            int i11 = newBinaryTree3.decode();
            // Bad input aborts the rest of the batch, leaving glyphs already stored in place. The
            // last test keeps width*height*bytesPerPixel within int: 30000x30000 at 3 bytes is
            // 900000000, above 715827882, so it is rejected.
            if (codeIndex < 0 || codeIndex >= this.buffer.options.slots.length || i10 < 0 || i11 < 0
                    || (long) i10 * i11 > Integer.MAX_VALUE / bytesPerPixel) {
                Logger2.error(String.format("cacheGlyphs: invalid glyph: glyphIndex[%d] width[%d] height[%d]", codeIndex, i10, i11));
                return;
            }
            byte[] overrideLog = new byte[i10 * i11 * bytesPerPixel];
            // Native decode runs under the context's lock and only while its handle is live; row
            // stride is width*bytesPerPixel with no padding.
            synchronized (mpcByteDecoder) {
                if (mpcByteDecoder.disposed || mpcByteDecoder.handle == 0) {
                    throw new IllegalStateException("MPC has been disposed");
                }
                mpcByteDecoder.backend.decode(mpcByteDecoder.handle, i10, i11, overrideLog, bytesPerPixel * i10);
            }
            // An existing slot object is reused and overwritten in place.
            CachedGlyph glyph = this.buffer.options.slots[codeIndex];
            if (glyph == null) {
                glyph = new CachedGlyph();
                this.buffer.options.slots[codeIndex] = glyph;
            }
            glyph.width = i10;
            glyph.height = i11;
            glyph.pixels = overrideLog;
        }
    }

    @Override
    public final void drawGlyphs(int commandCount, byte[] data) {
        // Glyph commands always decode with the 24-bit backend, whatever depth was used when
        // caching.
        Backend24Bit backend24Bit = new Backend24Bit();
        MpcContext mpcByteDecoder = new MpcContext(data, backend24Bit, false);
        BinaryTree newBinaryTree = mpcByteDecoder.createBinaryTree();
        BinaryTree newBinaryTree2 = mpcByteDecoder.createBinaryTree();
        int width = this.buffer.width;
        // Position is a linear pixel index starting at the screen's last pixel.
        int i8 = this.buffer.height * width - 1;

        for (int i9 = 0; i9 < commandCount; i9++) {
            int codeIndex = newBinaryTree.decode();
            int bit;
            synchronized (mpcByteDecoder) {
                if (mpcByteDecoder.disposed || mpcByteDecoder.handle == 0) {
                    throw new IllegalStateException("MPC has been disposed");
                }
                bit = mpcByteDecoder.backend.getDecoder(mpcByteDecoder.handle);
            }
            // A nonzero sign bit moves the position back by the decoded delta, zero moves it
            // forward: at width 100, height 50, from 4999 a back step of 10 lands on 4989, x 89, y
            // 49.
            int i11 = bit != 0 ? 1 : 0;
            int i12 = newBinaryTree2.decode();
            if (i11 == 0) {
                i12 = -i12;
            }
            // each glyph position is an offset from the previous one
            i8 -= i12;
            int i14 = i8 % width;
            int i15 = i8 / width;
            RenderState pixelBuffer = this.buffer;
            // An out-of-range or empty slot is logged and skipped, but the position has already
            // moved, so later glyphs still land where encoded.
            CachedGlyph glyph = (codeIndex >= 0 && codeIndex < pixelBuffer.options.slots.length)
                    ? pixelBuffer.options.slots[codeIndex]
                    : null;
            if (glyph == null) {
                Logger2.error(String.format("handleGlyphsToScreen: reference to a glyph that does not exist: glyphIndex[%d] xPos[%d] yPos[%d]", codeIndex, i14, i15));
            } else {
                int i16 = glyph.width;
                pixelBuffer.copyRegion(i14, i15, i16, glyph.height, (byte[]) glyph.pixels);
            }
        }
    }

    @Override
    public final boolean decodeLossy(int x, int y, int width, int height, byte[] data) {
        byte[] pixels = this.buffer.pixels;
        if (pixels == null) {
            return false;
        }
        // Same snapshot, lock and recheck as movePixels, so a resize cannot swap arrays under the
        // native write.
        synchronized (pixels) {
            if (this.buffer.pixels != pixels) {
                return false;
            }
            RenderState bounds = this.buffer;
            // Written as width > bounds.width - x so large values cannot overflow an x+width sum;
            // zero-size regions pass.
            if (x < 0 || y < 0 || width < 0 || height < 0
                    || width > bounds.width - x || height > bounds.height - y) {
                Logger2.error(String.format("decodeLossy: region outside screen: x[%d] y[%d] width[%d] height[%d]", x, y, width, height));
                return false;
            }
            // A fresh context per region; quality and options are set on it before decoding.
            MpcContext mpcByteDecoder = new MpcContext(data, new Backend24Bit(), true);
            int i6 = this.buffer.quality;
            synchronized (mpcByteDecoder) {
                if (mpcByteDecoder.disposed || mpcByteDecoder.handle == 0) {
                    throw new IllegalStateException("MPC has been disposed");
                }
                long j = mpcByteDecoder.handle;
                Backend24Bit.jni.MPC_24Bit_setQuality(j, i6);
            }
            // Option 3 when the buffer is not enabled, 1 when it is.
            int i7 = !this.buffer.enabled ? 3 : 1;
            synchronized (mpcByteDecoder) {
                if (mpcByteDecoder.disposed || mpcByteDecoder.handle == 0) {
                    throw new IllegalStateException("MPC has been disposed");
                }
                long j2 = mpcByteDecoder.handle;
                Backend24Bit.jni.MPC_24Bit_setOptions(j2, i7);
            }
            RenderState pixelBuffer = this.buffer;
            int i8 = ((pixelBuffer.width * 3) + 3) / 4 * 4;
            // Offset of the region's top-left pixel: x 2, y 1 at width 5 is 2*3 + 1*16 = 22.
            int i9 = (x * 3) + (y * i8);

            synchronized (mpcByteDecoder) {
                if (mpcByteDecoder.disposed || mpcByteDecoder.handle == 0) {
                    throw new IllegalStateException("MPC has been disposed");
                }
                long j3 = mpcByteDecoder.handle;
                Backend24Bit.jni.MPC_24Bit_decodeLossy(j3, width, height, pixels, i8, i9);
            }
        }
        return true;
    }

    @Override
    public final void refreshScreen(JediScreen jediScreen) {
        // Any pending offset is cleared before the renderer redraws.
        if (this.buffer.offsetX != 0 || this.buffer.offsetY != 0) {
            int offsetX = this.buffer.offsetX;
            this.buffer.offsetX = 0;
            this.buffer.offsetY = 0;
        }
        int i = this.buffer.frameCount;
        int i2 = this.buffer.frameIndex;
        int i3 = this.buffer.sourceWidth;
        int i4 = this.buffer.sourceHeight;
        jediScreen.renderer.updateScreen();
    }

    @Override
    public final void storeTile(final JediScreen jediScreen, final boolean useCached, final int frameIndex, final int quality,
                                final int tileX, final int tileY) {
        byte[] bArr;
        TileGrid tileGrid = this.buffer.cache;
        // The last column and row take the grid's remainder sizes; all others the full tile size.
        int w = (tileX == tileGrid.tilesAcross - 1) ? tileGrid.remainderWidth : tileGrid.tileWidth;
        int h = (tileY == tileGrid.tilesDown - 1) ? tileGrid.remainderHeight : tileGrid.tileHeight;

        RenderState pixelBuffer;

        if (!useCached) {
            int tileX0 = tileX * tileGrid.tileWidth;
            int tileY0 = tileY * tileGrid.tileHeight;
            byte[] rawRgb = null;

            // Pixels come from the screen's own render state, not this.buffer; a missing state or
            // array stores nothing.
            pixelBuffer = jediScreen.renderState;

            if (pixelBuffer != null) {
                byte[] pixels = pixelBuffer.pixels;
                if (pixels == null) {
                    rawRgb = null;
                } else {
                    synchronized (pixels) {
                        rawRgb = new byte[w * h * 3];

                        int paddedWidth = ((pixelBuffer.width * 3) + 3) / 4 * 4;
                        int rowLen = w * 3;
                        // Rows are copied into a tight w*3 stride, dropping row padding: tile 1 at
                        // tileWidth 32 starts at byte 96 of its row.
                        int srcOffset = tileX0 * 3 + tileY0 * paddedWidth;
                        int dstOffset = 0;

                        for (int i = 0; i < h; i++) {
                            System.arraycopy(pixelBuffer.pixels, srcOffset, rawRgb, dstOffset, rowLen);
                            dstOffset += rowLen;
                            srcOffset += paddedWidth;
                        }
                    }
                }
            }

            if (rawRgb == null) {
                return;
            }

            // Raw tile size serves as both output capacity and gzip buffer size.
            int estimatedSize = w * h * 3;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(estimatedSize);

            try {
                java.util.zip.GZIPOutputStream gos = new java.util.zip.GZIPOutputStream(baos, estimatedSize);
                gos.write(rawRgb, 0, rawRgb.length);
                gos.close();
            } catch (java.io.IOException e) {
                Logger2.logException(e);
                return;
            }

            // The stored entry is an exact-size copy of the compressed bytes.
            bArr = new byte[baos.size()];
            byte[] tmp = baos.toByteArray();
            System.arraycopy(tmp, 0, bArr, 0, bArr.length);
        } else {
            bArr = null;
        }

        ActivityHost host = tileGrid.tileMap;
        // A cached store moves the entry at primary[tileX][tileY][frameIndex] to secondary at
        // index quality and clears the primary slot; nothing is compressed.
        if (useCached) {
            byte[] payload = ((byte[][][][]) ((TaggedDispatcher) host.primary).payload)[tileX][tileY][frameIndex];
            ((byte[][][][]) ((TaggedDispatcher) host.secondary).payload)[tileX][tileY][quality] = payload;
            ((byte[][][][]) ((TaggedDispatcher) host.primary).payload)[tileX][tileY][frameIndex] = null;
        } else {
            byte[][][][] payloadMatrix = (byte[][][][]) ((TaggedDispatcher) host.primary).payload;
            payloadMatrix[tileX][tileY][frameIndex] = bArr;
        }
    }

    @Override
    public final void restoreTile(final JediScreen jediScreen, final boolean useCached, final int frameIndex,
                                  final int quality, final int tileX, final int tileY) {
        byte[] byteArray;
        RenderState pixelBuffer = this.buffer;
        TileGrid tileGrid = pixelBuffer.cache;

        // Cached restores read secondary at frameIndex; others read primary and move that entry to
        // secondary at quality, clearing primary, as storeTile does.
        if (useCached) {
            ActivityHost activityHost = tileGrid.tileMap;
            byteArray = ((byte[][][][]) ((TaggedDispatcher) activityHost.secondary).payload)[tileX][tileY][frameIndex];
        } else {
            ActivityHost activityHost = tileGrid.tileMap;
            byte[][][][] j = (byte[][][][]) ((TaggedDispatcher) activityHost.primary).payload;
            byteArray = j[tileX][tileY][frameIndex];
            ((byte[][][][]) ((TaggedDispatcher) activityHost.secondary).payload)[tileX][tileY][quality] = byteArray;
            ((byte[][][][]) ((TaggedDispatcher) activityHost.primary).payload)[tileX][tileY][frameIndex] = null;
        }

        int widthForTile = (tileX == pixelBuffer.cache.tilesAcross - 1)
                ? pixelBuffer.cache.remainderWidth
                : pixelBuffer.cache.tileWidth;

        int heightForTile = (tileY == pixelBuffer.cache.tilesDown - 1)
                ? pixelBuffer.cache.remainderHeight
                : pixelBuffer.cache.tileHeight;

        // Expected size is the tile's pixels at three bytes each: a 32x16 tile gives 1536 bytes.
        int i5 = widthForTile * heightForTile * 3;
        byte[] decodedRenderState = null;

        try {
            decodedRenderState = new byte[i5];
            java.util.zip.GZIPInputStream gzipInputStream = new java.util.zip.GZIPInputStream(
                    new ByteArrayInputStream(byteArray)
            );

            int totalRead = 0;
            // Reads loop until the buffer is full or the stream ends, since one read may return
            // fewer bytes.
            while (totalRead < i5) {
                int bytesRead = gzipInputStream.read(decodedRenderState, totalRead, i5 - totalRead);
                if (bytesRead == -1) {
                    break;
                }
                totalRead += bytesRead;
            }

            gzipInputStream.close();

            // A short stream is only logged; the unread tail stays zero and is still copied.
            if (totalRead != i5) {
                Logger2.error("store: GZIP didn't decompress to right size- got " + totalRead + " should be " + i5);
            }
        } catch (IOException e) {
            // On a read error the buffer becomes null and is passed on as such.
            Logger2.logException(e);
            decodedRenderState = null;
        }

        // The origin uses full tile sizes, so edge tiles start on the same grid step: tile 3 at
        // tileWidth 32 begins at x 96.
        int offsetX = tileX * pixelBuffer.cache.tileWidth;
        int offsetY = tileY * pixelBuffer.cache.tileHeight;

        RenderState pixelBuffer2 = jediScreen.renderState;

        // Written into the screen's render state, not this.buffer; nothing is drawn if the screen
        // has none.
        if (pixelBuffer2 != null) {
            pixelBuffer2.copyRegion(offsetX, offsetY, widthForTile, heightForTile, decodedRenderState);
        }
    }

}
