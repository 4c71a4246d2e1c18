/*
 * Carries out landmark creation, lookup, listing, renaming, privacy changes and removal on the
 * database repository. It uses the validation service for name checks and that service's rules for
 * page size. Mutations locate the target, validate, then write, and they turn repository duplicate
 * exceptions into validation failures so callers get a LandmarkMutationResult rather than an
 * exception. Public landmarks are reachable by everyone and private ones only by their owner; when
 * both match, the caller's private name match wins over a public one.
 */
package com.aldanex.landmark.service;

import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.data.repository.DuplicateLandmarkException;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class LandmarkService {
  private final DatabaseLandmarkRepository repository;
  private final LandmarkValidationService validationService;

  public LandmarkService(
      DatabaseLandmarkRepository repository,
      LandmarkValidationService validationService
  ) {
    this.repository = Objects.requireNonNull(repository, "repository");
    this.validationService = Objects.requireNonNull(validationService, "validationService");
  }

  public LandmarkMutationResult createPlayerLandmark(
      UUID ownerUuid,
      String worldName,
      int markerX,
      int markerY,
      int markerZ,
      String rawName,
      LandmarkVisibility visibility
  ) {
    return createPlayerLandmark(ownerUuid, worldName, markerX, markerY, markerZ, rawName, visibility, null);
  }

  public LandmarkMutationResult createPlayerLandmark(
      UUID ownerUuid,
      String worldName,
      int markerX,
      int markerY,
      int markerZ,
      String rawName,
      LandmarkVisibility visibility,
      String description
  ) {
    // Runs before name validation, so a taken block reports MARKER_OCCUPIED even when the name
    // would also fail.
    if (repository.findByMarkerLocation(worldName, markerX, markerY, markerZ).isPresent()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.MARKER_OCCUPIED);
    }

    LandmarkValidationResult validation = validationService.validateForCreate(ownerUuid, rawName, visibility);
    if (validation.status() != LandmarkValidationStatus.VALID) {
      return LandmarkMutationResult.validationFailure(validation);
    }

    Instant now = Instant.now();
    // The stored position is centred horizontally on the marker block: marker 10, 64, -3 gives
    // 10.5, 64.0, -2.5. The marker fields keep the integers, and the marker world equals the
    // landmark world. The original name is the trimmed input, and orElseThrow holds because only a
    // VALID result carries a normalized name.
    Landmark landmark = Landmark.newLandmark(
        ownerUuid,
        worldName,
        markerX + 0.5,
        markerY,
        markerZ + 0.5,
        rawName.trim(),
        validation.normalizedName().orElseThrow(),
        visibility,
        worldName,
        markerX,
        markerY,
        markerZ,
        now,
        now,
        description
    );

    try {
      return LandmarkMutationResult.success(LandmarkMutationStatus.CREATED, repository.create(landmark));
    } catch (DuplicateLandmarkException exception) {
      // A duplicate raised on insert is classified by its message text. One mentioning "marker
      // block" is reported as an occupied marker; any other is reported as a name clash for the
      // requested visibility.
      if (exception.getMessage() != null && exception.getMessage().contains("marker block")) {
        return LandmarkMutationResult.status(LandmarkMutationStatus.MARKER_OCCUPIED);
      }
      return LandmarkMutationResult.validationFailure(duplicateValidationFor(visibility));
    }
  }

  public LandmarkPage listAccessible(UUID ownerUuid, int requestedPage) {
    // Copied into a mutable list so that the owner's private landmarks can be appended. The
    // owner's public landmarks are filtered out because the public list already holds them.
    List<Landmark> all = new ArrayList<>(repository.listPublicLandmarks());
    all.addAll(repository.listOwnerLandmarks(ownerUuid)
        .stream()
        .filter(landmark -> landmark.visibility() == LandmarkVisibility.PRIVATE)
        .toList());

    // Sorted by normalized name only. Because List.sort is stable, ties keep insertion order, with
    // public entries before private ones.
    all.sort(java.util.Comparator.comparing(Landmark::normalizedName));

    int pageSize = validationService.rules().listPageSize();
    int totalEntries = all.size();
    // With page size 10 and 23 entries, totalPages is 3. A request for page 5 is clamped to 3,
    // giving indices 20 to 23, and page 0 or a negative page becomes 1. With no entries,
    // totalPages is still 1 and the sublist is empty.
    int totalPages = Math.max(1, (int) Math.ceil((double) totalEntries / pageSize));
    int page = Math.min(Math.max(requestedPage, 1), totalPages);
    int fromIndex = Math.min((page - 1) * pageSize, totalEntries);
    int toIndex = Math.min(fromIndex + pageSize, totalEntries);

    return new LandmarkPage(all.subList(fromIndex, toIndex), page, totalPages, totalEntries);
  }

  public Optional<Landmark> findAccessible(UUID ownerUuid, String normalizedName) {
    // The caller's own private landmark with that name is preferred. The public lookup runs only
    // when no such private landmark exists.
    return repository.findPrivateByOwnerAndNormalizedName(ownerUuid, normalizedName)
        .or(() -> repository.findPublicByNormalizedName(normalizedName));
  }

  public Optional<Landmark> findAccessibleById(UUID ownerUuid, long landmarkId) {
    // Another owner's private landmark yields empty, the same result as a missing id.
    return repository.findById(landmarkId).filter(landmark ->
        landmark.visibility() == LandmarkVisibility.PUBLIC
            || landmark.ownerUuid().equals(ownerUuid)
    );
  }

  public Optional<Landmark> findOwn(UUID ownerUuid, String normalizedName) {
    Optional<Landmark> privateLandmark = repository.findPrivateByOwnerAndNormalizedName(ownerUuid, normalizedName);
    if (privateLandmark.isPresent()) {
      return privateLandmark;
    }
    // Unlike findAccessible, a public match is kept only when the caller owns it, so another
    // player's public landmark counts as not found.
    return repository.findPublicByNormalizedName(normalizedName)
        .filter(landmark -> landmark.ownerUuid().equals(ownerUuid));
  }

  public LandmarkMutationResult removeOwn(UUID ownerUuid, String normalizedName) {
    // Removal targets only what findOwn resolves, so a player cannot delete another owner's public
    // landmark that shares the name.
    Optional<Landmark> existing = findOwn(ownerUuid, normalizedName);
    if (existing.isEmpty()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.NOT_FOUND);
    }
    repository.delete(existing.get().requireId());
    return LandmarkMutationResult.success(LandmarkMutationStatus.REMOVED, existing.get());
  }

  /**
   * No owner is checked; whatever landmark the repository finds on the given block is deleted.
   */
  public LandmarkMutationResult removeByMarker(String worldName, int x, int y, int z) {
    Optional<Landmark> existing = repository.findByMarkerLocation(worldName, x, y, z);
    if (existing.isEmpty()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.NOT_FOUND);
    }
    repository.delete(existing.get().requireId());
    return LandmarkMutationResult.success(LandmarkMutationStatus.REMOVED, existing.get());
  }

  public LandmarkMutationResult removeAdmin(String normalizedName) {
    // Looks up by normalized name regardless of owner or visibility.
    Optional<Landmark> existing = repository.findByExactNormalizedName(normalizedName);
    if (existing.isEmpty()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.NOT_FOUND);
    }
    repository.delete(existing.get().requireId());
    return LandmarkMutationResult.success(LandmarkMutationStatus.REMOVED, existing.get());
  }

  public LandmarkMutationResult renameOwn(UUID ownerUuid, String currentNormalizedName, String newRawName) {
    Optional<Landmark> existing = findOwn(ownerUuid, currentNormalizedName);
    if (existing.isEmpty()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.NOT_FOUND);
    }

    Landmark landmark = existing.get();
    // The current visibility is passed unchanged, since a rename never alters it.
    LandmarkValidationResult validation = validationService.validateForRename(
        landmark,
        newRawName,
        landmark.visibility()
    );
    if (validation.status() != LandmarkValidationStatus.VALID) {
      return LandmarkMutationResult.validationFailure(validation);
    }

    try {
      Landmark updated = repository.rename(
          landmark.requireId(),
          newRawName.trim(),
          validation.normalizedName().orElseThrow(),
          Instant.now()
      );
      return LandmarkMutationResult.success(LandmarkMutationStatus.RENAMED, updated);
    } catch (DuplicateLandmarkException exception) {
      // A name clash raised by the write is reported under the landmark's current visibility.
      return LandmarkMutationResult.validationFailure(duplicateValidationFor(landmark.visibility()));
    }
  }

  public LandmarkMutationResult updatePrivacyOwn(
      UUID ownerUuid,
      String normalizedName,
      LandmarkVisibility targetVisibility
  ) {
    Optional<Landmark> existing = findOwn(ownerUuid, normalizedName);
    if (existing.isEmpty()) {
      return LandmarkMutationResult.status(LandmarkMutationStatus.NOT_FOUND);
    }

    Landmark landmark = existing.get();
    LandmarkValidationResult validation = validationService.validateForVisibilityChange(landmark, targetVisibility);
    if (validation.status() != LandmarkValidationStatus.VALID) {
      return LandmarkMutationResult.validationFailure(validation);
    }

    try {
      Landmark updated = repository.updateVisibility(landmark.requireId(), targetVisibility, Instant.now());
      return LandmarkMutationResult.success(LandmarkMutationStatus.PRIVACY_UPDATED, updated);
    } catch (DuplicateLandmarkException exception) {
      // Maps a clash to the target visibility; for example, switching a landmark to PUBLIC reports
      // DUPLICATE_PUBLIC.
      return LandmarkMutationResult.validationFailure(duplicateValidationFor(targetVisibility));
    }
  }

  public List<Landmark> inspect(String normalizedName) {
    return repository.inspectByNormalizedName(normalizedName);
  }

  public List<String> accessibleNames(UUID ownerUuid) {
    List<String> names = new ArrayList<>();
    repository.listPublicLandmarks().forEach(landmark -> names.add(landmark.originalName()));
    repository.listOwnerLandmarks(ownerUuid)
        .stream()
        .filter(landmark -> landmark.visibility() == LandmarkVisibility.PRIVATE)
        .forEach(landmark -> names.add(landmark.originalName()));
    // distinct removes only case-sensitive duplicates, and the sort then ignores case. So "Spawn"
    // and "spawn" both stay, in their insertion order.
    return names.stream()
        .distinct()
        .sorted(String.CASE_INSENSITIVE_ORDER)
        .toList();
  }

  public List<String> ownNames(UUID ownerUuid) {
    // Includes the owner's public and private landmarks alike, with no visibility filter.
    return repository.listOwnerLandmarks(ownerUuid)
        .stream()
        .map(Landmark::originalName)
        .distinct()
        .sorted(String.CASE_INSENSITIVE_ORDER)
        .toList();
  }

  /**
   * Any visibility other than PUBLIC maps to DUPLICATE_PRIVATE.
   */
  private LandmarkValidationResult duplicateValidationFor(LandmarkVisibility visibility) {
    return LandmarkValidationResult.invalid(
        visibility == LandmarkVisibility.PUBLIC
            ? LandmarkValidationStatus.DUPLICATE_PUBLIC
            : LandmarkValidationStatus.DUPLICATE_PRIVATE
    );
  }
}
