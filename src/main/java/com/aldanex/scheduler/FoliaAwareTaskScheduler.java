/*
 * Runs plugin tasks on whichever server scheduler fits the running platform. The constructor
 * probes once, by reflection, for the Folia region scheduler API and caches the resolved methods.
 * When that lookup fails, both methods fall back to the standard Bukkit scheduler. Repeating tasks
 * go to Folia's global region scheduler and player tasks to the player's entity scheduler, and
 * callers see the same TaskScheduler and ScheduledTaskHandle contract on either path.
 */
package com.aldanex.scheduler;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class FoliaAwareTaskScheduler implements TaskScheduler {
    private final Plugin plugin;
    private final FoliaBindings foliaBindings;

    public FoliaAwareTaskScheduler(Plugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        // Probing here fixes the choice of scheduler for this instance's lifetime; a null result
        // selects the Bukkit path in both methods.
        this.foliaBindings = detectFoliaBindings();
    }

    @Override
    public ScheduledTaskHandle runRepeating(long initialDelayTicks, long periodTicks, Runnable task) {
        if (foliaBindings == null) {
            BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, initialDelayTicks, periodTicks);
            return bukkitTask::cancel;
        }

        try {
            Object globalRegionScheduler = ReflectiveAccess.invoke(
                    foliaBindings.serverGetGlobalRegionScheduler(),
                    Bukkit.getServer()
            );
            // Folia's runAtFixedRate takes a Consumer of the scheduled task, so the Runnable is
            // wrapped and that argument ignored; the returned task object is kept so it can be
            // cancelled.
            Object scheduledTask = ReflectiveAccess.invoke(
                    foliaBindings.globalSchedulerRunAtFixedRate(),
                    globalRegionScheduler,
                    plugin,
                    (Consumer<Object>) ignored -> task.run(),
                    initialDelayTicks,
                    periodTicks
            );
            // Cancelling also goes through reflection, so a failure there surfaces as
            // IllegalStateException from ReflectiveAccess.
            return () -> ReflectiveAccess.invoke(foliaBindings.scheduledTaskCancel(), scheduledTask);
        } catch (IllegalStateException exception) {
            throw new IllegalStateException("Unable to schedule global repeating task.", exception);
        }
    }

    @Override
    public void executePlayer(Player player, Runnable task) {
        // Without Folia the player argument is unused, and the task runs on the main thread on the
        // next tick.
        if (foliaBindings == null) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }

        try {
            Object scheduler = ReflectiveAccess.invoke(foliaBindings.playerGetScheduler(), player);
            // The empty Runnable is the retired callback that the entity scheduler calls if the
            // player is removed before the task runs, so nothing happens in that case.
            ReflectiveAccess.invoke(
                    foliaBindings.entitySchedulerRun(),
                    scheduler,
                    plugin,
                    (Consumer<Object>) ignored -> task.run(),
                    (Runnable) () -> {
                    }
            );
        } catch (IllegalStateException exception) {
            throw new IllegalStateException("Unable to schedule player task.", exception);
        }
    }

    // Returns null when the Folia scheduler API is not available.
    private FoliaBindings detectFoliaBindings() {
        try {
            Class<?> globalSchedulerType = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
            Class<?> entitySchedulerType = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            Class<?> scheduledTaskType = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");
            return new FoliaBindings(
                    ReflectiveAccess.publicMethod(Bukkit.getServer().getClass(), "getGlobalRegionScheduler"),
                    ReflectiveAccess.publicMethod(Player.class, "getScheduler"),
                    ReflectiveAccess.publicMethod(globalSchedulerType, "runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class),
                    ReflectiveAccess.publicMethod(entitySchedulerType, "run", Plugin.class, Consumer.class, Runnable.class),
                    ReflectiveAccess.publicMethod(scheduledTaskType, "cancel")
            );
        } catch (ClassNotFoundException | IllegalStateException exception) {
            return null;
        }
    }

    private record FoliaBindings(
            Method serverGetGlobalRegionScheduler,
            Method playerGetScheduler,
            Method globalSchedulerRunAtFixedRate,
            Method entitySchedulerRun,
            Method scheduledTaskCancel
    ) {
    }
}
