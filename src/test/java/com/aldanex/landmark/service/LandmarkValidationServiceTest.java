/*
 * Tests LandmarkValidationService on its own, over the fixture's database and bounds, for name
 * length, word count, filter refusals and duplicate checks. Each duplicate check depends on the
 * visibility, the owner and the landmark being changed.
 */
package com.aldanex.landmark.service;

import static com.aldanex.landmark.model.LandmarkVisibility.PRIVATE;
import static com.aldanex.landmark.model.LandmarkVisibility.PUBLIC;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldanex.landmark.model.Landmark;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class LandmarkValidationServiceTest extends LandmarkRepositoryFixture {

    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();

    @Test
    void namesAtTheBoundsPassAndOneBeyondIsRefused() {
        assertEquals(LandmarkValidationStatus.VALID, status("Abc"));
        assertEquals(LandmarkValidationStatus.TOO_SHORT, status("Ab"));
        // 16 letters plus a space plus 15 letters is exactly 32 characters, the longest name
        // allowed. One more letter makes 33 characters and TOO_LONG.
        assertEquals(LandmarkValidationStatus.VALID, status("a".repeat(16) + " " + "b".repeat(15)));
        assertEquals(LandmarkValidationStatus.TOO_LONG, status("a".repeat(16) + " " + "b".repeat(16)));
        assertEquals(LandmarkValidationStatus.TOO_MANY_WORDS, status("One Two Six"));
        // Seventeen letters fit the 32-character limit and are a single word, so only the
        // 16-character word limit refuses them.
        assertEquals(LandmarkValidationStatus.WORD_TOO_LONG, status("a".repeat(17)));
        // A null name gives the EMPTY status instead of an exception.
        assertEquals(LandmarkValidationStatus.EMPTY, validation.validateForCreate(STEVE, null, PRIVATE).status());
    }

    @Test
    void filterRefusalsCarryTheMatchedTerm() {
        LandmarkValidationResult reserved = validation.validateForCreate(STEVE, "Spawn", PUBLIC);
        assertEquals(LandmarkValidationStatus.RESERVED, reserved.status());
        // The matched term comes back in lower case ("spawn") even though the name was typed
        // "Spawn".
        assertEquals("spawn", reserved.matchedTerm().orElseThrow());
        // "Bullshit" is refused because it contains "shit", and that inner term is the one
        // reported.
        assertEquals("shit", validation.validateForCreate(STEVE, "Bullshit", PUBLIC).matchedTerm().orElseThrow());
    }

    @Test
    void duplicatesDependOnVisibilityOwnerAndTheLandmarkItself() {
        Landmark home = create(STEVE, "Home", PRIVATE, 0);
        create(ALEX, "Plaza", PUBLIC, 1);
        // "HOME" matches Steve's private "Home" whatever the case. Alex may still use the name, as
        // the next line shows.
        assertEquals(LandmarkValidationStatus.DUPLICATE_PRIVATE, validation.validateForCreate(STEVE, "HOME", PRIVATE).status());
        assertEquals(LandmarkValidationStatus.VALID, validation.validateForCreate(ALEX, "Home", PRIVATE).status());
        assertEquals(LandmarkValidationStatus.DUPLICATE_PUBLIC, validation.validateForCreate(STEVE, "plaza", PUBLIC).status());
        // Renaming a landmark to its own name in other case is valid, because it does not clash
        // with itself.
        assertEquals(LandmarkValidationStatus.VALID, validation.validateForRename(home, "HOME", PRIVATE).status());

        Landmark alexHome = create(ALEX, "Home", PRIVATE, 2);
        // Alex's private Home does not stop Steve's Home from going public.
        assertEquals(LandmarkValidationStatus.VALID, validation.validateForVisibilityChange(home, PUBLIC).status());
        service.updatePrivacyOwn(STEVE, "home", PUBLIC);
        assertEquals(LandmarkValidationStatus.DUPLICATE_PUBLIC,
                validation.validateForVisibilityChange(alexHome, PUBLIC).status());
        // Steve may create a private "Home" again because his first one is now public. Turning
        // that public one back to private then meets this new one.
        create(STEVE, "Home", PRIVATE, 3);
        assertEquals(LandmarkValidationStatus.DUPLICATE_PRIVATE,
                validation.validateForVisibilityChange(repository.findPublicByNormalizedName("home").orElseThrow(), PRIVATE).status());
    }

    private LandmarkValidationStatus status(String name) {
        return validation.validateForCreate(STEVE, name, PRIVATE).status();
    }
}
