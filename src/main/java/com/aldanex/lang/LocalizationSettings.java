/*
 * Holds the chosen message locale and whether chat messages get a prefix, reads both from the
 * plugin configuration, and reduces the locale to en, ru or ua.
 */
package com.aldanex.lang;

import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public record LocalizationSettings(
        String localeCode,
        boolean chatPrefixEnabled
) {
    private static final Set<String> SUPPORTED_LOCALES = Set.of("en", "ru", "ua");

    public LocalizationSettings {
        localeCode = normalize(localeCode);
    }

    /**
     * Tries general.locale, then locale, then lang, moving on when a key is missing or blank; the
     * last one defaults to en. The prefix flag defaults to true.
     */
    public static LocalizationSettings from(FileConfiguration configuration) {
        String locale = configuration.getString("general.locale");
        if (locale == null || locale.isBlank()) {
            locale = configuration.getString("locale");
        }
        if (locale == null || locale.isBlank()) {
            locale = configuration.getString("lang", "en");
        }

        return new LocalizationSettings(
                locale,
                configuration.getBoolean("general.chat-prefix-enabled", true)
        );
    }

    /**
     * Trims and lowercases the code, maps uk to ua, and sends anything unsupported to en, so " UK
     * " becomes ua and "de" becomes en.
     */
    private static String normalize(String localeCode) {
        if (localeCode == null || localeCode.isBlank()) {
            return "en";
        }

        final String normalized = localeCode.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("uk")) {
            return "ua";
        }
        return SUPPORTED_LOCALES.contains(normalized) ? normalized : "en";
    }
}
