package com.aldanex.config;

import com.aldanex.data.database.DatabaseSettings;
import com.aldanex.data.database.DatabaseType;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed view of storage configuration.
 */
public record StorageConfig(
    DatabaseType type,
    String sqliteFileName, // storage.sqlite.file
    String host, // storage.mysql.host
    int port, // storage.mysql.port
    String database, // storage.mysql.database
    String username, // storage.mysql.username
    String password // storage.mysql.password
) {

  private static final Logger LOGGER = Logger.getLogger(
      StorageConfig.class.getName()
  );

  /**
   * The port is a primitive, so it gets no fallback here and any value, including zero or a
   * negative number, is kept as given.
   */
  public StorageConfig {
    // Missing values fall back to defaults; only the type is mandatory.
    type = Objects.requireNonNull(type, "type");
    sqliteFileName = Objects.requireNonNullElse(sqliteFileName, "aldanex.db");
    host = Objects.requireNonNullElse(host, "127.0.0.1");
    database = Objects.requireNonNullElse(database, "aldanex");
    username = Objects.requireNonNullElse(username, "");
    password = Objects.requireNonNullElse(password, "");
  }

  /**
   * Builds typed storage config from the plugin configuration.
   *
   * @param configuration plugin configuration
   * @return immutable typed storage config
   */
  public static StorageConfig from(FileConfiguration configuration) {
    // The default only covers a missing key; a present but unrecognized value is handled by
    // parseDatabaseType.
    String rawType = configuration.getString(
        "storage.type",
        DatabaseType.SQLITE.name()
    );
    DatabaseType type = parseDatabaseType(rawType);

    return new StorageConfig(
        type, // database backend selector
        configuration.getString("storage.sqlite.file", "aldanex.db"), // SQLite filename
        configuration.getString("storage.mysql.host", "127.0.0.1"), // MySQL host
        configuration.getInt("storage.mysql.port", 3306), // MySQL port
        configuration.getString("storage.mysql.database", "aldanex"), // MySQL schema
        configuration.getString("storage.mysql.username", ""), // MySQL user
        configuration.getString("storage.mysql.password", "") // MySQL password
    );
  }

  private static DatabaseType parseDatabaseType(String rawType) {
    // Trimming and upper-casing with Locale.ROOT make " sqlite " parse as SQLITE, whatever the
    // server's default locale is.
    String normalized = rawType == null ? DatabaseType.SQLITE.name() : rawType.trim();
    try {
      return DatabaseType.valueOf(normalized.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException ignored) {
      // An unknown type is logged and replaced by SQLITE instead of stopping startup.
      LOGGER.warning("Invalid storage.type: '" + normalized + "'. Falling back to SQLITE.");
      return DatabaseType.SQLITE;
    }
  }

  /**
   * Converts this config into runtime database settings.
   *
   * @param dataDirectory plugin data directory
   * @return runtime settings
   */
  public DatabaseSettings toDatabaseSettings(Path dataDirectory) {
    if (type == DatabaseType.SQLITE) {
      // SQLite uses only the local file; MySQL settings are ignored here.
      return DatabaseSettings.sqlite(dataDirectory.resolve(sqliteFileName));
    }

    // Non-SQLite backends get no file path and a pool of 4 connections; the SQLite factory uses a
    // pool of 1.
    return new DatabaseSettings(
        type,
        null,
        host,
        port,
        database,
        username,
        password,
        4
    );
  }
}
