/*
 * Runs CachedUpdateService with a lambda checker in place of a real release lookup. A status can
 * change after start or requestRefresh has returned, so the tests poll for it before reading the
 * cached result. One test checks that disabled or unconfigured settings never reach the checker.
 * The other checks that a failed check keeps the last release it found.
 */
package com.aldanex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class CachedUpdateServiceTest {

    private static UpdateSettings settings(boolean enabled, String owner) {
        // Only the enabled flag and the owner vary between tests; the other arguments stay fixed.
        return new UpdateSettings(enabled, true, UpdateSource.GITHUB_RELEASES, owner, "AldaNex", 60, 10);
    }

    private static UpdateCheckResult await(CachedUpdateService service, UpdateStatus status) throws InterruptedException {
        // Polls every 10 ms for at most 200 tries, about two seconds. The assertEquals after the
        // loop then fails with the last status seen if the wanted one never came.
        for (int attempt = 0; attempt < 200 && service.status() != status; attempt++) {
            Thread.sleep(10);
        }
        assertEquals(status, service.status());
        return service.getCachedResult();
    }

    @Test
    void disabledOrUnconfiguredChecksNeverAsk() {
        // Any call to this checker fails the test, so both statuses below must be reached without
        // asking it.
        UpdateChecker failing = () -> {
            throw new AssertionError("asked");
        };
        try (CachedUpdateService disabled = new CachedUpdateService(settings(false, "owner"), failing, "1.0.0");
             CachedUpdateService unconfigured = new CachedUpdateService(settings(true, " "), failing, "1.0.0")) {
            disabled.start();
            unconfigured.start();
            // These statuses are read straight after start with no polling, so start has already
            // set them.
            assertEquals(UpdateStatus.DISABLED, disabled.status());
            assertEquals(UpdateStatus.NOT_CONFIGURED, unconfigured.status());
        }
    }

    @Test
    void aFailureKeepsTheLastKnownRelease() throws Exception {
        AtomicReference<UpdateReleaseInfo> release = new AtomicReference<>(new UpdateReleaseInfo("v1.0.0", "https://example.test/1"));
        UpdateChecker checker = () -> {
            UpdateReleaseInfo info = release.get();
            if (info == null) {
                throw new IOException("GitHub answered HTTP 500");
            }
            return info;
        };
        try (CachedUpdateService service = new CachedUpdateService(settings(true, "owner"), checker, "1.0.0")) {
            service.start();
            // "v1.0.0" against the running "1.0.0" counts as up to date, because the leading v is
            // ignored.
            await(service, UpdateStatus.UP_TO_DATE);

            release.set(new UpdateReleaseInfo("v1.1.0", "https://example.test/2"));
            service.requestRefresh();
            await(service, UpdateStatus.UPDATE_AVAILABLE);

            release.set(null);
            service.requestRefresh();
            UpdateCheckResult failed = await(service, UpdateStatus.FAILED);
            assertEquals(Optional.of("GitHub answered HTTP 500"), failed.errorMessage());
            // The failed result keeps both the error message and the version and link of the last
            // release seen.
            assertEquals(Optional.of("v1.1.0"), failed.latestVersion());
            assertEquals(Optional.of("https://example.test/2"), failed.releaseUrl());
        }
    }
}
