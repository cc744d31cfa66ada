/*
 * Reports whether bit 3 (mask 8) is set in the flags.
 */
package com.mivorio.dev518376.app501477;

public final class FlagUtils {
    public static boolean isFlagSet(int entryFlags) {
        return (entryFlags & 8) != 0;
    }
}
