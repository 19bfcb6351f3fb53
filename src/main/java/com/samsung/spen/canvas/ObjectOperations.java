package com.samsung.spen.canvas;

import com.samsung.samm.common.SObject;

/**
 * Interfaces related to {@link SObject} handling
 */
public interface ObjectOperations {
    /**
     * Check if canvas has modification(s)
     * 
     * @return True if canvas has modification(s)
     */
    boolean isModified();

    /**
     * Add a stroke point at (x, y) with the given pressure. isActionUp is passed as an int, not a
     * boolean.
     */
    boolean addStrokePoint(int inputType, float x, float y, float pressure, int isActionUp, long strokePenSize, long toolType);

    /**
     * Set dirty flag
     * 
     * @param b boolean to set dirty flag
     * @return True if success.
     */
    boolean setDirty(boolean b);

    /**
     * Select a given {@link SObject}
     * 
     * @param object Object to be selected
     * @return True if object was selected.
     */
    boolean selectObject(SObject object);

    /**
     * Release selection of a given {@link SObject}
     * 
     * @param object Object selection to be released
     * @return True if object was selected and release its selection successfully.
     */
    boolean deselectObject(SObject object);
}
