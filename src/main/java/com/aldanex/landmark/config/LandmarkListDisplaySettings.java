/*
 * Holds four switches, read from landmarks.listing, for how landmark lists are shown: clickable
 * entries, hover details, and whether the hover shows coordinates and owner. Each defaults to true
 * when absent.
 */
package com.aldanex.landmark.config;

import org.bukkit.configuration.file.FileConfiguration;

public record LandmarkListDisplaySettings(
    boolean clickableListEnabled,
    boolean hoverDetailsEnabled,
    boolean hoverShowCoordinates,
    boolean hoverShowOwner
) {
  public static LandmarkListDisplaySettings from(FileConfiguration configuration) {
    return new LandmarkListDisplaySettings(
        configuration.getBoolean("landmarks.listing.clickable-list-enabled", true),
        configuration.getBoolean("landmarks.listing.hover-details-enabled", true),
        configuration.getBoolean("landmarks.listing.hover-show-coordinates", true),
        configuration.getBoolean("landmarks.listing.hover-show-owner", true)
    );
  }
}
