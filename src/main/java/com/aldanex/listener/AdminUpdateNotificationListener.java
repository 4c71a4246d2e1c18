/*
 * Sends joining players who hold the admin update permission a localized notice when an update is
 * available, at most once per twelve hours per player. It reads the update service's cached
 * result, so a join never starts a check itself. Each player's last notice time is kept in an
 * in-memory map keyed by UUID, which starts empty whenever the listener is constructed.
 */
package com.aldanex.listener;

import com.aldanex.lang.LocalizationService;
import com.aldanex.update.UpdateCheckResult;
import com.aldanex.update.UpdateService;
import com.aldanex.update.UpdateStatus;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class AdminUpdateNotificationListener implements Listener {
    /**
     * Compared against whole elapsed hours, because Duration.toHours truncates.
     */
    private static final long NOTIFICATION_COOLDOWN_HOURS = 12L;

    private final boolean notificationsEnabled;
    private final UpdateService updateService;
    private final LocalizationService localizationService;
    /**
     * Last notice instant per player UUID, written only when a notice is actually sent.
     */
    private final ConcurrentMap<UUID, Instant> lastNotificationByPlayer;

    public AdminUpdateNotificationListener(
            boolean notificationsEnabled,
            UpdateService updateService,
            LocalizationService localizationService
    ) {
        this.notificationsEnabled = notificationsEnabled;
        this.updateService = Objects.requireNonNull(updateService, "updateService");
        this.localizationService = Objects.requireNonNull(localizationService, "localizationService");
        this.lastNotificationByPlayer = new ConcurrentHashMap<>();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!notificationsEnabled) {
            return;
        }

        if (!event.getPlayer().hasPermission("aldanex.admin.update")) {
            return;
        }

        UpdateCheckResult result = updateService.getCachedResult();
        if (result.status() != UpdateStatus.UPDATE_AVAILABLE || result.latestVersion().isEmpty()) {
            return;
        }

        Instant now = Instant.now();
        Instant lastNotified = lastNotificationByPlayer.get(event.getPlayer().getUniqueId());
        // Example: last notice at 08:00 and a join at 19:59 gives 11 hours, so it is skipped,
        // while a join at 20:00 gives 12 and notifies. A player with no entry always passes.
        if (lastNotified != null && Duration.between(lastNotified, now).toHours() < NOTIFICATION_COOLDOWN_HOURS) {
            return;
        }

        // The instant is stored before sending, so the cooldown starts even if sending fails.
        lastNotificationByPlayer.put(event.getPlayer().getUniqueId(), now);
        // A missing release URL is replaced by the player's localized no-link text, and a missing
        // latest version by "?".
        localizationService.send(
                event.getPlayer(),
                "update.notification.available",
                Map.of(
                        "current", result.currentVersion(),
                        "latest", result.latestVersion().orElse("?"),
                        "url", result.releaseUrl().orElse(localizationService.get(event.getPlayer(), "update.no-link"))
                )
        );
    }
}
