package com.rallaro.polaris.session.protocol;

import a9.EnumUtils;

import ie.EnumEntries;

public enum RebootMode {
    Normal,
    Forced,
    SafeMode;

    /**
     * Built once from values(), so entries follow declaration order. Reordering the constants
     * changes their ordinals.
     */
    private static final EnumEntries $ENTRIES = EnumUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
