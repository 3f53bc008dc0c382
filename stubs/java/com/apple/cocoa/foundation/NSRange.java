package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSRange: a location and a length.
 */
public class NSRange {
    private int location, length;

    public NSRange(int loc, int len) {
        location = loc;
        length = len;
    }

    public int location() {
        return location;
    }

    public int length() {
        return length;
    }
}
