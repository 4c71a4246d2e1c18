/*
 * Update-check settings whose constructor fills in defaults and clamps limits. Every instance
 * therefore has a non-null source, non-null owner and repository strings, at least five minutes
 * between checks and a timeout of at least three seconds.
 */
package com.aldanex.update;

import java.util.Objects;

public record UpdateSettings(
        boolean enabled,
        boolean notifyOnJoin,
        UpdateSource source,
        String githubOwner,
        String githubRepository,
        int checkIntervalMinutes,
        int requestTimeoutSeconds
) {
    private static final boolean DEFAULT_ENABLED = true;
    private static final boolean DEFAULT_NOTIFY_ON_JOIN = true;
    private static final UpdateSource DEFAULT_SOURCE = UpdateSource.GITHUB_RELEASES;
    private static final String DEFAULT_GITHUB_OWNER = "example-owner";
    private static final String DEFAULT_GITHUB_REPOSITORY = "AldaNex";
    private static final int DEFAULT_CHECK_INTERVAL_MINUTES = 60;
    private static final int DEFAULT_REQUEST_TIMEOUT_SECONDS = 10;

    public UpdateSettings {
        source = Objects.requireNonNullElse(source, DEFAULT_SOURCE);
        Objects.requireNonNull(source, "source");
        // A null owner or repository becomes empty, which isConfigured treats as not configured
        // instead of failing.
        githubOwner = Objects.requireNonNullElse(githubOwner, "");
        githubRepository = Objects.requireNonNullElse(githubRepository, "");
        // Values below the floor are raised, so 0 minutes becomes 5 and -1 seconds becomes 3.
        checkIntervalMinutes = Math.max(5, checkIntervalMinutes);
        requestTimeoutSeconds = Math.max(3, requestTimeoutSeconds);
    }

    public static UpdateSettings defaults() {
        return new UpdateSettings(
                DEFAULT_ENABLED,
                DEFAULT_NOTIFY_ON_JOIN,
                DEFAULT_SOURCE,
                DEFAULT_GITHUB_OWNER,
                DEFAULT_GITHUB_REPOSITORY,
                DEFAULT_CHECK_INTERVAL_MINUTES,
                DEFAULT_REQUEST_TIMEOUT_SECONDS
        );
    }

    public boolean isConfigured() {
        // Blank counts as missing, so an owner made only of spaces also leaves updates
        // unconfigured.
        return enabled && !githubOwner.isBlank() && !githubRepository.isBlank();
    }
}
