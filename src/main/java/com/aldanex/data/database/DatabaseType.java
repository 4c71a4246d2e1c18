package com.aldanex.data.database;

/**
 * Supported database backends.
 */
public enum DatabaseType {
  SQLITE,
  MYSQL
}
