/*
 * Common view of a navigation destination: label, world, coordinates and an optional landmark id.
 */
package com.aldanex.navigation.target;

import java.util.OptionalLong;

public interface NavigationTarget {
    String displayName();

    String worldName();

    double x();

    double y();

    double z();

    OptionalLong landmarkId();
}
