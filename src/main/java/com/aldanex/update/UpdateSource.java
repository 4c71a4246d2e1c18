/*
 * Where release information is looked up; only one kind exists.
 */
package com.aldanex.update;

public enum UpdateSource {
    GITHUB_RELEASES
}
