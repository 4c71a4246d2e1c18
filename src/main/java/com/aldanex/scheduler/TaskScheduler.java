/*
 * Scheduling abstraction for repeating global tasks and one-off tasks tied to a player.
 */
package com.aldanex.scheduler;

import org.bukkit.entity.Player;

public interface TaskScheduler {
    ScheduledTaskHandle runRepeating(long initialDelayTicks, long periodTicks, Runnable task);

    void executePlayer(Player player, Runnable task);
}
