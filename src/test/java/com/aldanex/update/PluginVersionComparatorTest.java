/*
 * Checks PluginVersionComparator's isNewer on numeric parts, a leading v and pre-release suffixes.
 */
package com.aldanex.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PluginVersionComparatorTest {

    private final PluginVersionComparator comparator = new PluginVersionComparator();

    @Test
    void comparesNumbersPartByPart() {
        // Parts compare as numbers, so 10 beats 9, where text order would put "10" first.
        assertTrue(comparator.isNewer("v1.10.0", "1.9.9"));
        assertTrue(comparator.isNewer("1.0.1", "1.0"));
        // A missing part counts as zero and an upper-case V is ignored too, so these versions are
        // equal and not newer.
        assertFalse(comparator.isNewer("V1.0.0", "1.0"));
        assertFalse(comparator.isNewer("0.9", "1.0.0"));
    }

    @Test
    void aReleaseIsNewerThanThePreReleaseOfTheSameNumber() {
        // The same number without a suffix is newer than its suffixed form. A higher number still
        // wins over a suffix, as 1.2.1-alpha shows.
        assertTrue(comparator.isNewer("1.2.0", "1.2.0-SNAPSHOT"));
        assertFalse(comparator.isNewer("1.2.0-beta", "1.2.0"));
        assertTrue(comparator.isNewer("1.2.1-alpha", "1.2.0"));
    }
}
