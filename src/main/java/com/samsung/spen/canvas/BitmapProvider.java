package com.samsung.spen.canvas;

import android.graphics.Bitmap;

/**
 * Interfaces related to bitmap processing
 */
public interface BitmapProvider {
    /**
     * Get page's bitmap according to given parameters.
     * 
     * @param bSmall True if small bitmap is required.
     * @param pageNo Page number(index) to get bitmap.
     * @return Page's bitmap.
     */
    Bitmap getPageBitmap(boolean bSmall, int pageNo);

}
