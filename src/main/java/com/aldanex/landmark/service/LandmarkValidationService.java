/*
 * Checks proposed landmark names before a create, rename or visibility change, and returns the
 * first rule that fails as a LandmarkValidationResult. Create and rename both run the private
 * validate pipeline: trimming, then length and word limits from LandmarkRules, then the
 * allowed-characters pattern and the WordFilterService verdict. Last comes a duplicate lookup in
 * the repository, using the normalizer's lookup form of the name. A visibility change skips the
 * text checks and only repeats the duplicate lookup for the landmark's stored normalized name.
 */
package com.aldanex.landmark.service;

import com.aldanex.data.repository.DatabaseLandmarkRepository;
import com.aldanex.landmark.model.Landmark;
import com.aldanex.landmark.model.LandmarkVisibility;
import com.aldanex.landmark.name.LandmarkNameNormalizer;

import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

public final class LandmarkValidationService {
    private final LandmarkNameNormalizer normalizer;
    private final WordFilterService wordFilterService;
    private final DatabaseLandmarkRepository repository;
    private final LandmarkRules rules;
    /**
     * Read from the rules once in the constructor, so a different pattern returned by rules later
     * is not used here.
     */
    private final Pattern allowedCharactersPattern;

    public LandmarkValidationService(
            LandmarkNameNormalizer normalizer,
            WordFilterService wordFilterService,
            DatabaseLandmarkRepository repository,
            LandmarkRules rules
    ) {
        this.normalizer = Objects.requireNonNull(normalizer, "normalizer");
        this.wordFilterService = Objects.requireNonNull(wordFilterService, "wordFilterService");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.rules = Objects.requireNonNull(rules, "rules");
        this.allowedCharactersPattern = rules.allowedCharactersPattern();
    }

    public LandmarkValidationResult validateForCreate(UUID ownerUuid, String rawName, LandmarkVisibility visibility) {
        // Passes null as the excluded id, since a landmark being created has no id yet.
        return validate(ownerUuid, rawName, visibility, null);
    }

    public LandmarkValidationResult validateForRename(
            Landmark landmark,
            String rawName,
            LandmarkVisibility targetVisibility
    ) {
        // Validates against the landmark's owner and the target visibility, and passes the
        // landmark's own id in the excluded-id slot of the duplicate lookups. requireId is called,
        // so the landmark must already have an id.
        return validate(landmark.ownerUuid(), rawName, targetVisibility, landmark.requireId());
    }

    public LandmarkValidationResult validateForVisibilityChange(
            Landmark landmark,
            LandmarkVisibility targetVisibility
    ) {
        // The stored normalized name is reused, so the name is not rechecked against the length,
        // character or word-filter rules.
        final String normalizedName = landmark.normalizedName();
        // Public names are checked for duplicates by name alone, whoever owns them; private names
        // are checked only within the same owner.
        final boolean duplicate = targetVisibility == LandmarkVisibility.PUBLIC
                ? repository.existsPublicByNormalizedName(normalizedName, landmark.requireId())
                : repository.existsPrivateByOwnerAndNormalizedName(landmark.ownerUuid(), normalizedName, landmark.requireId());

        if (duplicate) {
            return LandmarkValidationResult.invalid(
                    targetVisibility == LandmarkVisibility.PUBLIC
                            ? LandmarkValidationStatus.DUPLICATE_PUBLIC
                            : LandmarkValidationStatus.DUPLICATE_PRIVATE
            );
        }

        return LandmarkValidationResult.valid(normalizedName);
    }

    public LandmarkRules rules() {
        return rules;
    }

    private LandmarkValidationResult validate(
            UUID ownerUuid,
            String rawName,
            LandmarkVisibility visibility,
            Long excludedId
    ) {
        // A null name is treated as empty so it reports EMPTY instead of failing, and trimming
        // means " ab " is measured as "ab", length 2.
        final String trimmed = rawName == null ? "" : rawName.trim();

        if (trimmed.isEmpty()) {
            return LandmarkValidationResult.invalid(LandmarkValidationStatus.EMPTY);
        }
        if (trimmed.length() < rules.minLength()) {
            return LandmarkValidationResult.invalid(LandmarkValidationStatus.TOO_SHORT);
        }
        if (trimmed.length() > rules.maxLength()) {
            return LandmarkValidationResult.invalid(LandmarkValidationStatus.TOO_LONG);
        }

        // Splits on runs of whitespace. Because the text is trimmed and non-empty there is no
        // empty leading element, so "Old   Mill" gives two words, Old and Mill.
        final String[] words = trimmed.split("\\s+");
        if (words.length > rules.maxWords()) {
            return LandmarkValidationResult.invalid(LandmarkValidationStatus.TOO_MANY_WORDS);
        }

        for (String word : words) {
            if (word.length() > rules.maxWordLength()) {
                return LandmarkValidationResult.invalid(LandmarkValidationStatus.WORD_TOO_LONG);
            }
        }

        // matches() requires the whole trimmed name, spaces included, to fit the pattern, not just
        // some part of it.
        if (!allowedCharactersPattern.matcher(trimmed).matches()) {
            return LandmarkValidationResult.invalid(LandmarkValidationStatus.INVALID_CHARACTERS);
        }

        final NameFilterResult filterResult = wordFilterService.evaluate(trimmed);
        if (filterResult.status() != NameFilterStatus.ALLOWED) {
            // The ALLOWED branch only makes the switch exhaustive, since the surrounding if
            // already rules it out. The matched term is passed on with the status when present, or
            // null otherwise.
            return switch (filterResult.status()) {
                case RESERVED -> LandmarkValidationResult.invalid(
                        LandmarkValidationStatus.RESERVED,
                        filterResult.matchedTerm().orElse(null)
                );
                case EXACT_BLOCKED -> LandmarkValidationResult.invalid(
                        LandmarkValidationStatus.EXACT_BLOCKED,
                        filterResult.matchedTerm().orElse(null)
                );
                case CONTAINS_BLOCKED -> LandmarkValidationResult.invalid(
                        LandmarkValidationStatus.CONTAINS_BLOCKED,
                        filterResult.matchedTerm().orElse(null)
                );
                case ALLOWED -> throw new IllegalStateException("Unexpected allowed status.");
            };
        }

        // The duplicate check uses the lookup form, and that same form is what a valid result
        // carries back to the caller.
        final String normalizedName = normalizer.normalizeForLookup(trimmed);
        final boolean duplicate = visibility == LandmarkVisibility.PUBLIC
                ? repository.existsPublicByNormalizedName(normalizedName, excludedId)
                : repository.existsPrivateByOwnerAndNormalizedName(ownerUuid, normalizedName, excludedId);

        if (duplicate) {
            return LandmarkValidationResult.invalid(
                    visibility == LandmarkVisibility.PUBLIC
                            ? LandmarkValidationStatus.DUPLICATE_PUBLIC
                            : LandmarkValidationStatus.DUPLICATE_PRIVATE
            );
        }

        return LandmarkValidationResult.valid(normalizedName);
    }
}
