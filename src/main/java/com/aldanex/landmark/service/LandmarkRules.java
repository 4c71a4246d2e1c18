/*
 * Naming, default-visibility, paging and sign-header rules for landmarks, built from configuration
 * by from. Each setting is read from a modern landmarks.* path first, from an older landmark.*
 * path when the modern one is unset, and otherwise from a hard default. The compact constructor
 * enforces the numeric bounds and repairs the regex and header, so every instance carries a
 * compilable pattern and a non-null header.
 */
package com.aldanex.landmark.service;

import com.aldanex.landmark.model.LandmarkVisibility;

import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.configuration.file.FileConfiguration;

public record LandmarkRules(
    int minLength,
    int maxLength,
    int maxWords,
    int maxWordLength,
    String allowedCharactersRegex,
    LandmarkVisibility commandDefaultVisibility,
    LandmarkVisibility signDefaultVisibility,
    int listPageSize,
    String signHeader
) {
  private static final Logger LOGGER = Logger.getLogger(LandmarkRules.class.getName());
  private static final String DEFAULT_ALLOWED_CHARACTERS_REGEX = "^[a-zA-Z0-9 _\\-']+$";

  public LandmarkRules {
    // Rejects minLength 0, and also maxLength 2 paired with minLength 3. Equal bounds such as 5
    // and 5 are accepted.
    if (!(minLength >= 1 && maxLength >= minLength)) {
      throw new IllegalArgumentException("Invalid landmark name length bounds.");
    }
    if (maxWords < 1) {
      throw new IllegalArgumentException("maxWords must be at least 1.");
    }
    if (maxWordLength < 1) {
      throw new IllegalArgumentException("maxWordLength must be at least 1.");
    }
    Objects.requireNonNull(commandDefaultVisibility, "commandDefaultVisibility");
    Objects.requireNonNull(signDefaultVisibility, "signDefaultVisibility");
    if (listPageSize < 1) {
      throw new IllegalArgumentException("listPageSize must be at least 1.");
    }

    // Sanitizing runs again here so that directly constructed rules also get a compilable regex.
    // For rules built through from, the value was already sanitized and passes through unchanged.
    allowedCharactersRegex = safeAllowedCharactersRegex(allowedCharactersRegex);
    // Only null is replaced; any other header value, blank text included, is kept.
    signHeader = Objects.requireNonNullElse(signHeader, "[Landmark]");
  }

  /**
   * Get the allowed characters pattern as a compiled Pattern.
   */
  public Pattern allowedCharactersPattern() {
    // Compiles on every call. The catch branch is a second guard, because the constructor already
    // swapped an invalid regex for the default.
    try {
      return Pattern.compile(allowedCharactersRegex);
    } catch (PatternSyntaxException ex) {
      LOGGER.warning("Invalid allowed-pattern: '" + allowedCharactersRegex +
                     "'. Using default pattern. Error: " + ex.getMessage());
      return Pattern.compile(DEFAULT_ALLOWED_CHARACTERS_REGEX);
    }
  }

  /**
   * A visibility value other than PUBLIC or PRIVATE, in any letter case, makes valueOf throw
   * IllegalArgumentException. Values failing the constructor checks also throw, so a bad config
   * fails to load rather than falling back.
   */
  public static LandmarkRules from(FileConfiguration configuration) {
    return new LandmarkRules(
        intWithFallback(configuration, "landmarks.naming.min-length", "landmark.name.min-length", 3),
        intWithFallback(configuration, "landmarks.naming.max-length", "landmark.name.max-length", 32),
        intWithFallback(configuration, "landmarks.naming.max-words", "landmark.name.max-words", 2),
        intWithFallback(configuration, "landmarks.naming.max-word-length", "landmark.name.max-word-length", 16),
        safeAllowedCharactersRegex(stringWithFallback(
            configuration,
            "landmarks.naming.allowed-characters",
            "landmark.name.allowed-characters",
            DEFAULT_ALLOWED_CHARACTERS_REGEX
        )),
        LandmarkVisibility.valueOf(stringWithFallback(
            configuration,
            "landmarks.creation.command-default-visibility",
            "landmark.defaults.command-visibility",
            "PRIVATE"
        ).toUpperCase()),
        LandmarkVisibility.valueOf(stringWithFallback(
            configuration,
            "landmarks.creation.sign-default-visibility",
            "landmark.defaults.sign-visibility",
            "PUBLIC"
        ).toUpperCase()),
        intWithFallback(configuration, "landmarks.listing.page-size", "landmark.list-page-size", 10),
        firstSignHeader(configuration)
    );
  }

  private static int intWithFallback(
      FileConfiguration configuration,
      String modernPath,
      String legacyPath,
      int fallback
  ) {
    // isSet decides the source. A modern key that is present but not an integer yields the
    // fallback, not the legacy value.
    if (configuration.isSet(modernPath)) {
      return configuration.getInt(modernPath, fallback);
    }
    return configuration.getInt(legacyPath, fallback);
  }

  private static String stringWithFallback(
      FileConfiguration configuration,
      String modernPath,
      String legacyPath,
      String fallback
  ) {
    if (configuration.isSet(modernPath)) {
      return configuration.getString(modernPath, fallback);
    }
    return configuration.getString(legacyPath, fallback);
  }

  /**
   * Validate and sanitize allowed characters regex pattern.
   * Falls back to default if pattern is invalid.
   */
  private static String safeAllowedCharactersRegex(String rawPattern) {
    // A null pattern becomes the default. A pattern that fails to compile, such as "[a-z" with its
    // bracket unclosed, is logged and replaced by the default.
    String normalized = Objects.requireNonNullElse(rawPattern, DEFAULT_ALLOWED_CHARACTERS_REGEX);
    try {
      Pattern.compile(normalized);
      return normalized;
    } catch (PatternSyntaxException ex) {
      LOGGER.warning("Invalid allowed-pattern: '" + normalized +
                     "'. Using default pattern. Error: " + ex.getMessage());
      return DEFAULT_ALLOWED_CHARACTERS_REGEX;
    }
  }

  private static String firstSignHeader(FileConfiguration configuration) {
    // The modern key holds a list and only its first element is used. If that list is empty, the
    // legacy single-string key or "[Landmark]" is used instead.
    if (configuration.isSet("landmarks.signs.header")) {
      List<String> headers = configuration.getStringList("landmarks.signs.header");
      if (!headers.isEmpty()) {
        return headers.getFirst();
      }
    }
    return configuration.getString("landmark.sign.header", "[Landmark]");
  }
}
