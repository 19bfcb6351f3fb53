/*
 * Serializes a fill object (a fill point plus an optional image id) to and from a byte buffer,
 * following the header and marker layout handled by the base codec. The flags field links the two
 * directions: decode sets it when an id is found, encode sets it before sizing, and getSize reads
 * it to size the body. Encode therefore depends on setFlag running before getBufferSize and
 * getSize.
 */
package com.samsung.samm.lib.fill;

import android.graphics.PointF;
import android.util.Log;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectFilling;

public class FillObjectCodec extends BaseObjectCodec {

    // Bit 1: an image id follows the fill point
    private int flags = 0;

    public FillObjectCodec() {
        setCodec(null);
        this.type = 4;
    }

    @Override
    public void setFlag() {
        super.setFlag();
        this.flags |= 1;
    }

    @Override
    public int decode(byte[] dataInput, int startIndex) {
        int currentIndex = readMarker(dataInput, startIndex);
        // Any result other than the marker size is returned to the caller unchanged.
        if (currentIndex != getMarkerSize())
            return currentIndex;

        int[] size = new int[1];
        SObjectFilling objectFill = (SObjectFilling) this.object;
        currentIndex = ByteCoder.readInt(dataInput, startIndex + currentIndex, size);
        int bodyStartIndex = currentIndex;
        int endIndex = size[0];

        // A zero body length means there is nothing more to read, so only the bytes consumed so
        // far are returned. A negative length fails with -1.
        if (endIndex == 0) {
            return currentIndex - startIndex;
        } else if (endIndex < 0) {
            Log.e("SAMMLibraryCore", "SAMM Object Data is Invalid");
            return -1;
        }

        PointF fillPoint = new PointF();
        currentIndex = ByteCoder.readShort(dataInput, currentIndex, size);
        // The coordinates are stored as 16-bit values, so the short cast restores negative
        // positions.
        fillPoint.x = (short) size[0];
        currentIndex = ByteCoder.readShort(dataInput, currentIndex, size);
        fillPoint.y = (short) size[0];
        objectFill.setFillPoint(fillPoint);

        // The flag is cleared first so that it reflects only this object. The id is read only if
        // body bytes remain after the two shorts; with a length of 8, four bytes are left.
        this.flags = 0;
        if (currentIndex < endIndex + bodyStartIndex) {

            currentIndex = ByteCoder.readInt(dataInput, currentIndex, size);
            objectFill.putTempData("SAMM___LIBRARY___IMAGE___ID___KEY", size[0]);
            this.flags |= 1;

        }

        return currentIndex - startIndex;
    }

    public FillObjectCodec(BaseObjectCodec t, SObject sobject) {
        setCodec(t);
        this.type = 4;
        this.object = sobject;
    }

    @Override
    public byte[] encode(int deltaX, int deltaY) {
        setFlag();
        byte[] outData = new byte[getBufferSize()];
        int currentIndex = writeHeader(outData, 0, deltaX, deltaY);
        if (currentIndex != getMarkerSize())
            return null;
        SObjectFilling objectFill = (SObjectFilling) this.object;

        // The body length leaves out its own 4-byte field. With the flag set, getSize is 12, so 8
        // is written for the two shorts and the int id.
        currentIndex = ByteCoder.writeInt(outData, currentIndex, getSize() - 4);

        PointF fillPoint = objectFill.getFillPoint();
        if (fillPoint == null) {
            return null;
        }
        currentIndex = ByteCoder.writeShort(outData, currentIndex, (int) fillPoint.x + deltaX);
        currentIndex = ByteCoder.writeShort(outData, currentIndex, (int) fillPoint.y + deltaY);
        // If no id is stored under the key, -1 is written.
        ByteCoder.writeInt(outData, currentIndex, objectFill.getTempIntData("SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY", -1));

        return outData;
    }

    @Override
    public int getSize() {
        // The base of 8 is the 4-byte length plus two 2-byte coordinates.
        int counter = (this.flags & 1) != 0 ? 4 : 0;
        return counter + 8;
    }

}
