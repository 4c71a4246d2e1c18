package com.aldanex.data.repository;

/**
 * Thrown when a write would conflict with landmark uniqueness rules.
 */
public final class DuplicateLandmarkException extends RepositoryException {

  public DuplicateLandmarkException(String message, Throwable cause) {
    super(message, cause);
  }
}
