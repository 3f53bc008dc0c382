package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

/**
 * Stand-in for Cocoa's NSGraphics: there is no screen to draw on, so drawing does nothing.
 */
public class NSGraphics {

    public static void fillRectListWithColors(NSRect[] rects, NSColor[] colors) {
    }
}
