/*
 * Stores and reads landmarks in the landmarks table, borrowing one pooled connection per call from
 * the database manager and returning it when the try block closes. Reads go through findMany,
 * which binds parameters with a StatementBinder lambda and maps each row with the mapper;
 * findSingle keeps the first row in SQL order, and exists only checks whether a row is there.
 * Writes bind values by position, store instants as epoch milliseconds and visibility as its enum
 * name, and send SQL failures through translateException, which turns uniqueness violations into
 * DuplicateLandmarkException. rename and updateVisibility load the current row first and rebuild
 * the landmark from it.
 */
package com.aldanex.data.repository.sql;

import com.aldanex.data.database.AldaNexDatabaseManager;
import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.data.repository.DuplicateLandmarkException;
import com.aldanex.data.repository.LandmarkNotFoundException;
import com.aldanex.data.repository.RepositoryException;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Landmark repository backed by SQLite.
 */
public final class SqliteLandmarkRepository implements DatabaseLandmarkRepository {

  /**
   * Column list shared by every read; the text block ends in a newline, so an appended clause such
   * as WHERE starts on a fresh line after FROM landmarks.
   */
  private static final String SELECT_COLUMNS =
      """
      SELECT id, owner_uuid, world_name, x, y, z, name_original, name_normalized,
             visibility, marker_world, marker_x, marker_y, marker_z, created_at, updated_at, description
        FROM landmarks
      """;

  private final AldaNexDatabaseManager databaseManager;
  private final JdbcLandmarkMapper mapper;

  public SqliteLandmarkRepository(AldaNexDatabaseManager databaseManager) {
    // Repositories depend on the shared pool owner instead of opening their own connections.
    this.databaseManager = Objects.requireNonNull(databaseManager, "databaseManager");
    this.mapper = new JdbcLandmarkMapper();
  }

  @Override
  public Landmark create(Landmark landmark) {
    Objects.requireNonNull(landmark, "landmark");
    String sql = """
        INSERT INTO landmarks (
            owner_uuid, world_name, x, y, z, name_original, name_normalized,
            visibility, marker_world, marker_x, marker_y, marker_z, created_at, updated_at, description
        ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """;

    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
      // Uniqueness violations surface as constraint failures and are translated below.
      bindLandmarkInsert(statement, landmark);
      statement.executeUpdate();
      // The id comes from the first generated-key column; an empty key result becomes a
      // RepositoryException instead of a landmark with a made-up id.
      try (ResultSet generatedKeys = statement.getGeneratedKeys()) {
        if (!generatedKeys.next()) {
          throw new RepositoryException("Database did not return a generated id for the landmark.");
        }
        // Return the same landmark carrying its generated id.
        return landmark.withId(generatedKeys.getLong(1));
      }
    } catch (SQLException exception) {
      // The landmark's own visibility picks the duplicate message when the constraint text names
      // no known index.
      throw translateException("Unable to create landmark.", landmark.visibility(), exception);
    }
  }

  @Override
  public boolean delete(long landmarkId) {
    // Returns false rather than throwing when no row has that id, so deleting an unknown id is not
    // an error.
    String sql = "DELETE FROM landmarks WHERE id = ?";
    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      statement.setLong(1, landmarkId);
      return statement.executeUpdate() > 0;
    } catch (SQLException exception) {
      throw new RepositoryException("Unable to delete landmark " + landmarkId + ".", exception);
    }
  }

  @Override
  public Landmark rename(long landmarkId, String newOriginalName, String newNormalizedName, Instant updatedAt) {
    // Loading first rejects an unknown id up front and supplies the unchanged fields for the
    // returned landmark, since the UPDATE returns no row.
    Landmark current = requireById(landmarkId);
    String sql = """
        UPDATE landmarks
           SET name_original = ?, name_normalized = ?, updated_at = ?
         WHERE id = ?
        """;

    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      // Name conflicts are left to the database constraints.
      statement.setString(1, newOriginalName);
      statement.setString(2, newNormalizedName);
      // Stored as epoch milliseconds, so any sub-millisecond part of updatedAt is dropped, while
      // the returned landmark carries the Instant as given.
      statement.setLong(3, updatedAt.toEpochMilli());
      statement.setLong(4, landmarkId);
      // Zero affected rows means the row vanished after requireById found it;
      // LandmarkNotFoundException is not an SQLException, so it passes the catch below unchanged.
      if (statement.executeUpdate() == 0) {
        throw new LandmarkNotFoundException(landmarkId);
      }
      return new Landmark(
          current.id(),
          current.ownerUuid(),
          current.worldName(),
          current.x(),
          current.y(),
          current.z(),
          newOriginalName,
          newNormalizedName,
          current.visibility(),
          current.markerWorld(),
          current.markerX(),
          current.markerY(),
          current.markerZ(),
          current.createdAt(),
          updatedAt,
          current.description()
      );
    } catch (SQLException exception) {
      // The visibility read before the rename selects the fallback duplicate message, and rename
      // does not change it.
      throw translateException("Unable to rename landmark " + landmarkId + ".", current.visibility(), exception);
    }
  }

  @Override
  public Landmark updateVisibility(long landmarkId, LandmarkVisibility visibility, Instant updatedAt) {
    Landmark current = requireById(landmarkId);
    String sql = """
        UPDATE landmarks
           SET visibility = ?, updated_at = ?
         WHERE id = ?
        """;

    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      // Stored as the enum name, matching the 'PUBLIC' and 'PRIVATE' literals the queries compare
      // against.
      statement.setString(1, visibility.name());
      statement.setLong(2, updatedAt.toEpochMilli());
      statement.setLong(3, landmarkId);
      if (statement.executeUpdate() == 0) {
        throw new LandmarkNotFoundException(landmarkId);
      }
      return new Landmark(
          current.id(),
          current.ownerUuid(),
          current.worldName(),
          current.x(),
          current.y(),
          current.z(),
          current.originalName(),
          current.normalizedName(),
          visibility,
          current.markerWorld(),
          current.markerX(),
          current.markerY(),
          current.markerZ(),
          current.createdAt(),
          updatedAt,
          current.description()
      );
    } catch (SQLException exception) {
      throw translateException(
          "Unable to update landmark visibility " + landmarkId + ".",
          current.visibility(),
          exception
      );
    }
  }

  @Override
  public Optional<Landmark> findById(long landmarkId) {
    return findSingle(
        SELECT_COLUMNS
            + " WHERE id = ?",
        statement -> statement.setLong(1, landmarkId)
    );
  }

  @Override
  public Optional<Landmark> findByExactNormalizedName(String normalizedName) {
    // Visibility is text, so ascending order puts 'PRIVATE' before 'PUBLIC': when a private and a
    // public landmark share the name, findSingle returns the private one, and ties within one
    // visibility go to the lowest id.
    return findSingle(
        SELECT_COLUMNS
            + " WHERE name_normalized = ? ORDER BY visibility ASC, id ASC",
        statement -> statement.setString(1, normalizedName)
    );
  }

  @Override
  public Optional<Landmark> findPublicByNormalizedName(String normalizedName) {
    return findSingle(
        SELECT_COLUMNS
            + " WHERE visibility = 'PUBLIC' AND name_normalized = ?",
        statement -> statement.setString(1, normalizedName)
    );
  }

  @Override
  public Optional<Landmark> findPrivateByOwnerAndNormalizedName(UUID ownerUuid, String normalizedName) {
    // Private names are looked up per owner, so different players may use the same private name.
    return findSingle(
        SELECT_COLUMNS
            + " WHERE visibility = 'PRIVATE' AND owner_uuid = ? AND name_normalized = ?",
        statement -> {
          // Owner UUIDs are stored and compared in their string form.
          statement.setString(1, ownerUuid.toString());
          statement.setString(2, normalizedName);
        }
    );
  }

  @Override
  public List<Landmark> listPublicLandmarks() {
    // No parameters to bind, so the binder does nothing; rows come back sorted by normalized name,
    // then id.
    return findMany(
        SELECT_COLUMNS
            + " WHERE visibility = 'PUBLIC' ORDER BY name_normalized ASC, id ASC",
        statement -> {
        }
    );
  }

  @Override
  public List<Landmark> listOwnerLandmarks(UUID ownerUuid) {
    return findMany(
        SELECT_COLUMNS + " WHERE owner_uuid = ? ORDER BY name_normalized ASC, id ASC",
        statement -> statement.setString(1, ownerUuid.toString())
    );
  }

  @Override
  public Optional<Landmark> findByMarkerLocation(String worldName, int x, int y, int z) {
    // Matches the integer block coordinates of the marker, not the double x, y, z position of the
    // landmark.
    return findSingle(
        SELECT_COLUMNS + " WHERE marker_world = ? AND marker_x = ? AND marker_y = ? AND marker_z = ?",
        statement -> {
          statement.setString(1, worldName);
          statement.setInt(2, x);
          statement.setInt(3, y);
          statement.setInt(4, z);
        }
    );
  }

  @Override
  public boolean existsPublicByNormalizedName(String normalizedName, Long excludedLandmarkId) {
    // Both placeholders take the same excluded id: bound as SQL NULL, '? IS NULL' is true and no
    // row is excluded; with 7, the row with id 7 is skipped, so a landmark can be checked against
    // its own name without matching itself.
    return exists(
        "SELECT 1 FROM landmarks WHERE visibility = 'PUBLIC' AND name_normalized = ? AND (? IS NULL OR id <> ?) LIMIT 1",
        statement -> {
          statement.setString(1, normalizedName);
          bindNullableLong(statement, 2, excludedLandmarkId);
          bindNullableLong(statement, 3, excludedLandmarkId);
        }
    );
  }

  @Override
  public boolean existsPrivateByOwnerAndNormalizedName(UUID ownerUuid, String normalizedName, Long excludedLandmarkId) {
    return exists(
        "SELECT 1 FROM landmarks WHERE visibility = 'PRIVATE' AND owner_uuid = ? AND name_normalized = ? AND (? IS NULL OR id <> ?) LIMIT 1",
        statement -> {
          statement.setString(1, ownerUuid.toString());
          statement.setString(2, normalizedName);
          bindNullableLong(statement, 3, excludedLandmarkId);
          bindNullableLong(statement, 4, excludedLandmarkId);
        }
    );
  }

  @Override
  public List<Landmark> inspectByNormalizedName(String normalizedName) {
    // Returns every landmark with the name across all owners and visibilities, private ones first
    // since 'PRIVATE' sorts before 'PUBLIC'.
    return findMany(
        SELECT_COLUMNS
            + " WHERE name_normalized = ? ORDER BY visibility ASC, owner_uuid ASC, id ASC",
        statement -> statement.setString(1, normalizedName)
    );
  }

  private Landmark requireById(long landmarkId) {
    return findById(landmarkId).orElseThrow(() -> new LandmarkNotFoundException(landmarkId));
  }

  private Optional<Landmark> findSingle(String sql, StatementBinder binder) {
    // Repository failures stay below the service layer so command code never touches JDBC details directly.
    List<Landmark> results = findMany(sql, binder);
    // All matching rows are still fetched and mapped; only the first in the query's ORDER BY, or
    // database order when there is none, is kept.
    return results.stream().findFirst();
  }

  private List<Landmark> findMany(String sql, StatementBinder binder) {
    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      // Query binding stays local so call sites can keep repository methods declarative.
      binder.bind(statement);
      try (ResultSet resultSet = statement.executeQuery()) {
        List<Landmark> results = new ArrayList<>();
        while (resultSet.next()) {
          // Row mapping stays in one place because every read path decodes the same schema shape.
          results.add(mapper.map(resultSet));
        }
        return results;
      }
    } catch (SQLException exception) {
      // Every read failure, including one raised while binding, becomes an unchecked
      // RepositoryException with the SQLException as cause.
      throw new RepositoryException("Unable to execute landmark query.", exception);
    }
  }

  private boolean exists(String sql, StatementBinder binder) {
    try (Connection connection = databaseManager.getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      binder.bind(statement);
      try (ResultSet resultSet = statement.executeQuery()) {
        // True once one row exists; the callers' LIMIT 1 keeps the result to at most one row.
        return resultSet.next();
      }
    } catch (SQLException exception) {
      throw new RepositoryException("Unable to execute landmark existence query.", exception);
    }
  }

  private void bindLandmarkInsert(PreparedStatement statement, Landmark landmark) throws SQLException {
    // Binds every column of the insert in declaration order.
    statement.setString(1, landmark.ownerUuid().toString());
    statement.setString(2, landmark.worldName());
    statement.setDouble(3, landmark.x());
    statement.setDouble(4, landmark.y());
    statement.setDouble(5, landmark.z());
    statement.setString(6, landmark.originalName());
    statement.setString(7, landmark.normalizedName());
    statement.setString(8, landmark.visibility().name());
    statement.setString(9, landmark.markerWorld());
    statement.setInt(10, landmark.markerX());
    statement.setInt(11, landmark.markerY());
    statement.setInt(12, landmark.markerZ());
    statement.setLong(13, landmark.createdAt().toEpochMilli());
    statement.setLong(14, landmark.updatedAt().toEpochMilli());
    statement.setString(15, landmark.description());
  }

  private RepositoryException translateException(String defaultMessage, LandmarkVisibility visibility, SQLException exception) {
    String message = exception.getMessage() == null ? "" : exception.getMessage();
    // SQLite reports constraint failures with result code 19 (SQLITE_CONSTRAINT); any other
    // failure, such as a lock or I/O error, gets the generic message.
    if (exception.getErrorCode() != 19 && !message.contains("SQLITE_CONSTRAINT")) {
      return new RepositoryException(defaultMessage, exception);
    }

    // The SQLite index names (or, for plain column indexes, the column names) turn generic constraint failures
    // into stable, service-friendly domain errors.
    if (message.contains("uq_landmarks_public_name")) {
      return new DuplicateLandmarkException(
          "A public landmark with that normalized name already exists.",
          exception
      );
    }
    if (message.contains("uq_landmarks_private_owner_name")) {
      return new DuplicateLandmarkException(
          "A private landmark with that normalized name already exists for this owner.",
          exception
      );
    }
    if (message.contains("uq_landmarks_marker") || message.contains("landmarks.marker_world")) {
      return new DuplicateLandmarkException(
          "A landmark is already registered for that marker block.",
          exception
      );
    }
    // Constraint failures that are not uniqueness violations, such as a NOT NULL or foreign key
    // failure, fall back to the generic error.
    if (!message.contains("UNIQUE")) {
      return new RepositoryException(defaultMessage, exception);
    }

    // An unrecognized UNIQUE failure is credited to the name rule for the given visibility: PUBLIC
    // gives the public message, and any other value gives the per-owner private message.
    String duplicateMessage = visibility == LandmarkVisibility.PUBLIC
        ? "A public landmark with that normalized name already exists."
        : "A private landmark with that normalized name already exists for this owner.";
    return new DuplicateLandmarkException(duplicateMessage, exception);
  }

  private void bindNullableLong(PreparedStatement statement, int index, Long value) throws SQLException {
    if (value == null) {
      // Typed as BIGINT so the NULL lines up with the integer id column it is compared in.
      statement.setNull(index, java.sql.Types.BIGINT);
      return;
    }
    statement.setLong(index, value);
  }

  @FunctionalInterface
  private interface StatementBinder {

    /**
     * Lets binder lambdas call the PreparedStatement setters, which throw SQLException, something
     * java.util.function.Consumer cannot do.
     */
    void bind(PreparedStatement statement) throws SQLException;
  }
}
