/*
 * Resolves a navigation target, checks its world, registers a session keyed by the player's UUID,
 * and refreshes that session on each update. A target can be a landmark looked up by name,
 * explicit X/Z coordinates, or a death location. Each update checks the player's world, confirms
 * that a landmark target still exists, and measures the distance. It then either ends the route on
 * arrival or points the compass and sends the action bar. Starting a route runs one update right
 * away, so a player already inside the arrival radius gets the started message and then an
 * immediate arrival stop.
 */
package com.aldanex.navigation.service;

import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.name.LandmarkNameNormalizer;
import com.aldanex.lang.LocalizationService;
import com.aldanex.navigation.config.NavigationConfig;
import com.aldanex.navigation.format.DirectionFormatter;
import com.aldanex.navigation.format.DistanceFormatter;
import com.aldanex.navigation.model.NavigationStartResult;
import com.aldanex.navigation.model.NavigationStopReason;
import com.aldanex.navigation.session.NavigationSession;
import com.aldanex.navigation.session.NavigationSessionManager;
import com.aldanex.navigation.session.NavigationSessionSource;
import com.aldanex.navigation.target.CoordinateNavigationTarget;
import com.aldanex.navigation.target.LandmarkNavigationTarget;
import com.aldanex.navigation.target.NavigationTarget;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Coordinates landmark lookup, route state, and runtime navigation updates. */
public final class NavigationService {

    /**
     * Used only to confirm, on each update, that a landmark session's landmark still exists in
     * storage.
     */
    private final DatabaseLandmarkRepository repository;
    private final LandmarkLookupService lookupService;
    private final LandmarkNameNormalizer nameNormalizer;
    private final LocalizationService localizationService;
    private final NavigationSessionManager sessionManager;
    private final NavigationConfig navigationConfig;
    private final DirectionFormatter directionFormatter;
    private final DistanceFormatter distanceFormatter;
    private final ActionBarService actionBarService;
    /**
     * Only touched when a death route ends by arrival, which clears the stored death location.
     */
    private final DeathLocationService deathLocationService;

    public NavigationService(
            DatabaseLandmarkRepository repository,
            LandmarkLookupService lookupService,
            LandmarkNameNormalizer nameNormalizer,
            LocalizationService localizationService,
            NavigationSessionManager sessionManager,
            NavigationConfig navigationConfig,
            DirectionFormatter directionFormatter,
            DistanceFormatter distanceFormatter,
            ActionBarService actionBarService,
            DeathLocationService deathLocationService) {
        // Each dependency is checked here, so a missing one fails at construction with a
        // NullPointerException naming it.
        this.repository = Objects.requireNonNull(repository, "repository");
        this.lookupService = Objects.requireNonNull(lookupService, "lookupService");
        this.nameNormalizer = Objects.requireNonNull(nameNormalizer, "nameNormalizer");
        this.localizationService = Objects.requireNonNull(localizationService, "localizationService");
        this.sessionManager = Objects.requireNonNull(sessionManager, "sessionManager");
        this.navigationConfig = Objects.requireNonNull(navigationConfig, "navigationConfig");
        this.directionFormatter = Objects.requireNonNull(directionFormatter, "directionFormatter");
        this.distanceFormatter = Objects.requireNonNull(distanceFormatter, "distanceFormatter");
        this.actionBarService = Objects.requireNonNull(actionBarService, "actionBarService");
        this.deathLocationService = Objects.requireNonNull(deathLocationService, "deathLocationService");
    }

    /** Looks up a landmark by name and starts navigation if it resolves. */
    public NavigationStartResult startNavigation(Player player, String rawPointName) {
        // The lookup uses the normalized name, but the not-found message echoes the raw input so
        // the player sees what they typed.
        String normalizedName = nameNormalizer.normalizeForLookup(rawPointName);
        Optional<Landmark> landmarkOptional = lookupService.findNavigableLandmark(player.getUniqueId(), normalizedName);
        if (landmarkOptional.isEmpty()) {
            localizationService.send(player, "navigation.not-found", Map.of("name", rawPointName));
            return NavigationStartResult.NOT_FOUND;
        }
        return startNavigation(player, landmarkOptional.get());
    }

    /** Starts navigation for a resolved landmark. */
    public NavigationStartResult startNavigation(Player player, Landmark landmark) {
        // Landmark routes disable cross-world tracking, so a landmark in another world is rejected
        // instead of tracked.
        return startNavigation(player, new LandmarkNavigationTarget(landmark), "navigation.started", NavigationSessionSource.LANDMARK, false, false);
    }

    /** Starts a horizontal route to explicit X/Z coordinates in the player's current world. */
    public NavigationStartResult startNavigationToCoordinates(Player player, double targetX, double targetZ, String displayName) {
        // The target world is the player's current world, so the other-world check cannot fail
        // here. Y is fixed at 64 because GOTO sessions measure distance horizontally; Y only
        // affects the compass target.
        return startNavigationToCoordinates(player, player.getWorld().getName(), targetX, 64D, targetZ,
                displayName, "path-goto-started", NavigationSessionSource.GOTO, false, false);
    }

    /** Starts a horizontal death-location route that may continue across worlds. */
    public NavigationStartResult startNavigationToDeath(Player player, String worldName, double targetX, double targetY,
                                                        double targetZ, String displayName) {
        // Death routes both allow and announce cross-world tracking, so a player who respawned in
        // another world still gets a session.
        return startNavigationToCoordinates(player, worldName, targetX, targetY, targetZ, displayName,
                "path-death-started", NavigationSessionSource.DEATH, true, true);
    }

    private NavigationStartResult startNavigationToCoordinates(Player player, String worldName, double targetX, double targetY,
                                                               double targetZ, String displayName, String startedMessageKey,
                                                               NavigationSessionSource source,
                                                               boolean allowCrossWorldTracking, boolean notifyCrossWorldTracking) {
        NavigationTarget target = new CoordinateNavigationTarget(worldName, targetX, targetY, targetZ, displayName);
        return startNavigation(player, target, startedMessageKey, source, allowCrossWorldTracking, notifyCrossWorldTracking);
    }

    private NavigationStartResult startNavigation(Player player, NavigationTarget navigationTarget,
                                                  String startedMessageKey, NavigationSessionSource source,
                                                  boolean allowCrossWorldTracking, boolean notifyCrossWorldTracking) {
        // Rejects the target when tracking is off and the worlds differ; no session is created and
        // any existing session is not touched.
        if (!allowCrossWorldTracking && !player.getWorld().getName().equals(navigationTarget.worldName())) {
            localizationService.send(player, "navigation.target-other-world", Map.of(
                    "name", navigationTarget.displayName(),
                    "world", navigationTarget.worldName()
            ));
            return NavigationStartResult.TARGET_IN_ANOTHER_WORLD;
        }
        // With cross-world tracking on, the route still starts; the player is only told that the
        // target lies in another world.
        if (allowCrossWorldTracking && notifyCrossWorldTracking && !player.getWorld().getName().equals(navigationTarget.worldName())) {
            localizationService.send(player, "path-death-other-world", Map.of("world", navigationTarget.worldName()));
        }

        NavigationSession session = NavigationSession.from(player.getUniqueId(), navigationTarget, source, allowCrossWorldTracking);
        // The session must be registered before the update below, because that update reads it
        // back from the session manager.
        sessionManager.start(session);
        localizationService.send(player, startedMessageKey, Map.of("name", navigationTarget.displayName()));
        // Gives immediate compass and action-bar feedback. It may also end the route at once if
        // the player is already within the arrival radius.
        updateActiveNavigation(player);
        return NavigationStartResult.STARTED;
    }

    /** Stops navigation and optionally sends localized feedback. */
    public boolean stopNavigation(Player player, NavigationStopReason reason, boolean notifyPlayer) {
        // The removed session is returned so its source and name can drive the cleanup and the
        // message below; empty means nothing was active.
        Optional<NavigationSession> removedSessionOptional = sessionManager.stop(player.getUniqueId());
        if (removedSessionOptional.isEmpty()) {
            // Only a manual stop tells the player there was no route; automatic reasons stay
            // silent when nothing is active.
            if (notifyPlayer && reason == NavigationStopReason.MANUAL) {
                localizationService.send(player, "navigation.no-active");
            }
            return false;
        }

        clearCompass(player);
        // The death location is dropped only when a death route is completed by arrival, so
        // stopping it any other way keeps the location for a later restart.
        if (reason == NavigationStopReason.ARRIVED && removedSessionOptional.get().source() == NavigationSessionSource.DEATH) {
            deathLocationService.clear(player.getUniqueId());
        }
        // Reasons whose message key is null end the route without any message, even when
        // notification is requested.
        if (notifyPlayer && reason.messageKey() != null) {
            localizationService.send(player, reason.messageKey(), Map.of("name", removedSessionOptional.get().landmarkName()));
        }
        return true;
    }

    /** Stops navigation for offline players without sending messages. */
    public void stopNavigation(UUID playerId) {
        // Only the session is removed: no compass reset, no message, and any stored death location
        // is kept.
        sessionManager.stop(playerId);
    }

    public boolean hasActiveSession(UUID playerId) {
        return sessionManager.hasActiveSession(playerId);
    }

    public Optional<NavigationSession> getSession(UUID playerId) {
        return sessionManager.get(playerId);
    }

    /** Updates one active player session from current live world data. */
    public void updateActiveNavigation(Player player) {
        Optional<NavigationSession> sessionOptional = sessionManager.get(player.getUniqueId());
        if (sessionOptional.isEmpty()) {
            return;
        }

        NavigationSession session = sessionOptional.get();
        // A non-cross-world session whose player changed worlds is ended with a message instead of
        // pointing into the wrong world.
        if (!player.getWorld().getName().equals(session.targetWorldName()) && !session.allowCrossWorldTracking()) {
            stopNavigation(player, NavigationStopReason.TARGET_IN_ANOTHER_WORLD, true);
            return;
        }

        // A cross-world session waits silently while the worlds differ. The arrival check, compass
        // and action bar all resume once the player enters the target world.
        if (!player.getWorld().getName().equals(session.targetWorldName()) && session.allowCrossWorldTracking()) {
            return;
        }

        // Landmark sessions query the repository on every update, so a deleted landmark ends the
        // route at the next update.
        if (session.landmarkId().isPresent()) {
            Optional<Landmark> landmarkOptional = repository.findById(session.landmarkId().getAsLong());
            if (landmarkOptional.isEmpty()) {
                stopNavigation(player, NavigationStopReason.LANDMARK_REMOVED, true);
                return;
            }
        }

        Location playerLocation = player.getLocation();
        // Example: player at (0, 100, 0), target at (3, 64, 4). A GOTO or death route measures
        // sqrt(9 + 16) = 5 blocks. A landmark route also counts the height gap and measures sqrt(9
        // + 1296 + 16) ≈ 36.3 blocks.
        double distance = isHorizontalDistanceSession(session)
                ? horizontalDistance(playerLocation.getX(), playerLocation.getZ(), session.targetX(), session.targetZ())
                : playerLocation.distance(new Location(player.getWorld(), session.targetX(), session.targetY(), session.targetZ()));
        // The radius is inclusive: a distance exactly equal to it counts as arrival.
        if (distance <= navigationConfig.arrivalRadiusBlocks()) {
            stopNavigation(player, NavigationStopReason.ARRIVED, true);
            return;
        }

        // The compass target is set to the session's stored X, Y and Z in the player's current
        // world, which matches the target world at this point.
        if (navigationConfig.compassEnabled()) {
            player.setCompassTarget(new Location(player.getWorld(), session.targetX(), session.targetY(), session.targetZ()));
        }

        if (navigationConfig.actionBarEnabled()) {
            // The deltas run from the player toward the target; together with the yaw they choose
            // the arrow relative to where the player is facing.
            double deltaX = session.targetX() - playerLocation.getX();
            double deltaZ = session.targetZ() - playerLocation.getZ();
            String arrow = directionFormatter.formatArrow(playerLocation.getYaw(), deltaX, deltaZ);
            Component actionBarText = localizationService.component(player, "navigation.action-bar", Map.of(
                    "arrow", arrow,
                    "name", session.landmarkName(),
                    "distance", distanceFormatter.formatBlocks(distance)
            ), false);
            // Sent on every update, so the shown distance and arrow follow the player's movement.
            actionBarService.send(player, actionBarText);
        }
    }

    /** Clears all active sessions. */
    public void clearAllSessions() {
        // Removes all sessions in the manager at once, with no compass reset or messages for the
        // affected players.
        sessionManager.clear();
    }

    public List<NavigationSession> getSessionManagerSnapshot() {
        // Returns a copy, so changes to it do not affect the manager's live sessions.
        return List.copyOf(sessionManager.activeSessions());
    }

    /**
     * GOTO and death routes measure distance on the X/Z plane only. All other sources, such as
     * landmarks, use full 3D distance.
     */
    private boolean isHorizontalDistanceSession(NavigationSession session) {
        return session.source() == NavigationSessionSource.GOTO || session.source() == NavigationSessionSource.DEATH;
    }

    /**
     * Plain Euclidean distance on X and Z; for example (10, 10) to (13, 14) gives sqrt(9 + 16) =
     * 5.
     */
    private double horizontalDistance(double x, double z, double targetX, double targetZ) {
        double deltaX = x - targetX;
        double deltaZ = z - targetZ;
        return Math.sqrt((deltaX * deltaX) + (deltaZ * deltaZ));
    }

    /**
     * Resets the compass to the world spawn when a route ends; skipped when the player has no
     * world.
     */
    private void clearCompass(Player player) {
        World world = player.getWorld();
        if (world != null) {
            player.setCompassTarget(world.getSpawnLocation());
        }
    }
}
