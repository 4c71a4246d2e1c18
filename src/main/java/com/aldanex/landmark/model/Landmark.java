/*
 * Immutable landmark value holding a stored position, a display name with its normalized lookup
 * key, a visibility, the integer marker block coordinates, timestamps and an optional description.
 * Instances are created without an id through newLandmark and gain one through withId once stored.
 * requireId guards the code paths that need the stored key. The compact constructor rejects null
 * fields and blank text fields, and only description may be null.
 */
package com.aldanex.landmark.model;

import java.time.Instant;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.UUID;

public record Landmark(
    OptionalLong id,
    UUID ownerUuid,
    String worldName,
    double x,
    double y,
    double z,
    String originalName,
    String normalizedName,
    LandmarkVisibility visibility,
    String markerWorld,
    int markerX,
    int markerY,
    int markerZ,
    Instant createdAt,
    Instant updatedAt,
    String description
) {
  /**
   * Position and marker coordinates are primitives and go unchecked. The text fields are
   * reassigned only so they pass through requireText, which returns them unchanged.
   */
  public Landmark {
    Objects.requireNonNull(id, "id");
    Objects.requireNonNull(ownerUuid, "ownerUuid");
    worldName = requireText(worldName, "worldName");
    originalName = requireText(originalName, "originalName");
    normalizedName = requireText(normalizedName, "normalizedName");
    Objects.requireNonNull(visibility, "visibility");
    markerWorld = requireText(markerWorld, "markerWorld");
    Objects.requireNonNull(createdAt, "createdAt");
    Objects.requireNonNull(updatedAt, "updatedAt");
    // description is allowed to be null or empty
  }

  // Convenience constructor without description
  public Landmark(
      OptionalLong id,
      UUID ownerUuid,
      String worldName,
      double x,
      double y,
      double z,
      String originalName,
      String normalizedName,
      LandmarkVisibility visibility,
      String markerWorld,
      int markerX,
      int markerY,
      int markerZ,
      Instant createdAt,
      Instant updatedAt
  ) {
    this(id, ownerUuid, worldName, x, y, z, originalName, normalizedName, visibility,
         markerWorld, markerX, markerY, markerZ, createdAt, updatedAt, null);
  }

  /**
   * Delegates with a null description, so both factory overloads build through the same path.
   */
  public static Landmark newLandmark(
      UUID ownerUuid,
      String worldName,
      double x,
      double y,
      double z,
      String originalName,
      String normalizedName,
      LandmarkVisibility visibility,
      String markerWorld,
      int markerX,
      int markerY,
      int markerZ,
      Instant createdAt,
      Instant updatedAt
  ) {
    return newLandmark(ownerUuid, worldName, x, y, z, originalName, normalizedName,
                       visibility, markerWorld, markerX, markerY, markerZ, createdAt, updatedAt, null);
  }

  public static Landmark newLandmark(
      UUID ownerUuid,
      String worldName,
      double x,
      double y,
      double z,
      String originalName,
      String normalizedName,
      LandmarkVisibility visibility,
      String markerWorld,
      int markerX,
      int markerY,
      int markerZ,
      Instant createdAt,
      Instant updatedAt,
      String description
  ) {
    // The id stays empty here, so calling requireId on this result throws until withId supplies
    // one.
    return new Landmark(
        OptionalLong.empty(),
        ownerUuid,
        worldName,
        x,
        y,
        z,
        originalName,
        normalizedName,
        visibility,
        markerWorld,
        markerX,
        markerY,
        markerZ,
        createdAt,
        updatedAt,
        description
    );
  }

  /**
   * Copies every other component unchanged, including both timestamps, and replaces only the id.
   */
  public Landmark withId(long id) {
    return new Landmark(
        OptionalLong.of(id),
        ownerUuid,
        worldName,
        x,
        y,
        z,
        originalName,
        normalizedName,
        visibility,
        markerWorld,
        markerX,
        markerY,
        markerZ,
        createdAt,
        updatedAt,
        description
    );
  }

  public long requireId() {
    if (id.isEmpty()) {
      throw new IllegalStateException("Landmark does not have a persistent id yet.");
    }
    return id.getAsLong();
  }

  /**
   * A whitespace-only value such as "  " fails with IllegalArgumentException. A null value fails
   * earlier with a NullPointerException that carries the field name.
   */
  private static String requireText(String value, String fieldName) {
    Objects.requireNonNull(value, fieldName);
    if (value.isBlank()) {
      throw new IllegalArgumentException(fieldName + " cannot be blank.");
    }
    return value;
  }
}
