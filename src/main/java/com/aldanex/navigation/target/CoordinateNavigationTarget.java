/*
 * Navigation target at fixed coordinates in a named world with a caller-chosen label; it has no
 * landmark, so landmarkId is always empty.
 */
package com.aldanex.navigation.target;

import java.util.Objects;
import java.util.OptionalLong;

public record CoordinateNavigationTarget(String worldName, double x, double y, double z, String displayName)
        implements NavigationTarget {

    public CoordinateNavigationTarget {
        worldName = Objects.requireNonNull(worldName, "worldName");
        displayName = Objects.requireNonNull(displayName, "displayName");
    }

    @Override
    public OptionalLong landmarkId() {
        return OptionalLong.empty();
    }
}
