/*
 * Builds name keys. The lookup form trims, collapses whitespace runs to one space and lowercases
 * with the root locale. The comparison form can also drop every character that is not a letter,
 * digit or space.
 */
package com.aldanex.landmark.name;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public final class LandmarkNameNormalizer {
  private static final Pattern MULTIPLE_SPACES = Pattern.compile("\\s+");
  private static final Pattern NON_ALNUM_SPACE = Pattern.compile("[^\\p{IsAlphabetic}\\p{IsDigit} ]");

  public String normalizeForLookup(String input) {
    Objects.requireNonNull(input, "input");
    String collapsed = MULTIPLE_SPACES.matcher(input.trim()).replaceAll(" ");
    return collapsed.toLowerCase(Locale.ROOT);
  }

  public String normalizeForComparison(String input, boolean stripSymbols) {
    String normalized = normalizeForLookup(input);
    if (!stripSymbols) {
      return normalized;
    }
    String stripped = NON_ALNUM_SPACE.matcher(normalized).replaceAll("");
    // Collapses spaces again because removing symbols can leave doubled or edge spaces. For
    // example, "a - b" becomes "a  b" and then "a b".
    return MULTIPLE_SPACES.matcher(stripped.trim()).replaceAll(" ");
  }
}
