package com.aldanex.navigation.format;

/** Formats the navigation direction arrow for action-bar output. */
public final class DirectionFormatter {

    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    /**
     * Returns the arrow from where the player faces to the target, in 45-degree sectors.
     * Minecraft's yaw is 0 towards +Z and grows clockwise seen from above.
     */
    public String formatArrow(float yaw, double deltaX, double deltaZ) {
        double targetYaw = Math.toDegrees(Math.atan2(-deltaX, deltaZ));
        double relative = ((targetYaw - yaw) % 360 + 360) % 360;
        return ARROWS[(int) Math.round(relative / 45) % ARROWS.length];
    }
}
