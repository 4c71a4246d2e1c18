/*
 * Decides whether a name is allowed by comparing its normalized form against the reserved, exact
 * and contains lists from WordFilterSettings, and returns the first match found.
 */
package com.aldanex.landmark.service;

import com.aldanex.landmark.name.LandmarkNameNormalizer;

import java.util.Objects;

public final class WordFilterService {
    private final WordFilterSettings settings;
    private final LandmarkNameNormalizer normalizer;

    public WordFilterService(WordFilterSettings settings) {
        this.settings = Objects.requireNonNull(settings, "settings");
        this.normalizer = new LandmarkNameNormalizer();
    }

    public NameFilterResult evaluate(String rawName) {
        // When filtering is off, every name is allowed without being normalized.
        if (!settings.enabled()) {
            return NameFilterResult.allowed();
        }

        final String comparable = normalizer.normalizeForComparison(
                rawName,
                settings.stripSymbolsForComparison()
        );

        // The lists are checked in the order reserved, exact, contains, and the first hit wins, so
        // a term in both the reserved and exact lists reports RESERVED. Entries are compared as
        // stored, so they must already be in the comparable form to match.
        for (String reserved : settings.reservedNames()) {
            if (comparable.equals(reserved)) {
                return NameFilterResult.blocked(NameFilterStatus.RESERVED, reserved);
            }
        }

        for (String exact : settings.exactWords()) {
            if (comparable.equals(exact)) {
                return NameFilterResult.blocked(NameFilterStatus.EXACT_BLOCKED, exact);
            }
        }

        for (String contains : settings.containsWords()) {
            if (comparable.contains(contains)) {
                return NameFilterResult.blocked(NameFilterStatus.CONTAINS_BLOCKED, contains);
            }
        }

        return NameFilterResult.allowed();
    }
}
