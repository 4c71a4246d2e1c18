/*
 * Checks how the settings records read config.yml: a value comes from its modern path under
 * landmarks, navigation or general, falls back to an older landmark section or top-level key only
 * when the modern one is absent, and ends at a built-in default. Each test writes YAML text to a
 * temporary config.yml and loads it with Bukkit's YamlConfiguration.
 */
package com.aldanex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldanex.data.database.DatabaseType;
import com.aldanex.landmark.config.LandmarkFeatures;
import com.aldanex.landmark.model.LandmarkVisibility;
import com.aldanex.landmark.service.LandmarkRules;
import com.aldanex.lang.LocalizationSettings;
import com.aldanex.navigation.config.NavigationConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The modern and legacy paths the settings records read, and their fallbacks. */
class ConfigurationPathsTest {

    @TempDir
    Path folder;

    private FileConfiguration yaml(String text) throws IOException {
        Path file = Files.writeString(folder.resolve("config.yml"), text);
        return YamlConfiguration.loadConfiguration(file.toFile());
    }

    @Test
    void landmarkRulesPreferModernPathsAndFallBackToLegacyOnes() throws IOException {
        // Both sections are present: modern keys win (min-length 4 over 2, page size 5 over 7),
        // while max-words, which exists only in the legacy section, is still read as 3.
        LandmarkRules modern = LandmarkRules.from(yaml("""
                landmarks: {naming: {min-length: 4, allowed-characters: '[a-z'}, creation: {command-default-visibility: public},
                  listing: {page-size: 5}, signs: {header: ['[Spot]', '[Other]']}}
                landmark: {name: {min-length: 2, max-words: 3}, list-page-size: 7, sign: {header: '[Old]'}}
                """));
        assertEquals(4, modern.minLength());
        assertEquals(3, modern.maxWords());
        assertEquals(5, modern.listPageSize());
        assertEquals(LandmarkVisibility.PUBLIC, modern.commandDefaultVisibility());
        // The unbalanced pattern '[a-z' does not replace the allowed-characters regex; this
        // default pattern stays.
        assertEquals("^[a-zA-Z0-9 _\\-']+$", modern.allowedCharactersRegex());
        // A header list yields its first entry.
        assertEquals("[Spot]", modern.signHeader());

        LandmarkRules legacy = LandmarkRules.from(yaml("""
                landmark: {defaults: {sign-visibility: private}, sign: {header: '[Old]'}}
                """));
        assertEquals(LandmarkVisibility.PRIVATE, legacy.signDefaultVisibility());
        assertEquals("[Old]", legacy.signHeader());
        // With no page size in either section, the default of 10 applies.
        assertEquals(10, legacy.listPageSize());
    }

    @Test
    void featuresAndNavigationReadLegacyPathsOnlyWhenModernOnesAreAbsent() throws IOException {
        FileConfiguration both = yaml("""
                landmarks: {creation: {private-landmarks-enabled: false}}
                landmark: {features: {sign-registration-enabled: false}}
                navigation: {update-interval-ticks: 1, arrival-radius: 0.2, compass-enabled: true, enable-compass: false,
                  enable-action-bar: false}
                """);
        // With a modern creation section present, the legacy sign-registration switch is ignored
        // and only private landmarks are turned off; with the legacy key alone, sign registration
        // is turned off.
        assertEquals(new LandmarkFeatures(true, false), LandmarkFeatures.from(both));
        // An interval of 1 tick and a radius of 0.2 come back as 5 and 1.0; compass-enabled true
        // wins over the legacy enable-compass false, and the legacy enable-action-bar false is
        // still read.
        assertEquals(new NavigationConfig(5, 1.0, true, false), NavigationConfig.from(both));
        assertEquals(new LandmarkFeatures(false, true), LandmarkFeatures.from(yaml("""
                landmark: {features: {sign-registration-enabled: false}}
                """)));
    }

    @Test
    void localeFallsBackThroughOlderKeysToEnglish() throws IOException {
        // ' UK ' is trimmed, compared without case and mapped to ua.
        assertEquals("ua", LocalizationSettings.from(yaml("general: {locale: ' UK '}")).localeCode());
        // An empty general.locale falls through to the top-level locale key, and then to lang.
        assertEquals("ru", LocalizationSettings.from(yaml("general: {locale: ''}\nlocale: ru")).localeCode());
        assertEquals("ua", LocalizationSettings.from(yaml("lang: ua")).localeCode());
        // An unsupported locale ends at en.
        assertEquals("en", LocalizationSettings.from(yaml("general: {locale: de}")).localeCode());
    }

    @Test
    void anUnknownStorageTypeIsSqlite() throws IOException {
        // An unknown type gives SQLite, and ' MySQL ' is matched after trimming and without case.
        assertEquals(DatabaseType.SQLITE, StorageConfig.from(yaml("storage: {type: postgres}")).type());
        assertEquals(DatabaseType.MYSQL, StorageConfig.from(yaml("storage: {type: ' MySQL '}")).type());
    }
}
