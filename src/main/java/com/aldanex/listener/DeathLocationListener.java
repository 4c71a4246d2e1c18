/*
 * Records where each player died by passing the dying player's UUID and current location to the
 * death location service whenever a death event fires.
 */
package com.aldanex.listener;

import com.aldanex.navigation.service.DeathLocationService;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public final class DeathLocationListener implements Listener {
    private final DeathLocationService deathLocationService;

    public DeathLocationListener(DeathLocationService deathLocationService) {
        this.deathLocationService = Objects.requireNonNull(deathLocationService, "deathLocationService");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The location is read inside the death event, before a respawn can move the player.
        deathLocationService.recordDeath(event.getPlayer().getUniqueId(), event.getPlayer().getLocation());
    }
}
