/*
 * Static, non-instantiable helper that joins a slice of command arguments with single spaces.
 */
package com.aldanex.command;

import java.util.Arrays;

final class PathCommandArguments {
    private PathCommandArguments() {
    }

    static String joinRange(String[] args, int fromInclusive, int toExclusive) {
        // Negative, reversed or overlong bounds throw; equal bounds give an empty string.
        if (fromInclusive < 0 || toExclusive < fromInclusive || toExclusive > args.length) {
            throw new IllegalArgumentException("Invalid argument range.");
        }
        return String.join(" ", Arrays.copyOfRange(args, fromInclusive, toExclusive));
    }
}
