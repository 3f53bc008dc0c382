package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSFont: a name and a size.
 */
public class NSFont extends NSObject {
    private String name;
    private float size;

    private NSFont(String name, float size) {
        this.name = name;
        this.size = size;
    }

    public static NSFont fontWithNameAndSize(String name, float size) {
        return new NSFont(name, size);
    }
}
