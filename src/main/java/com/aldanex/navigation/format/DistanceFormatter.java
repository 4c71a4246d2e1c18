package com.aldanex.navigation.format;

/** Formats navigation distance for action-bar output. */
public final class DistanceFormatter {

    /** Formats a block distance without decimal places. */
    public String formatBlocks(double distanceBlocks) {
        return Long.toString(Math.round(distanceBlocks));
    }
}
