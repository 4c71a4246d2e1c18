/*
 * Immutable record of one player's navigation goal. It holds the target's world, coordinates and
 * label as copied at creation, the optional landmark id, what started the session, and whether
 * tracking may continue across worlds.
 */
package com.aldanex.navigation.session;

import com.aldanex.navigation.target.NavigationTarget;

import java.util.Objects;
import java.util.OptionalLong;
import java.util.UUID;

public record NavigationSession(
        UUID playerId,
        OptionalLong landmarkId,
        String landmarkName,
        String targetWorldName,
        double targetX,
        double targetY,
        double targetZ,
        NavigationSessionSource source,
        boolean allowCrossWorldTracking
) {
    /**
     * Rejects null reference components. The coordinates are primitives and need no check, and an
     * absent landmark must be passed as an empty OptionalLong, not null.
     */
    public NavigationSession {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(landmarkId, "landmarkId");
        Objects.requireNonNull(landmarkName, "landmarkName");
        Objects.requireNonNull(targetWorldName, "targetWorldName");
        Objects.requireNonNull(source, "source");
    }

    /**
     * Reads each target accessor once and stores the values, so the session keeps the coordinates
     * as they were at this call.
     */
    public static NavigationSession from(
            UUID playerId,
            NavigationTarget target,
            NavigationSessionSource source,
            boolean allowCrossWorldTracking
    ) {
        return new NavigationSession(
                playerId,
                target.landmarkId(),
                target.displayName(),
                target.worldName(),
                target.x(),
                target.y(),
                target.z(),
                source,
                allowCrossWorldTracking
        );
    }
}
