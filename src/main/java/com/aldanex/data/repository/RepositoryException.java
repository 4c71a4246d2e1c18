/*
 * Unchecked exception for persistence failures, with or without an underlying cause.
 */
package com.aldanex.data.repository;

/**
 * Thrown when landmark persistence fails.
 */
public class RepositoryException extends RuntimeException {

  public RepositoryException(String message) {
    super(message);
  }

  public RepositoryException(String message, Throwable cause) {
    super(message, cause);
  }
}
