/*
 * An immutable pair of floats.
 */
package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSPoint.
 */
public class NSPoint {
    private float x, y;

    public NSPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
