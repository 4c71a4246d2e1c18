package com.aldanex.data.repository;

/**
 * Thrown when a targeted landmark does not exist.
 */
public final class LandmarkNotFoundException extends RepositoryException {

  public LandmarkNotFoundException(long landmarkId) {
    super("Landmark " + landmarkId + " was not found.");
  }
}
