/*
 * Reads two feature toggles from the plugin configuration, each defaulting to true when unset. It
 * uses the landmarks.creation keys when either one is present, and otherwise the landmark.features
 * keys.
 */
package com.aldanex.landmark.config;

import org.bukkit.configuration.file.FileConfiguration;

public record LandmarkFeatures(
    boolean signRegistrationEnabled,
    boolean privateLandmarksEnabled
) {
  public static LandmarkFeatures from(FileConfiguration configuration) {
    // Both toggles then come from the modern section, so a toggle set only under the legacy path
    // reads as true once the other modern key exists.
    if (configuration.isSet("landmarks.creation.sign-registration-enabled")
        || configuration.isSet("landmarks.creation.private-landmarks-enabled")) {
      return new LandmarkFeatures(
          configuration.getBoolean("landmarks.creation.sign-registration-enabled", true),
          configuration.getBoolean("landmarks.creation.private-landmarks-enabled", true)
      );
    }
    return new LandmarkFeatures(
        configuration.getBoolean("landmark.features.sign-registration-enabled", true),
        configuration.getBoolean("landmark.features.private-landmarks-enabled", true)
    );
  }
}
