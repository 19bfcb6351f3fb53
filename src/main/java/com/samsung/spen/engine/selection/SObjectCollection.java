/*
 * Declares the basic contract for a collection of SObject items: lookup by index or object,
 * removal, and per-object selection state.
 */
package com.samsung.spen.engine.selection;

import com.samsung.samm.common.SObject;

public interface SObjectCollection {
    int indexOf(SObject sObject);

    SObject getObject(int i);

    SObject findObject(SObject sObject, boolean z);

    void clearSelection();

    int indexOfLast(SObject sObject);

    void removeAll();

    void setObjectSelected(SObject sObject, boolean z);

    boolean isSelected(SObject sObject);
}
