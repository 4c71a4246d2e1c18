package com.aldanex.data.database;

import com.aldanex.data.database.sql.SqlSchemaRunner;
import com.aldanex.data.database.sql.SqliteDataSourceFactory;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

import javax.sql.DataSource;

/**
 * Thin infrastructure layer around HikariCP and SQL schema bootstrap.
 */
public final class AldaNexDatabaseManager implements AutoCloseable {

  private final DatabaseSettings settings;
  private HikariDataSource dataSource;

  public AldaNexDatabaseManager(DatabaseSettings settings) {
    this.settings = Objects.requireNonNull(settings, "settings");
  }

  /**
   * Creates the JDBC pool and ensures the database schema exists.
   */
  public synchronized void initialize() {
    if (dataSource != null) {
      return;
    }

    try {
      // The parent directory must exist before SQLite opens or creates the file.
      prepareFilesystem();
      this.dataSource = createDataSource();
      // The bootstrap SQL runs on every initialization.
      new SqlSchemaRunner(this.dataSource).runSchema("schema/sqlite/schema.sql");
      // Add description column if it doesn't exist
      ensureDescriptionColumn();
    } catch (IOException | SQLException exception) {
      closeQuietly();
      throw new DatabaseInitializationException("Unable to initialize database.", exception);
    }
  }

  /**
   * Borrows a connection from the pool.
   *
   * @return JDBC connection
   */
  public Connection getConnection() throws SQLException {
    ensureInitialized();
    return dataSource.getConnection();
  }

  /**
   * Exposes the pooled data source for repository or DAO implementations.
   *
   * @return shared JDBC data source
   */
  public DataSource dataSource() {
    ensureInitialized();
    return dataSource;
  }

  /**
   * Exposes the active configuration that produced this manager.
   *
   * @return database settings
   */
  public DatabaseSettings settings() {
    return settings;
  }

  @Override
  public synchronized void close() {
    closeQuietly();
  }

  private void prepareFilesystem() throws IOException {
    if (!settings.isSqlite()) {
      return;
    }
    // Create the parent directories of the SQLite file path.
    Path parent = settings.sqliteFile().toAbsolutePath().getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
  }

  private HikariDataSource createDataSource() {
    if (settings.type() == DatabaseType.SQLITE) {
      // The factory owns Hikari-specific knobs so this manager stays focused on lifecycle logic.
      return new SqliteDataSourceFactory().create(settings);
    }

    throw new UnsupportedOperationException("MySQL support is not implemented yet.");
  }

  private void ensureDescriptionColumn() throws SQLException {
    try (Connection conn = dataSource.getConnection()) {
      // Prefer IF NOT EXISTS; fall back to a plain ADD COLUMN where that syntax is rejected.
      try (PreparedStatement stmt = conn.prepareStatement(
          "ALTER TABLE landmarks ADD COLUMN IF NOT EXISTS description TEXT DEFAULT NULL")) {
        stmt.execute();
      } catch (SQLException e) {
        if (isIfNotExistsSyntaxIssue(e)) {
          try (PreparedStatement fallbackStmt = conn.prepareStatement(
              "ALTER TABLE landmarks ADD COLUMN description TEXT DEFAULT NULL")) {
            fallbackStmt.execute();
            return;
          } catch (SQLException fallbackError) {
            if (isDuplicateColumnIssue(fallbackError)) {
              // Column already exists, migration has already been applied.
              return;
            }
            throw fallbackError;
          }
        }
        // Any other error
        throw e;
      }
    }
  }

  private boolean isIfNotExistsSyntaxIssue(SQLException exception) {
    String message = exception.getMessage();
    return message != null && message.contains("near \"EXISTS\"");
  }

  private boolean isDuplicateColumnIssue(SQLException exception) {
    String message = exception.getMessage();
    return message != null && message.contains("duplicate column name");
  }

  private void ensureInitialized() {
    if (dataSource == null) {
      throw new IllegalStateException("Database manager has not been initialized.");
    }
  }

  private void closeQuietly() {
    if (dataSource != null) {
      dataSource.close();
      dataSource = null;
    }
  }
}
