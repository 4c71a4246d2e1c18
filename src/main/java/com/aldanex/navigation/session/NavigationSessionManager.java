/*
 * Keeps at most one active navigation session per player in a concurrent map keyed by player id.
 * Starting a session replaces any earlier one for that player, and stop removes and returns it.
 */
package com.aldanex.navigation.session;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NavigationSessionManager {
    private final Map<UUID, NavigationSession> sessions = new ConcurrentHashMap<>();

    public void start(NavigationSession session) {
        sessions.put(session.playerId(), session);
    }

    public Optional<NavigationSession> get(UUID playerId) {
        return Optional.ofNullable(sessions.get(playerId));
    }

    public Optional<NavigationSession> stop(UUID playerId) {
        return Optional.ofNullable(sessions.remove(playerId));
    }

    public boolean hasActiveSession(UUID playerId) {
        return sessions.containsKey(playerId);
    }

    /**
     * Returns the map's live values view, not a copy, so it reflects starts and stops made while
     * it is iterated.
     */
    public Collection<NavigationSession> activeSessions() {
        return sessions.values();
    }

    public void clear() {
        sessions.clear();
    }
}
