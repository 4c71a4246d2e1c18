/*
 * Turns the current row of a landmark query's ResultSet into a Landmark, reading each column by
 * name, so the query must select all sixteen columns named here.
 */
package com.aldanex.data.repository.sql;

import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.OptionalLong;
import java.util.UUID;

/**
 * Decodes one landmark row of the repository's select columns.
 */
final class JdbcLandmarkMapper {

  Landmark map(ResultSet resultSet) throws SQLException {
    // Reads only the current row and never advances the cursor. owner_uuid must be UUID text and
    // visibility an exact LandmarkVisibility constant name, or IllegalArgumentException follows.
    // Timestamps are epoch milliseconds, and a SQL NULL in a numeric column reads as 0.
    return new Landmark(
        OptionalLong.of(resultSet.getLong("id")),
        UUID.fromString(resultSet.getString("owner_uuid")),
        resultSet.getString("world_name"),
        resultSet.getDouble("x"),
        resultSet.getDouble("y"),
        resultSet.getDouble("z"),
        resultSet.getString("name_original"),
        resultSet.getString("name_normalized"),
        LandmarkVisibility.valueOf(resultSet.getString("visibility")),
        resultSet.getString("marker_world"),
        resultSet.getInt("marker_x"),
        resultSet.getInt("marker_y"),
        resultSet.getInt("marker_z"),
        Instant.ofEpochMilli(resultSet.getLong("created_at")),
        Instant.ofEpochMilli(resultSet.getLong("updated_at")),
        resultSet.getString("description")
    );
  }
}
