/*
 * An immutable width and height in dp with a display name. Equality needs width, height and name
 * to match, and the hash uses the name alone, which stays consistent because equal sizes always
 * share a name.
 */
package com.elviza.android.ads;

/**
 * A requested ad size in dp. Its string form, such as "320x50", is part of cache keys.
 */
public final class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE_300_250 = new AdSize(300, 250);
    public static final AdSize LEADERBOARD_728_90 = new AdSize(728, 90);
    /**
     * NATIVE is named "native" rather than "0x0", so it never equals new AdSize(0, 0).
     */
    public static final AdSize NATIVE = new AdSize(0, 0, "native");

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * Reads a size written as "300x250"; null for anything else.
     */
    public static AdSize parse(String size) {
        if (size == null) {
            return null;
        }
        // Example: " 300x250 " trims to "300x250" and splits into 300 and 250. "300x" gives one
        // part and so null, and "axb" throws NumberFormatException and also gives null.
        String[] parts = size.trim().split("x");
        try {
            return parts.length == 2 ? new AdSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height
                && ((AdSize) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
