/*
 * Decides whether a release version string is newer than the running one by comparing
 * dot-separated numeric parts, then ranks a release above a pre-release when the numbers match.
 */
package com.aldanex.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PluginVersionComparator {
    public boolean isNewer(String candidateVersion, String currentVersion) {
        ParsedVersion candidate = parse(candidateVersion);
        ParsedVersion current = parse(currentVersion);

        // Missing parts count as zero, so 1.2 and 1.2.0 compare equal, and 1.10 beats 1.9 because
        // 10 > 9 numerically.
        int maxSize = Math.max(candidate.parts().size(), current.parts().size());
        for (int index = 0; index < maxSize; index++) {
            int left = index < candidate.parts().size() ? candidate.parts().get(index) : 0;
            int right = index < current.parts().size() ? current.parts().get(index) : 0;
            if (left != right) {
                return left > right;
            }
        }

        if (candidate.snapshot() != current.snapshot()) {
            // With equal numbers, a stable candidate is newer than a snapshot current (2.0 against
            // 2.0-SNAPSHOT), but never the reverse.
            return !candidate.snapshot();
        }
        return false;
    }

    private ParsedVersion parse(String version) {
        String normalized = version == null ? "" : version.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("v")) {
            normalized = normalized.substring(1);
        }

        boolean snapshot = normalized.contains("snapshot")
                || normalized.contains("-pre")
                || normalized.contains("beta")
                || normalized.contains("alpha");

        // Only text before the first - or + is numeric. Each segment keeps just its digits, so 3rc
        // becomes 3, and a digitless or overflowing segment becomes 0 through the caught parse
        // failure.
        String numeric = normalized.split("[-+]")[0];
        String[] segments = numeric.split("\\.");
        List<Integer> parts = new ArrayList<>();
        for (String segment : segments) {
            try {
                parts.add(Integer.parseInt(segment.replaceAll("[^0-9]", "")));
            } catch (NumberFormatException exception) {
                parts.add(0);
            }
        }
        return new ParsedVersion(parts, snapshot);
    }

    private record ParsedVersion(List<Integer> parts, boolean snapshot) {
    }
}
