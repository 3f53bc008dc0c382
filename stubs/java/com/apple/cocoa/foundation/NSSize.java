/*
 * An immutable float width and height.
 */
package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSSize.
 */
public class NSSize {
    private float width, height;

    public NSSize(float w, float h) {
        width = w;
        height = h;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
