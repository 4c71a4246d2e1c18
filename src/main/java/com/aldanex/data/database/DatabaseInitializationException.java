package com.aldanex.data.database;

/**
 * Thrown when the connection pool or the schema cannot be set up.
 */
public final class DatabaseInitializationException extends RuntimeException {

  public DatabaseInitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
