/*
 * Gives each subclass a new SQLite file in its own temporary folder before every test, wired as
 * repository, then validation, then service. The database manager is closed after each test. The
 * create helper goes through the service, so landmarks set up in tests pass the same rules as
 * those under test.
 */
package com.aldanex.landmark.service;

import com.aldanex.data.database.AldaNexDatabaseManager;
import com.aldanex.data.database.DatabaseSettings;
import com.aldanex.data.repository.sql.SqliteLandmarkRepository;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;
import com.aldanex.landmark.name.LandmarkNameNormalizer;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A landmark service over a fresh SQLite file, with the default naming rules and a small word filter. */
abstract class LandmarkRepositoryFixture {

    /**
     * The tests rely on these bounds: names of 3 to 32 characters, at most two words, each at most
     * 16 characters. The service tests also expect two entries per page.
     */
    static final LandmarkRules RULES = new LandmarkRules(
            3, 32, 2, 16, null, LandmarkVisibility.PRIVATE, LandmarkVisibility.PUBLIC, 2, null);

    @TempDir
    Path folder;

    AldaNexDatabaseManager databaseManager;
    SqliteLandmarkRepository repository;
    LandmarkValidationService validation;
    LandmarkService service;

    @BeforeEach
    void openRepository() {
        databaseManager = new AldaNexDatabaseManager(DatabaseSettings.sqlite(folder.resolve("landmarks.db")));
        databaseManager.initialize();
        repository = new SqliteLandmarkRepository(databaseManager);
        WordFilterService filter = new WordFilterService(
                new WordFilterSettings(true, Set.of("admin"), Set.of("shit"), Set.of("spawn"), true));
        validation = new LandmarkValidationService(new LandmarkNameNormalizer(), filter, repository, RULES);
        service = new LandmarkService(repository, validation);
    }

    @AfterEach
    void closeRepository() {
        databaseManager.close();
    }

    Landmark create(UUID owner, String name, LandmarkVisibility visibility, int x) {
        // orElseThrow fails the test when the service refuses the landmark, because a refused
        // result holds no landmark.
        return service.createPlayerLandmark(owner, "world", x, 64, 0, name, visibility).landmark().orElseThrow();
    }
}
