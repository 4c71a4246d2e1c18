/*
 * Tests navigation to a landmark with /path find, to coordinates with /path goto and to the last
 * death with /path death, and its end by /path stop, by quitting or by changing world. Checks read
 * the action bar (arrow, target name, distance), the compass target and chat messages. After each
 * move the tests advance the server by UPDATE_TICKS so that one periodic update has run before the
 * next check.
 */
package com.aldanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldanex.stubs.server.StandInPlayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 6-9: navigation to a landmark, to coordinates and to the last death, and stopping it. */
class NavigationJobsTest extends StandInServerTest {

    // The update task runs every 20 ticks and hands each player's update to the next tick.
    private static final int UPDATE_TICKS = 21;

    @Test
    void findGuidesWithArrowAndCompassUntilArrival() {
        StandInPlayer steve = join("Steve");
        say(steve, "/path create Home");
        // Home's block centre is 0.5, 0.5, so standing at 0.5, -99.5 puts it exactly 100 blocks
        // away along +Z; yaw 0 faces +Z, hence the up arrow.
        moveTo(steve, 0.5, -99.5, 0F);
        assertEquals("[AldaNex] Navigating to Home. /path stop ends it.", say(steve, "/path find home"));
        assertEquals("↑ Home 100 blocks", steve.actionBars().getLast());
        assertEquals("world 0.5 64.0 0.5", steve.compassTarget().toString());

        // Yaw 90 faces -X: the target bearing is atan2(-0, 100) = 0 degrees, relative (0 - 90) mod
        // 360 = 270, 270 / 45 = 6, and ARROWS[6] is the left arrow.
        moveTo(steve, 0.5, -99.5, 90F);
        server.tick(UPDATE_TICKS);
        assertEquals("← Home 100 blocks", steve.actionBars().getLast());

        // From 3, 1 to 0.5, 0.5 is sqrt(2.5² + 0.5²), about 2.55 blocks, which counts as arrival,
        // so the route ends and later updates send no more action bars.
        moveTo(steve, 3, 1, 0F);
        server.tick(UPDATE_TICKS);
        assertEquals("[AldaNex] You have arrived at Home.", steve.messages().getLast());
        int bars = steve.actionBars().size();
        server.tick(UPDATE_TICKS);
        assertEquals(bars, steve.actionBars().size());
    }

    @Test
    void findRefusesOtherWorldsAndUnknownNamesAndStopsWhenTheLandmarkGoes() {
        StandInPlayer steve = join("Steve");
        say(steve, "/path create Home");
        server.teleport(steve, "world_nether", 0, 64, 0, 0F);
        assertEquals("[AldaNex] Home is in the world world.", say(steve, "/path find Home"));
        assertEquals("[AldaNex] Landmark Nowhere was not found.", say(steve, "/path find Nowhere"));

        server.teleport(steve, "world", 40, 64, 0, 0F);
        String entry = say(steve, "/path list");
        // Cuts the click command out of the first list entry, from after 'click: ' to the end of
        // that line, and runs it as a click would.
        String click = entry.substring(entry.indexOf("click: ") + "click: ".length(), entry.indexOf('\n', entry.indexOf("click: ")));
        assertEquals("[AldaNex] Navigating to Home. /path stop ends it.", say(steve, click));
        // Removing the target ends the route at the next update, with a message naming the cause.
        say(steve, "/path remove Home");
        server.tick(UPDATE_TICKS);
        assertEquals("[AldaNex] Navigation stopped: Home was removed.", steve.messages().getLast());
    }

    @Test
    void gotoRoutesHorizontallyToValidCoordinates() {
        StandInPlayer steve = join("Steve");
        server.teleport(steve, "world", 0, 200, 0, 0F);
        // From 0, 0 the distance is sqrt(300² + 400²) = 500 and z 400.5 is shown as 400; the
        // bearing atan2(300, 400) is about 36.9 degrees, 36.9 / 45 rounds to 1, the up-right
        // arrow.
        assertEquals("[AldaNex] Navigating to (-300, 400).", say(steve, "/path goto -300 400.5"));
        assertEquals("↗ (-300, 400) 500 blocks", steve.actionBars().getLast());
        // Missing z, a non-number, a value past the 30,000,000 world limit and NaN all get the
        // same usage reply.
        for (String bad : List.of("/path goto 10", "/path goto ten 5", "/path goto 30000001 0", "/path goto 0 NaN")) {
            assertEquals("[AldaNex] Usage: /path goto [x] [z], with coordinates inside the world.", say(steve, bad), bad);
        }
    }

    @Test
    void deathRoutesAcrossWorldsAndIsClearedOnArrival() {
        StandInPlayer steve = join("Steve");
        assertEquals("[AldaNex] No death has been recorded for you.", say(steve, "/path death"));
        moveTo(steve, 100, 0, 0F);
        // The death is recorded in world, so asking from the nether names that world and the route
        // waits until the player is back there.
        server.die(steve);
        server.teleport(steve, "world_nether", 0, 64, 0, 0F);
        assertEquals("[AldaNex] You died in the world world; the route resumes there.\n"
                + "[AldaNex] Navigating to Death point.", say(steve, "/path death"));
        // Yaw 270 faces +X: the bearing to x 100 is -90 degrees, ((-90 - 270) mod 360 + 360) mod
        // 360 = 0, so the arrow points straight up.
        server.teleport(steve, "world", 0, 64, 0, 270F);
        server.tick(UPDATE_TICKS);
        assertEquals("↑ Death point 100 blocks", steve.actionBars().getLast());
        // Arrival at the death point also clears it, so a second /path death finds nothing.
        moveTo(steve, 98, 0, 0F);
        server.tick(UPDATE_TICKS);
        assertEquals("[AldaNex] You have arrived at Death point.", steve.messages().getLast());
        assertEquals("[AldaNex] No death has been recorded for you.", say(steve, "/path death"));
    }

    @Test
    void navigationStopsByCommandQuitOrWorldChange() {
        StandInPlayer steve = join("Steve");
        say(steve, "/path create Home");
        moveTo(steve, 50, 0, 0F);
        assertEquals("[AldaNex] You are not navigating anywhere.", say(steve, "/path stop"));
        say(steve, "/path find Home");
        assertEquals("[AldaNex] Navigation to Home stopped.", say(steve, "/path stop"));

        say(steve, "/path find Home");
        // Changing world ends the route and names the reason.
        server.teleport(steve, "world_the_end", 0, 64, 0, 0F);
        assertEquals("[AldaNex] Navigation to Home stopped: it is in another world.", steve.messages().getLast());

        server.teleport(steve, "world", 50, 64, 0, 0F);
        say(steve, "/path find Home");
        int received = steve.messages().size();
        int bars = steve.actionBars().size();
        // Quitting drops the route without sending anything, and a rejoined Steve is no longer
        // navigating.
        server.quit(steve);
        server.tick(UPDATE_TICKS);
        assertEquals(received, steve.messages().size());
        assertEquals(bars, steve.actionBars().size());
        assertNull(server.player("Steve"));
        assertTrue(say(join("Steve"), "/path stop").contains("You are not navigating anywhere."));
    }
}
