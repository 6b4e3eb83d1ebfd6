/*
 * Maps each supported banner type to its width and height in dips, and finds the type that has a
 * given size.
 */
package com.renriria.sdk;

/**
 * Banner sizes that an {@link AdZoneView} can show, in dips.
 */
public enum AdZoneExpandableType {
    BANNER(320, 50),
    MEDIUM_RECTANGLE(300, 250),
    LEADERBOARD(728, 90);

    private final int width;
    private final int height;

    AdZoneExpandableType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the type of exactly this size, or null when no type has it
     */
    public static AdZoneExpandableType expandableFromSize(int width, int height) {
        // Only an exact match counts: 320 by 50 gives BANNER, while 320 by 51, or the swapped 50
        // by 320, gives null.
        for (AdZoneExpandableType type : values()) {
            if (type.width == width && type.height == height) {
                return type;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
