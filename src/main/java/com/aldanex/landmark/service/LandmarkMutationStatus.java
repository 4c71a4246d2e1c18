/*
 * Result codes a landmark change can report: success kinds first, then refusals.
 */
package com.aldanex.landmark.service;

public enum LandmarkMutationStatus {
  CREATED,
  REMOVED,
  RENAMED,
  PRIVACY_UPDATED,
  MARKER_OCCUPIED,
  NOT_FOUND,
  NOT_OWNER,
  VALIDATION_FAILED
}
