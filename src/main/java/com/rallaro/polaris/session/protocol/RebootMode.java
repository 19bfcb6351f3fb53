/*
 * Lists three reboot modes and exposes them as a Kotlin EnumEntries list, built once from
 * values().
 */
package com.rallaro.polaris.session.protocol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RebootMode {
    Normal,
    Forced,
    SafeMode;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
