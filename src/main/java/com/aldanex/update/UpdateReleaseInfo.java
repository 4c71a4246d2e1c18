/*
 * Version string and release link returned by one release lookup.
 */
package com.aldanex.update;

public record UpdateReleaseInfo(String version, String releaseUrl) {
}
