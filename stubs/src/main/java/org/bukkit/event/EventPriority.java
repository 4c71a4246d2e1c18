// Stand-in for Paper's org.bukkit.event.EventPriority: handlers of a lower priority run first.
package org.bukkit.event;

/**
 * Bukkit also has LOW, HIGH, HIGHEST and MONITOR.
 */
public enum EventPriority {
    LOWEST,
    NORMAL
}
