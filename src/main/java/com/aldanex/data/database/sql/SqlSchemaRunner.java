package com.aldanex.data.database.sql;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import javax.sql.DataSource;

/**
 * Runs a bundled SQL script, one statement at a time.
 */
public final class SqlSchemaRunner {

  private final DataSource dataSource;

  public SqlSchemaRunner(DataSource dataSource) {
    this.dataSource = Objects.requireNonNull(dataSource, "dataSource");
  }

  /**
   * Reads the script from this plugin's own jar and executes each statement.
   *
   * @param resourcePath class path resource of the script
   */
  public void runSchema(String resourcePath) throws IOException, SQLException {
    String script;
    try (InputStream stream = SqlSchemaRunner.class.getClassLoader().getResourceAsStream(resourcePath)) {
      if (stream == null) {
        throw new IOException("Schema resource not found: " + resourcePath);
      }
      script = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }

    try (Connection connection = dataSource.getConnection();
         Statement statement = connection.createStatement()) {
      // Statements are separated by semicolons; the scripts hold no semicolons inside literals.
      for (String sql : script.split(";")) {
        if (!sql.isBlank()) {
          statement.execute(sql);
        }
      }
    }
  }
}
