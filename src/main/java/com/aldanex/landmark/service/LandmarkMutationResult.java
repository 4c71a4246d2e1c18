/*
 * Outcome of a landmark change: a status, plus the affected landmark on success or the validation
 * details when checks fail. The three factories keep these combinations consistent, so at most one
 * of the two optionals is filled.
 */
package com.aldanex.landmark.service;

import com.aldanex.landmark.model.Landmark;

import java.util.Optional;

public record LandmarkMutationResult(
    LandmarkMutationStatus status,
    Optional<Landmark> landmark,
    Optional<LandmarkValidationResult> validation
) {
  public static LandmarkMutationResult success(LandmarkMutationStatus status, Landmark landmark) {
    return new LandmarkMutationResult(status, Optional.of(landmark), Optional.empty());
  }

  public static LandmarkMutationResult status(LandmarkMutationStatus status) {
    return new LandmarkMutationResult(status, Optional.empty(), Optional.empty());
  }

  public static LandmarkMutationResult validationFailure(LandmarkValidationResult validation) {
    return new LandmarkMutationResult(
        LandmarkMutationStatus.VALIDATION_FAILED,
        Optional.empty(),
        Optional.of(validation)
    );
  }
}
