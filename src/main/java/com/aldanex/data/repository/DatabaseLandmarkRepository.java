/*
 * Declares landmark storage operations: creating, deleting, renaming and changing visibility,
 * looking landmarks up by id, normalized name, owner or marker block position, listing public or
 * owner landmarks, and checking name existence with an optional excluded id.
 */
package com.aldanex.data.repository;

import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * JDBC-oriented landmark persistence contract.
 */
public interface DatabaseLandmarkRepository {

  Landmark create(Landmark landmark);

  boolean delete(long landmarkId);

  /**
   * Callers supply both the original and normalized name, plus the update time.
   */
  Landmark rename(long landmarkId, String newOriginalName, String newNormalizedName, Instant updatedAt);

  Landmark updateVisibility(long landmarkId, LandmarkVisibility visibility, Instant updatedAt);

  Optional<Landmark> findById(long landmarkId);

  Optional<Landmark> findByExactNormalizedName(String normalizedName);

  Optional<Landmark> findPublicByNormalizedName(String normalizedName);

  Optional<Landmark> findPrivateByOwnerAndNormalizedName(UUID ownerUuid, String normalizedName);

  List<Landmark> listPublicLandmarks();

  List<Landmark> listOwnerLandmarks(UUID ownerUuid);

  Optional<Landmark> findByMarkerLocation(String worldName, int x, int y, int z);

  /**
   * The excluded id is a boxed Long, so callers may pass null.
   */
  boolean existsPublicByNormalizedName(String normalizedName, Long excludedLandmarkId);

  boolean existsPrivateByOwnerAndNormalizedName(UUID ownerUuid, String normalizedName, Long excludedLandmarkId);

  /**
   * Returns a list, so several landmarks sharing one normalized name can be reported.
   */
  List<Landmark> inspectByNormalizedName(String normalizedName);
}
