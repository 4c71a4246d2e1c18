/*
 * Builds the navigation settings from the plugin configuration. Numbers are clamped to minimums,
 * and each toggle is read from its first key, falling back to a second key when the first is
 * absent.
 */
package com.aldanex.navigation.config;

import org.bukkit.configuration.file.FileConfiguration;

public record NavigationConfig(
        long updateIntervalTicks,
        double arrivalRadiusBlocks,
        boolean compassEnabled,
        boolean actionBarEnabled
) {
    public static NavigationConfig from(FileConfiguration configuration) {
        return new NavigationConfig(
                Math.max(5L, configuration.getLong("navigation.update-interval-ticks", 20L)),
                Math.max(1.0D, configuration.getDouble("navigation.arrival-radius", 6.0D)),
                booleanWithFallback(configuration, "navigation.compass-enabled", "navigation.enable-compass", true),
                booleanWithFallback(configuration, "navigation.action-bar-enabled", "navigation.enable-action-bar", true)
        );
    }

    private static boolean booleanWithFallback(
            FileConfiguration configuration,
            String modernPath,
            String legacyPath,
            boolean fallback
    ) {
        // isSet chooses the key, so an explicit false at the first path wins over any value at the
        // second path.
        if (configuration.isSet(modernPath)) {
            return configuration.getBoolean(modernPath, fallback);
        }
        return configuration.getBoolean(legacyPath, fallback);
    }
}
