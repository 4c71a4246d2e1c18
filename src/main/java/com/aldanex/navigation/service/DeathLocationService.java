package com.aldanex.navigation.service;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/** Stores one current death location per player, including cross-world deaths. */
public final class DeathLocationService {

    private final Map<UUID, Location> deathLocations = new ConcurrentHashMap<>();

    /** Records the exact death location, replacing any older death location for the player. */
    public void recordDeath(UUID playerId, Location location) {
        deathLocations.put(playerId, location.clone());
    }

    /** Returns a cloned death location when it exists. */
    public Optional<Location> get(UUID playerId) {
        Location location = deathLocations.get(playerId);
        if (location == null) {
            return Optional.empty();
        }
        return Optional.of(location.clone());
    }

    /** Clears a single death location. */
    public void clear(UUID playerId) {
        deathLocations.remove(playerId);
    }

    /** Clears all stored death locations. */
    public void clearAll() {
        deathLocations.clear();
    }
}
