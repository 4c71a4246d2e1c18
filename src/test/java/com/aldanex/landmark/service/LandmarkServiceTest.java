/*
 * Tests LandmarkService lookups, ownership checks and paging over the fixture's database. Every
 * landmark is created through the service, and the assertions compare ids and names from the
 * results.
 */
package com.aldanex.landmark.service;

import static com.aldanex.landmark.model.LandmarkVisibility.PRIVATE;
import static com.aldanex.landmark.model.LandmarkVisibility.PUBLIC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldanex.landmark.model.Landmark;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LandmarkServiceTest extends LandmarkRepositoryFixture {

    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();

    @Test
    void ownPrivateLandmarksComeBeforePublicOnesAndOthersPrivateOnesStayHidden() {
        Landmark plaza = create(ALEX, "Plaza", PUBLIC, 0);
        Landmark stevesPlaza = create(STEVE, "Plaza", PRIVATE, 1);
        Landmark alexCave = create(ALEX, "Cave", PRIVATE, 2);

        // Steve has his own private "Plaza" and can also see Alex's public one, and the lookup
        // picks his private one. Alex, who has no private Plaza, gets the public one.
        assertEquals(stevesPlaza.id(), service.findAccessible(STEVE, "plaza").orElseThrow().id());
        assertEquals(plaza.id(), service.findAccessible(ALEX, "plaza").orElseThrow().id());
        assertTrue(service.findAccessible(STEVE, "cave").isEmpty());
        // Another owner's private landmark stays hidden even when asked for by its exact id.
        assertTrue(service.findAccessibleById(STEVE, alexCave.requireId()).isEmpty());
        assertEquals(plaza.id(), service.findAccessibleById(STEVE, plaza.requireId()).orElseThrow().id());
        // Steve can reach two landmarks named Plaza yet gets the name once. Alex's list shows the
        // names sorted: Cave, then Plaza.
        assertEquals(List.of("Plaza"), service.accessibleNames(STEVE));
        assertEquals(List.of("Cave", "Plaza"), service.accessibleNames(ALEX));
    }

    @Test
    void onlyTheOwnerChangesOrRemovesALandmark() {
        create(ALEX, "Plaza", PUBLIC, 0);
        create(ALEX, "Cave", PRIVATE, 1);
        // Steve gets NOT_FOUND even for Alex's public Plaza, so a landmark he does not own reads
        // as missing rather than refused.
        assertEquals(LandmarkMutationStatus.NOT_FOUND, service.removeOwn(STEVE, "plaza").status());
        assertEquals(LandmarkMutationStatus.NOT_FOUND, service.renameOwn(STEVE, "cave", "Den").status());
        assertEquals(LandmarkMutationStatus.NOT_FOUND, service.updatePrivacyOwn(STEVE, "plaza", PRIVATE).status());
        assertEquals(LandmarkMutationStatus.REMOVED, service.removeOwn(ALEX, "plaza").status());
        // Removing Plaza freed the marker at x = 0, but Cave still holds x = 1, so Steve's "Mine"
        // at 1, 64, 0 is refused.
        assertEquals(LandmarkMutationStatus.MARKER_OCCUPIED,
                service.createPlayerLandmark(STEVE, "world", 1, 64, 0, "Mine", PRIVATE).status());
    }

    @Test
    void pagesAreClampedToTheExistingOnes() {
        // With no landmarks, a request for page 3 gives page 1 of 1 with 0 entries.
        assertEquals(new LandmarkPage(List.of(), 1, 1, 0), service.listAccessible(STEVE, 3));
        for (int index = 0; index < 4; index++) {
            create(STEVE, "Spot " + (char) ('a' + index), PRIVATE, index);
        }
        // Page -2 is raised to 1. Four entries at two per page give 2 pages.
        LandmarkPage first = service.listAccessible(STEVE, -2);
        assertEquals(List.of(1, 2, 4), List.of(first.page(), first.totalPages(), first.totalEntries()));
        assertEquals(List.of("Spot a", "Spot b"), first.entries().stream().map(Landmark::originalName).toList());
        // Page 9 is lowered to the last page, 2, which holds the third and fourth names.
        LandmarkPage last = service.listAccessible(STEVE, 9);
        assertEquals(2, last.page());
        assertEquals(List.of("Spot c", "Spot d"), last.entries().stream().map(Landmark::originalName).toList());
    }
}
