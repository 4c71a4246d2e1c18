/*
 * Navigation target that passes its name, world and coordinates through from a wrapped landmark,
 * reading them from the landmark on every call instead of copying them.
 */
package com.aldanex.navigation.target;

import com.aldanex.landmark.model.Landmark;

import java.util.Objects;
import java.util.OptionalLong;

public record LandmarkNavigationTarget(Landmark landmark) implements NavigationTarget {

    public LandmarkNavigationTarget {
        Objects.requireNonNull(landmark, "landmark");
    }

    @Override
    public String displayName() {
        return landmark.originalName();
    }

    @Override
    public String worldName() {
        return landmark.worldName();
    }

    @Override
    public double x() {
        return landmark.x();
    }

    @Override
    public double y() {
        return landmark.y();
    }

    @Override
    public double z() {
        return landmark.z();
    }

    /**
     * Unlike the coordinate target, this reports a present id, taken from the landmark's
     * requireId.
     */
    @Override
    public OptionalLong landmarkId() {
        return OptionalLong.of(landmark.requireId());
    }
}
