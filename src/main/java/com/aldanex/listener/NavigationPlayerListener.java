/*
 * Ends navigation for players who quit, and for players who change world while their active
 * session forbids cross-world tracking and targets a different world. A quit stops by UUID alone,
 * and a world change stops with the TARGET_IN_ANOTHER_WORLD reason and a true flag.
 */
package com.aldanex.listener;

import com.aldanex.navigation.model.NavigationStopReason;
import com.aldanex.navigation.service.NavigationService;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class NavigationPlayerListener implements Listener {
    private final NavigationService navigationService;

    public NavigationPlayerListener(NavigationService navigationService) {
        this.navigationService = Objects.requireNonNull(navigationService, "navigationService");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        navigationService.stopNavigation(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Players without a session leave here before any session lookup.
        if (!navigationService.hasActiveSession(event.getPlayer().getUniqueId())) {
            return;
        }
        navigationService.getSession(event.getPlayer().getUniqueId()).ifPresent(session -> {
            // Sessions that allow cross-world tracking continue in any world, and arriving in the
            // target's own world never stops a session.
            if (!session.allowCrossWorldTracking()
                    && !event.getPlayer().getWorld().getName().equals(session.targetWorldName())) {
                navigationService.stopNavigation(
                        event.getPlayer(),
                        NavigationStopReason.TARGET_IN_ANOTHER_WORLD,
                        true
                );
            }
        });
    }
}
