package com.samsung.spen.canvas;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.samm.common.SObject;
import com.samsung.samm.lib.EventHandler;
import com.samsung.spen.core.event.CanvasEventListener;
import com.samsung.spensdk.applistener.FileProcessListener;

import java.util.LinkedList;

/**
 * The base canvas interface.<br>
 * This interface itself has canvas functions.
 */
public interface ObjectCanvas extends ObjectOperations, BitmapProvider {
    /**
     * Insert a bitmap at specified coordinate (e.g. upperleft(0,0) of canvas).
     * 
     * @param bmp Bitmap to be inserted
     * @param xPadding Starting x coordinate to insert bitmap on canvas
     * @param yPadding Starting y coordinate to insert bitmap on canvas
     * @return True if success.
     */
    boolean insertBitmapAt(Bitmap bmp, int xPadding, int yPadding);

    /**
     * Load objects into the canvas.
     * 
     * @param objList Objects to be loaded
     */
    void loadObjects(Context context, boolean bLocalPath, LinkedList<SObject> objList);

    /**
     * Set event handler.
     * 
     * @param handler
     */
    void setHandler(EventHandler handler);

    /**
     * Set listener that handles canvas events.
     * 
     * @param listener
     */
    void setListener(CanvasEventListener listener);

    /**
     * Set listener that notifies the state of file handling operations (e.g. loading/saving)
     * 
     * @param listener
     */
    void setFileProcessListener(FileProcessListener listener);

    /**
     * Export the canvas to a file.
     * 
     * @param strFilePath Exported file path
     * @param strThumbnailPath Export thumbnail file path
     * @param imgFormat Image format to which content would be exported
     * @param bExportBackground True if background will be exported
     */
    void exportToFile(String strFilePath, String strThumbnailPath, int imgFormat, boolean bExportBackground);

    /**
     * Change the object selection status of the specified objects.
     * 
     * @param bSelect whether to process object selection or selection release
     * @param objList objects to change selection status
     */
    void selectObjects(boolean bSelect, LinkedList<SObject> objList);

    /**
     * Get object at specified location
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return Object that intersects the coordinate
     */
    SObject getObjectAt(int x, int y);

    /**
     * Check if a point is contained in canvas
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return True if (x, y) is contained in canvas
     */
    boolean containsPoint(int x, int y);

    /**
     * Set background bitmap.
     * 
     * @param bg Bitmap to be used as background image.
     * @param bStretch True if the background image is stretched
     */
    boolean setBackgroundBitmap(Bitmap bg, boolean bStretch);

    /**
     * Load canvas content from byte array.
     * 
     * @param byteArray byte array
     */
    boolean loadFromBytes(byte[] byteArray);

    /**
     * Get bitmap of canvas
     * 
     * @return Bitmap of canvas
     */
    Bitmap getCanvasBitmap();

    /**
     * Get rendered bitmap of canvas
     * 
     * @return Rendered bitmap
     */
    Bitmap getRenderedBitmap(boolean preview);

    /**
     * Merge two bitmaps.
     */
    Bitmap mergeBitmaps(Bitmap backBmp, Bitmap frontBmp, Bitmap mergedBmp);

    /**
     * Set whether the canvas content can be edited.
     */
    void setEditable(boolean bEditable);

    /**
     * Insert bitmap on canvas.
     * 
     * @param bmp Bitmap to be inserted
     * @return True if bitmap was inserted successfully.
     */
    boolean insertBitmap(Bitmap bmp);

    /**
     * Remove bitmap if the bitmap exists on canvas
     * 
     * @param bmp Bitmap to be removed
     * @return True if bitmap was successfully removed.
     */
    boolean removeBitmap(Bitmap bmp);

    /**
     * Add {@link SObject} to canvas
     * 
     * @param object Object to be added
     * @param selected Boolean to set selection add {@link SObject} selection
     * @return True if object was added.
     */
    boolean addObject(SObject object, boolean selected);

    /**
     * Check if a given {@link SObject} was added to canvas
     * 
     * @param object Object to check
     * @return True if object exists on canvas
     */
    boolean containsObject(SObject object);

    /**
     * Remove {@link SObject} on canvas
     * 
     * @param object Object to be removed
     * @return True if object was removed.
     */
    boolean removeObject(SObject object);

    /**
     * Check if a given bitmap is equal
     * 
     * @param bmp Bitmap source
     * @return True if bitmaps are equal
     */
    boolean isBitmapEqual(Bitmap bmp);

    /**
     * Get content of canvas in a byte array format
     * 
     * @return content of canvas
     */
    byte[] toByteArray();
}
