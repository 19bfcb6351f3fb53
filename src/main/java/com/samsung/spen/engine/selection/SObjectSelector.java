/*
 * Extends the object-collection contract with selection counting and lookup, listener
 * registration, reordering, removal and list access for canvas objects, as method signatures only.
 * It redeclares clearSelection and indexOfLast from SObjectCollection with @Override, which leaves
 * their signatures unchanged. Several methods take a boolean flag whose effect depends on the
 * implementing class.
 */
package com.samsung.spen.engine.selection;

import com.samsung.samm.common.SObject;
import com.samsung.spen.engine.listener.CanvasEventListener;

import java.util.LinkedList;

public interface SObjectSelector extends SObjectCollection {
    int countSelected(boolean z);

    SObject getSelectedObject(int i, boolean z);

    SObject getSelectedObjectAt(int i, boolean z, boolean z2);

    @Override
    void clearSelection();

    void addListener(com.samsung.samm.lib.ObjectEventListener listener);

    void setEventListener(CanvasEventListener canvasEventListener);

    /**
     * Reports success as a boolean, as removeObjects does for a whole list.
     */
    boolean swapObjects(SObject sObject, SObject sObject2);

    boolean removeObjects(LinkedList<SObject> linkedList);

    @Override
    int indexOfLast(SObject sObject);

    int countObjects(LinkedList<SObject> linkedList);

    LinkedList<SObject> getSelectedList(boolean z);

    SObject getLastSelected(boolean z);

    void deselectAll();

    void selectObjects(LinkedList<SObject> linkedList);

    LinkedList<SObject> getObjectList(boolean z);

    void removeObject(SObject sObject);

    boolean hasSelection();

    int getSize();

    boolean isEditable(boolean z);

    boolean isEmpty();

    boolean isLocked(boolean z);

    LinkedList<SObject> getAllObjects();

    int getCount();

    void refresh();
}
