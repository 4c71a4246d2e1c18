/*
 * Holds the word filter's verdict together with the list entry that triggered it, if any.
 */
package com.aldanex.landmark.service;

import java.util.Optional;

public record NameFilterResult(
        NameFilterStatus status,
        Optional<String> matchedTerm
) {
    public static NameFilterResult allowed() {
        return new NameFilterResult(NameFilterStatus.ALLOWED, Optional.empty());
    }

    /**
     * A null term gives an empty Optional rather than an error.
     */
    public static NameFilterResult blocked(NameFilterStatus status, String matchedTerm) {
        return new NameFilterResult(status, Optional.ofNullable(matchedTerm));
    }
}
