/*
 * Drives navigation on a fixed repeating timer: start() schedules tick(), and each tick walks a
 * snapshot of active sessions. Sessions whose player is missing or offline are ended, and live
 * players are handed to the scheduler's player context for an update. close() cancels the timer
 * and clears the handle, so start() can schedule it again afterwards.
 */
package com.aldanex.navigation.service;

import com.aldanex.navigation.session.NavigationSession;
import com.aldanex.scheduler.ScheduledTaskHandle;
import com.aldanex.scheduler.TaskScheduler;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Runs the repeating navigation update loop through the task scheduler. */
public final class NavigationCoordinator implements AutoCloseable {

    private final NavigationService navigationService;
    private final TaskScheduler taskScheduler;
    private final long updateIntervalTicks;
    /**
     * Null while no loop is scheduled, which stops start() from scheduling twice.
     */
    private ScheduledTaskHandle taskHandle;

    public NavigationCoordinator(NavigationService navigationService, TaskScheduler taskScheduler, long updateIntervalTicks) {
        this.navigationService = Objects.requireNonNull(navigationService, "navigationService");
        this.taskScheduler = Objects.requireNonNull(taskScheduler, "taskScheduler");
        this.updateIntervalTicks = updateIntervalTicks;
    }

    public void start() {
        if (taskHandle != null) {
            return;
        }
        // The initial delay and the period are both the configured tick interval.
        taskHandle = taskScheduler.runRepeating(updateIntervalTicks, updateIntervalTicks, this::tick);
    }

    private void tick() {
        for (NavigationSession session : navigationService.getSessionManagerSnapshot()) {
            Player player = Bukkit.getPlayer(session.playerId());
            // Players that are gone or offline have their session stopped rather than updated.
            if (player == null || !player.isOnline()) {
                navigationService.stopNavigation(session.playerId());
                continue;
            }
            // Re-enter the owning thread before touching player state.
            taskScheduler.executePlayer(player, () -> navigationService.updateActiveNavigation(player));
        }
    }

    @Override
    public void close() {
        if (taskHandle != null) {
            taskHandle.cancel();
            taskHandle = null;
        }
    }
}
