/*
 * Holds a frame's pixel buffers, sizes, offsets and settings, and copies rectangular regions of
 * 3-byte pixels into pixels while holding a lock on that array.
 */
package com.quamevio.viewer;

import app.common.ActivityHost;
import render.DeviceUtils;

public final class RenderState {
   public CursorImage cursor;
   public final TileGrid cache;
   public final PackedState options;
   public DeviceUtils loader;
   public int sourceWidth;
   public int sourceHeight;
   public int originX;
   public int originY;
   public int offsetX;
   public int offsetY;
   public byte[] pixels;
   public byte[] alphaPixels;
   public int width;
   public int height;
   public int frameIndex = 0;
   public int frameCount = 0;
   public int quality = 75;
   public boolean enabled = true;

   public RenderState() {
      TileGrid grid = new TileGrid();
      grid.tileMap = new ActivityHost(17, false);
      grid.screenWidth = -1;
      grid.screenHeight = -1;
      grid.tileWidth = -1;
      grid.tileHeight = -1;
      this.cache = grid;
      PackedState packed = new PackedState();
      packed.level = 32;
      this.options = packed;
      this.loader = new PlainLayer();
   }

   /**
    * A null pixels buffer makes this a no-op. If this.pixels has changed once the lock is taken,
    * the buffer was replaced and the copy is dropped rather than written into the old array.
    * Source rows are packed at regionWidth*3 bytes, while target rows advance by the padded
    * stride.
    */
   public final void copyRegion(int left, int top, int regionWidth, int regionHeight, byte[] source) {
      byte[] target = this.pixels;
      if(target != null) {
         synchronized(target) {
            if(this.pixels != target) {
               return;
            }
            // 3 bytes per pixel, rows padded to a multiple of 4 bytes
            int stride = (this.width * 3 + 3) / 4 * 4;
            int rowBytes = regionWidth * 3;
            int targetOffset = left * 3 + top * stride;
            int sourceOffset = 0;

            for(int row = 0; row < regionHeight; ++row) {
               System.arraycopy(source, sourceOffset, target, targetOffset, rowBytes);
               sourceOffset += rowBytes;
               targetOffset += stride;
            }

         }
      }
   }
}
