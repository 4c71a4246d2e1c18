/*
 * Lists the ways navigation can end, each paired with a message key string.
 */
package com.aldanex.navigation.model;

/** Reasons why navigation can stop. */
public enum NavigationStopReason {
    MANUAL("navigation.stopped.manual"),
    ARRIVED("navigation.stopped.arrived"),
    LANDMARK_REMOVED("navigation.stopped.removed"),
    TARGET_IN_ANOTHER_WORLD("navigation.stopped.other-world"),
    /**
     * Built with a null key, so messageKey() returns null for this reason.
     */
    PLAYER_QUIT(null);

    private final String messageKey;

    NavigationStopReason(String messageKey) {
        this.messageKey = messageKey;
    }

    public String messageKey() {
        return messageKey;
    }
}
