/*
 * Keeps only RGBA components, so calibrated and device colours come out alike here, while Cocoa
 * gives them different colour spaces.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSColor: red, green, blue and alpha. The named colours are shared instances,
 * as Cocoa's are.
 */
public class NSColor extends NSObject {
    private static final NSColor BLACK = new NSColor(0, 0, 0, 1);
    private static final NSColor BLUE = new NSColor(0, 0, 1, 1);
    private static final NSColor RED = new NSColor(1, 0, 0, 1);
    private static final NSColor WHITE = new NSColor(1, 1, 1, 1);

    private float red, green, blue, alpha;

    private NSColor(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    public static NSColor blackColor() {
        return BLACK;
    }

    public static NSColor blueColor() {
        return BLUE;
    }

    public static NSColor redColor() {
        return RED;
    }

    public static NSColor whiteColor() {
        return WHITE;
    }

    public static NSColor colorWithCalibratedRGB(float r, float g, float b, float a) {
        return new NSColor(r, g, b, a);
    }

    public static NSColor colorWithDeviceRGB(float r, float g, float b, float a) {
        return new NSColor(r, g, b, a);
    }

    public float redComponent() {
        return red;
    }
}
