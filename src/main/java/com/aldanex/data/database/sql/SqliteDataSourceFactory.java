package com.aldanex.data.database.sql;

import com.aldanex.data.database.DatabaseSettings;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Builds the SQLite connection pool.
 */
public final class SqliteDataSourceFactory {

  /**
   * Creates a tightly scoped SQLite Hikari pool.
   *
   * @param settings runtime settings
   * @return configured pooled data source
   */
  public HikariDataSource create(DatabaseSettings settings) {
    HikariConfig config = new HikariConfig();
    config.setPoolName("AldaNex-SQLite");
    config.setJdbcUrl("jdbc:sqlite:" + settings.sqliteFile().toAbsolutePath());
    config.setDriverClassName("org.sqlite.JDBC");
    config.setMaximumPoolSize(settings.maximumPoolSize());
    config.setMinimumIdle(1);
    config.setAutoCommit(true);
    config.setConnectionTestQuery("SELECT 1");
    // Enables SQLite foreign key enforcement on each connection.
    config.addDataSourceProperty("foreign_keys", "ON");
    return new HikariDataSource(config);
  }
}
