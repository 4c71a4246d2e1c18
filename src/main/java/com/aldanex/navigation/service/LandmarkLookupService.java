/*
 * Wraps the landmark repository in a single two-step lookup keyed by owner and an already
 * normalized name.
 */
package com.aldanex.navigation.service;

import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.landmark.model.Landmark;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Resolves a navigable landmark with private landmarks taking precedence over public ones. */
public final class LandmarkLookupService {

    private final DatabaseLandmarkRepository repository;

    public LandmarkLookupService(DatabaseLandmarkRepository repository) {
        this.repository = Objects.requireNonNull(repository, "repository");
    }

    public Optional<Landmark> findNavigableLandmark(UUID ownerUuid, String normalizedName) {
        // Optional.or calls the supplier lazily, so the public query runs only when no private
        // landmark matches; an empty result means neither exists.
        return repository.findPrivateByOwnerAndNormalizedName(ownerUuid, normalizedName)
                .or(() -> repository.findPublicByNormalizedName(normalizedName));
    }
}
