/*
 * Checks that DirectionFormatter turns a player's yaw and an x/z offset to a target into one of
 * eight arrows relative to where the player faces.
 */
package com.aldanex.navigation.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DirectionFormatterTest {

    private final DirectionFormatter formatter = new DirectionFormatter();

    @Test
    void facingSouthEachCompassPointHasItsArrow() {
        // deltas: south, south-west, west, north-west, north, north-east, east, south-east
        double[][] deltas = {{0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}};
        // With yaw 0 the player faces +z. The offset (0, 1) lies straight ahead and gets the up
        // arrow, and each further compass point turns the arrow one step.
        String[] arrows = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        for (int index = 0; index < deltas.length; index++) {
            assertEquals(arrows[index], formatter.formatArrow(0F, deltas[index][0], deltas[index][1]), arrows[index]);
        }
    }

    @Test
    void anyYawIsTakenModulo360AndRoundedToTheNearestSector() {
        assertEquals("↑", formatter.formatArrow(-90F, 10, 0));
        // -90 and 630 both reduce to 270 modulo 360, and in both cases the +x offset lies straight
        // ahead.
        assertEquals("↑", formatter.formatArrow(630F, 10, 0));
        assertEquals("↓", formatter.formatArrow(180F, 0, 5));
        assertEquals("↑", formatter.formatArrow(22F, 0, 1));
        // Eight sectors of 45 degrees switch at 22.5 degrees, so yaw 22 still gives the up arrow
        // and yaw 23 tips to the next one.
        assertEquals("↖", formatter.formatArrow(23F, 0, 1));
    }
}
