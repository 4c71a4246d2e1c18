/*
 * Immutable update-check state with one factory per situation. checking and failed carry forward
 * the previous latest version and URL, so a display does not lose them while a check runs or after
 * it fails.
 */
package com.aldanex.update;

import java.time.Instant;
import java.util.Optional;

public record UpdateCheckResult(
        UpdateStatus status,
        String currentVersion,
        Optional<String> latestVersion,
        Optional<String> releaseUrl,
        Optional<Instant> checkedAt,
        Optional<String> errorMessage
) {
    public static UpdateCheckResult disabled(String currentVersion) {
        return new UpdateCheckResult(
                UpdateStatus.DISABLED,
                currentVersion,
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                Optional.empty()
        );
    }

    /**
     * Same all-empty shape as disabled, differing only in status.
     */
    public static UpdateCheckResult notConfigured(String currentVersion) {
        return new UpdateCheckResult(
                UpdateStatus.NOT_CONFIGURED,
                currentVersion,
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                Optional.empty()
        );
    }

    /**
     * Also keeps the previous check time but clears any error message; a null previous gives
     * all-empty optionals.
     */
    public static UpdateCheckResult checking(String currentVersion, UpdateCheckResult previous) {
        return new UpdateCheckResult(
                UpdateStatus.CHECKING,
                currentVersion,
                previous == null ? Optional.empty() : previous.latestVersion(),
                previous == null ? Optional.empty() : previous.releaseUrl(),
                previous == null ? Optional.empty() : previous.checkedAt(),
                Optional.empty()
        );
    }

    /**
     * Sets checkedAt to now even though no version was fetched, so it records the attempt time,
     * not the last success.
     */
    public static UpdateCheckResult failed(String currentVersion, String errorMessage, UpdateCheckResult previous) {
        return new UpdateCheckResult(
                UpdateStatus.FAILED,
                currentVersion,
                previous == null ? Optional.empty() : previous.latestVersion(),
                previous == null ? Optional.empty() : previous.releaseUrl(),
                Optional.of(Instant.now()),
                Optional.ofNullable(errorMessage)
        );
    }

    public static UpdateCheckResult resolved(
            UpdateStatus status,
            String currentVersion,
            String latestVersion,
            String releaseUrl
    ) {
        return new UpdateCheckResult(
                status,
                currentVersion,
                Optional.ofNullable(latestVersion),
                Optional.ofNullable(releaseUrl),
                Optional.of(Instant.now()),
                Optional.empty()
        );
    }
}
