/*
 * Holds whether metrics are enabled; defaults() turns them on.
 */
package com.aldanex.metrics;

public record MetricsSettings(boolean enabled) {
    public static MetricsSettings defaults() {
        return new MetricsSettings(true);
    }
}
