/*
 * States an update check can report, from not running at all to a found update.
 */
package com.aldanex.update;

public enum UpdateStatus {
    DISABLED,
    NOT_CONFIGURED,
    CHECKING,
    FAILED,
    UP_TO_DATE,
    UPDATE_AVAILABLE
}
