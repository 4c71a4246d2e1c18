/*
 * Update checking exposed through a cached result; close narrows AutoCloseable so that it throws
 * no checked exception.
 */
package com.aldanex.update;

public interface UpdateService extends AutoCloseable {
    void start();

    void requestRefresh();

    UpdateCheckResult getCachedResult();

    default UpdateStatus status() {
        return getCachedResult().status();
    }

    UpdateSettings settings();

    @Override
    void close();
}
