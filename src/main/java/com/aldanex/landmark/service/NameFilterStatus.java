/*
 * Lists the verdicts the word filter can give a name.
 */
package com.aldanex.landmark.service;

public enum NameFilterStatus {
    ALLOWED,
    RESERVED,
    EXACT_BLOCKED,
    CONTAINS_BLOCKED
}
