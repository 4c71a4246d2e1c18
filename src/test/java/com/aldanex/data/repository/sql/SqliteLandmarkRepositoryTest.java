/*
 * Checks the SQLite landmark repository against real database files in a JUnit temporary folder.
 * The first test expects clashing names or markers on create, rename and visibility change to come
 * back as DuplicateLandmarkException, with a message naming the public or private scope. The
 * second test builds a landmarks table that has no description column and then opens it twice
 * through the database manager. It expects initialization to bring the file up to date while
 * keeping existing rows readable.
 */
package com.aldanex.data.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aldanex.data.database.AldaNexDatabaseManager;
import com.aldanex.data.database.DatabaseSettings;
import com.aldanex.data.repository.DuplicateLandmarkException;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Instant;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteLandmarkRepositoryTest {

    /**
     * Random ids make fresh owners for each run; the tests only need two owners that differ.
     */
    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();

    @TempDir
    Path folder;

    /**
     * Builds a landmark in "world" at the block centre x+0.5, 64, 0.5 with its marker at block x,
     * 64, 0. The normalized name is simply the name in lower case, so "Plaza" becomes "plaza".
     * Different x values give different markers.
     */
    private static Landmark landmark(UUID owner, String name, LandmarkVisibility visibility, int x) {
        Instant now = Instant.now();
        return Landmark.newLandmark(owner, "world", x + 0.5, 64, 0.5, name, name.toLowerCase(), visibility,
                "world", x, 64, 0, now, now);
    }

    @Test
    void uniqueIndexFailuresBecomeDuplicateLandmarkExceptions() {
        AldaNexDatabaseManager manager = new AldaNexDatabaseManager(DatabaseSettings.sqlite(folder.resolve("a.db")));
        manager.initialize();
        // The manager is already initialized, and naming it here only makes the try block close it
        // at the end.
        try (manager) {
            SqliteLandmarkRepository repository = new SqliteLandmarkRepository(manager);
            repository.create(landmark(STEVE, "Plaza", LandmarkVisibility.PUBLIC, 0));
            // Steve's and Alex's private "Home" both succeed, because a private name only has to
            // be unique for its own owner.
            repository.create(landmark(STEVE, "Home", LandmarkVisibility.PRIVATE, 1));
            repository.create(landmark(ALEX, "Home", LandmarkVisibility.PRIVATE, 2));

            // A public name clashes across owners: Alex's public "Plaza" meets Steve's.
            assertEquals("A public landmark with that normalized name already exists.", assertThrows(DuplicateLandmarkException.class,
                    () -> repository.create(landmark(ALEX, "Plaza", LandmarkVisibility.PUBLIC, 3))).getMessage());
            assertEquals("A private landmark with that normalized name already exists for this owner.",
                    assertThrows(DuplicateLandmarkException.class,
                            () -> repository.create(landmark(STEVE, "Home", LandmarkVisibility.PRIVATE, 4))).getMessage());
            long alexHome = repository.findPrivateByOwnerAndNormalizedName(ALEX, "home").orElseThrow().requireId();
            // Making Alex's home public succeeds because no public "home" exists yet, and the
            // rename on the next line then meets the public "plaza".
            repository.updateVisibility(alexHome, LandmarkVisibility.PUBLIC, Instant.now());
            assertThrows(DuplicateLandmarkException.class, () -> repository.rename(alexHome, "Plaza", "plaza", Instant.now()));
            // "Other" is a new name, but x = 0 repeats the marker 0, 64, 0 already held by Plaza,
            // so only the marker can clash here.
            assertThrows(DuplicateLandmarkException.class,
                    () -> repository.create(landmark(ALEX, "Other", LandmarkVisibility.PUBLIC, 0)));
        }
    }

    @Test
    void anOlderDatabaseGainsTheDescriptionColumn() throws Exception {
        DatabaseSettings settings = DatabaseSettings.sqlite(folder.resolve("old.db"));
        try (Connection connection = java.sql.DriverManager.getConnection("jdbc:sqlite:" + settings.sqliteFile());
             Statement statement = connection.createStatement()) {
            // Every column the repository reads except description, which is what this test
            // expects initialization to add.
            statement.execute("""
                    CREATE TABLE landmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, owner_uuid TEXT NOT NULL,
                      world_name TEXT NOT NULL, x REAL NOT NULL, y REAL NOT NULL, z REAL NOT NULL,
                      name_original TEXT NOT NULL, name_normalized TEXT NOT NULL, visibility TEXT NOT NULL,
                      marker_world TEXT NOT NULL, marker_x INTEGER NOT NULL, marker_y INTEGER NOT NULL,
                      marker_z INTEGER NOT NULL, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)""");
            // The explicit id 7 lets findById reach the row. The timestamps are epoch
            // milliseconds, so 2000 is read back below as Instant.ofEpochMilli(2000).
            statement.execute("INSERT INTO landmarks VALUES (7, '" + STEVE + "', 'world', 1.5, 64, 2.5, 'Old Mill', 'old mill',"
                    + " 'PUBLIC', 'world', 1, 64, 2, 1000, 2000)");
        }
        // The first pass upgrades the file. The second pass checks that initializing an already
        // upgraded file still succeeds and reads the same row.
        for (int start = 0; start < 2; start++) {
            try (AldaNexDatabaseManager manager = new AldaNexDatabaseManager(settings)) {
                manager.initialize();
                Landmark mill = new SqliteLandmarkRepository(manager).findById(7).orElseThrow();
                assertEquals("Old Mill", mill.originalName());
                assertEquals(Instant.ofEpochMilli(2000), mill.updatedAt());
                // A row that existed before the upgrade has no description, so it reads back as
                // null.
                assertNull(mill.description());
            }
        }
    }
}
