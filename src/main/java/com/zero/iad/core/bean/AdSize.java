/*
 * Immutable banner sizes in dp with three full-width presets; width and height are set only by the
 * constructor and have no getters.
 */
package com.zero.iad.core.bean;

/**
 * Banner sizes in dp; a width of -1 fills the parent.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
