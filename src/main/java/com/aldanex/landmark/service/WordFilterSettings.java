/*
 * Holds word-filter settings read from a YAML file, and normalizes each word list into a trimmed,
 * lower-cased, unmodifiable set whenever an instance is built.
 */
package com.aldanex.landmark.service;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;

public record WordFilterSettings(
        boolean enabled,
        Set<String> exactWords,
        Set<String> containsWords,
        Set<String> reservedNames,
        boolean stripSymbolsForComparison
) {
    /**
     * Every instance passes through here, including those from from and disabled, so the stored
     * sets are always normalized; for example, "Admin " and "admin" collapse to the single entry
     * "admin".
     */
    public WordFilterSettings {
        exactWords = sanitize(exactWords);
        containsWords = sanitize(containsWords);
        reservedNames = sanitize(reservedNames);
    }

    /**
     * Missing keys fall back to defaults: absent lists become empty sets, enabled defaults to true
     * and symbol stripping to false.
     */
    public static WordFilterSettings from(File file) {
        final YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        return new WordFilterSettings(
                configuration.getBoolean("enabled", true),
                Set.copyOf(configuration.getStringList("exact")),
                Set.copyOf(configuration.getStringList("contains")),
                Set.copyOf(configuration.getStringList("reserved")),
                configuration.getBoolean("normalization.strip-symbols-for-comparison", false)
        );
    }

    /**
     * Returns settings with filtering and symbol stripping off and all three word sets empty.
     */
    public static WordFilterSettings disabled() {
        return new WordFilterSettings(false, Set.of(), Set.of(), Set.of(), false);
    }

    /**
     * Blank entries are dropped after trimming, and Locale.ROOT keeps lower-casing independent of
     * the default locale.
     */
    private static Set<String> sanitize(Set<String> values) {
        return values.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> value.toLowerCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
    }
}
