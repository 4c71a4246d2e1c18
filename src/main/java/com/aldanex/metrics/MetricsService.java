/*
 * Registers bStats metrics with five pie charts for the configured language, storage type and
 * three on/off settings, but only when metrics are enabled. When disabled, no Metrics object is
 * created and isActive reports false. Chart values are lambdas, so they are read whenever bStats
 * collects data rather than once at startup.
 */
package com.aldanex.metrics;

import com.aldanex.config.StorageConfig;
import com.aldanex.landmark.config.LandmarkFeatures;
import com.aldanex.lang.LocalizationSettings;
import com.aldanex.update.UpdateSettings;

import java.util.Objects;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.plugin.java.JavaPlugin;

public final class MetricsService {
    // bStats plugin id; set to the registered id
    private static final int BSTATS_PLUGIN_ID = 0;

    private final Metrics metrics;

    public MetricsService(
            JavaPlugin plugin,
            MetricsSettings metricsSettings,
            LocalizationSettings localizationSettings,
            StorageConfig storageConfig,
            UpdateSettings updateSettings,
            LandmarkFeatures landmarkFeatures
    ) {
        // plugin is checked even when metrics are off; metricsSettings must also be non-null
        // because it is read on every path.
        Objects.requireNonNull(plugin, "plugin");
        if (metricsSettings.enabled()) {
            this.metrics = new Metrics(plugin, BSTATS_PLUGIN_ID);
            metrics.addCustomChart(new SimplePie("language", localizationSettings::localeCode));
            metrics.addCustomChart(new SimplePie("storage_type", () -> storageConfig.type().name().toLowerCase()));
            // Boolean settings are reported as the strings "true" or "false".
            metrics.addCustomChart(new SimplePie("update_checker_enabled", () -> Boolean.toString(updateSettings.enabled())));
            metrics.addCustomChart(new SimplePie("sign_registration_enabled", () -> Boolean.toString(landmarkFeatures.signRegistrationEnabled())));
            metrics.addCustomChart(new SimplePie("private_landmarks_enabled", () -> Boolean.toString(landmarkFeatures.privateLandmarksEnabled())));
        } else {
            // null marks the disabled state that isActive checks.
            this.metrics = null;
        }
    }

    public boolean isActive() {
        return metrics != null;
    }
}
