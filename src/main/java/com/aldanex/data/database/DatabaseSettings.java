/*
 * Holds what the database manager needs to open a pool; the constructor insists only on a non-null
 * type and a pool size of at least one, and leaves the other fields unchecked.
 */
package com.aldanex.data.database;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Runtime database settings built from plugin configuration.
 */
public record DatabaseSettings(
    DatabaseType type,
    Path sqliteFile,
    String host,
    int port,
    String database,
    String username,
    String password,
    int maximumPoolSize
) {

  public DatabaseSettings {
    type = Objects.requireNonNull(type, "type");
    if (maximumPoolSize < 1) {
      throw new IllegalArgumentException("maximumPoolSize must be at least 1.");
    }
  }

  /**
   * SQLite gets a pool of one connection; the SQLite pool factory reads only the file and the pool
   * size from these values.
   */
  public static DatabaseSettings sqlite(Path sqliteFile) {
    return new DatabaseSettings(
        DatabaseType.SQLITE,
        Objects.requireNonNull(sqliteFile, "sqliteFile"),
        "",
        3306,
        "",
        "",
        "",
        1
    );
  }

  public boolean isSqlite() {
    return type == DatabaseType.SQLITE;
  }
}
