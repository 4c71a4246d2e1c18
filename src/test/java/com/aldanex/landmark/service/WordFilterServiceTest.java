/*
 * Checks WordFilterService matching order and symbol stripping with a filter whose terms carry
 * padding and mixed case.
 */
package com.aldanex.landmark.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class WordFilterServiceTest {

    /**
     * " Admin " and "SHIT" are written padded and in upper case. The expectations below show that
     * they match trimmed and without regard to case.
     */
    private static NameFilterResult evaluate(boolean stripSymbols, String name) {
        return new WordFilterService(new WordFilterSettings(
                true, Set.of(" Admin "), Set.of("SHIT"), Set.of("spawn", "admin hq"), stripSymbols)).evaluate(name);
    }

    @Test
    void reservedExactAndContainedWordsAreRefusedInThatOrder() {
        // "  ADMIN   hq " matches the reserved "admin hq" once it is lowercased and its spaces are
        // collapsed. Reserved terms are checked before exact ones.
        assertEquals(NameFilterResult.blocked(NameFilterStatus.RESERVED, "admin hq"), evaluate(false, "  ADMIN   hq "));
        assertEquals(NameFilterResult.blocked(NameFilterStatus.EXACT_BLOCKED, "admin"), evaluate(false, "admin"));
        assertEquals(NameFilterResult.blocked(NameFilterStatus.CONTAINS_BLOCKED, "shit"), evaluate(false, "Shitty Hut"));
        // "admin" is blocked only as the whole name and is not in the contained list, so
        // "Administration" passes.
        assertEquals(NameFilterResult.allowed(), evaluate(false, "Administration"));
    }

    @Test
    void symbolsAreStrippedOnlyWhenConfigured() {
        assertEquals(NameFilterResult.allowed(), evaluate(false, "spawn_"));
        // With stripping on, "s-p-a-w-n" loses its dashes and becomes the reserved "spawn".
        // Without stripping, "spawn_" is not matched.
        assertEquals(NameFilterResult.blocked(NameFilterStatus.RESERVED, "spawn"), evaluate(true, "s-p-a-w-n"));
        assertEquals(NameFilterResult.allowed(), new WordFilterService(WordFilterSettings.disabled()).evaluate("spawn"));
    }
}
