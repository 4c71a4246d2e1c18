/*
 * Records which kind of request started a navigation session.
 */
package com.aldanex.navigation.session;

public enum NavigationSessionSource {
    LANDMARK,
    GOTO,
    DEATH
}
