package com.aldanex.navigation.model;

/** Result of attempting to start a navigation session. */
public enum NavigationStartResult {
    STARTED,
    NOT_FOUND,
    TARGET_IN_ANOTHER_WORLD
}
