/*
 * Fetches the latest release; CachedUpdateService turns any thrown exception into a failed result.
 */
package com.aldanex.update;

public interface UpdateChecker {
    UpdateReleaseInfo fetchLatestRelease() throws Exception;
}
