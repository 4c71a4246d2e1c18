/*
 * Checks for newer plugin releases on one daemon thread and keeps the latest outcome in an atomic
 * reference that readers query directly. start queues one immediate check and then repeats at the
 * configured interval, and requestRefresh queues extra checks. Each check publishes CHECKING and
 * then either the resolved status or a failure. Without configured settings no check runs, and the
 * initial result stays in place.
 */
package com.aldanex.update;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CachedUpdateService implements UpdateService {
    private final UpdateSettings settings;
    private final UpdateChecker checker;
    private final String currentVersion;
    private final PluginVersionComparator versionComparator;
    private final ScheduledExecutorService executor;
    private final AtomicReference<UpdateCheckResult> cachedResult;
    private final AtomicBoolean refreshInProgress;

    public CachedUpdateService(UpdateSettings settings, UpdateChecker checker, String currentVersion) {
        this.settings = Objects.requireNonNull(settings, "settings");
        this.checker = Objects.requireNonNull(checker, "checker");
        this.currentVersion = Objects.requireNonNull(currentVersion, "currentVersion");
        this.versionComparator = new PluginVersionComparator();
        // The daemon flag keeps the checker thread from holding the JVM open if close is never
        // called.
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AldaNex-UpdateChecker");
            thread.setDaemon(true);
            return thread;
        });
        this.refreshInProgress = new AtomicBoolean(false);
        this.cachedResult = new AtomicReference<>(initialResult());
    }

    @Override
    public void start() {
        if (!settings.isConfigured()) {
            return;
        }
        requestRefresh();
        // Fixed delay counts from the end of each check, so a slow request cannot make runs pile
        // up.
        executor.scheduleWithFixedDelay(
                this::safeRefresh,
                settings.checkIntervalMinutes(),
                settings.checkIntervalMinutes(),
                TimeUnit.MINUTES
        );
    }

    @Override
    public void requestRefresh() {
        if (!settings.isConfigured()) {
            return;
        }
        executor.execute(this::safeRefresh);
    }

    @Override
    public UpdateCheckResult getCachedResult() {
        return cachedResult.get();
    }

    @Override
    public UpdateSettings settings() {
        return settings;
    }

    @Override
    public void close() {
        // shutdownNow interrupts a running check and drops queued ones; later start or
        // requestRefresh calls are rejected by the executor.
        executor.shutdownNow();
    }

    private void safeRefresh() {
        if (!refreshInProgress.compareAndSet(false, true)) {
            return;
        }
        UpdateCheckResult previous = cachedResult.get();
        // Publishing CHECKING first shows that a check is running while keeping the last known
        // version and URL visible.
        cachedResult.set(UpdateCheckResult.checking(currentVersion, previous));
        try {
            UpdateReleaseInfo releaseInfo = checker.fetchLatestRelease();
            UpdateStatus status = versionComparator.isNewer(releaseInfo.version(), currentVersion)
                    ? UpdateStatus.UPDATE_AVAILABLE
                    : UpdateStatus.UP_TO_DATE;
            cachedResult.set(UpdateCheckResult.resolved(status, currentVersion, releaseInfo.version(), releaseInfo.releaseUrl()));
        } catch (Exception exception) {
            // Any exception, such as a null release info, becomes FAILED, carrying forward the
            // version and URL from the result read before this check.
            cachedResult.set(UpdateCheckResult.failed(currentVersion, exception.getMessage(), previous));
        } finally {
            refreshInProgress.set(false);
        }
    }

    private UpdateCheckResult initialResult() {
        if (!settings.enabled()) {
            return UpdateCheckResult.disabled(currentVersion);
        }
        if (!settings.isConfigured()) {
            return UpdateCheckResult.notConfigured(currentVersion);
        }
        return UpdateCheckResult.checking(currentVersion, null);
    }
}
