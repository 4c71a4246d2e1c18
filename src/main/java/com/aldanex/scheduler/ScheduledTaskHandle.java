/*
 * Cancels a repeating task no matter which scheduler created it.
 */
package com.aldanex.scheduler;

public interface ScheduledTaskHandle {
    void cancel();
}
