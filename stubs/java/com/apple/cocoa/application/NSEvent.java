/*
 * Keeps only type, location, subtype and key code: the factories drop the flags, time, window
 * number, characters, click count, pressure and data fields that Cocoa's events keep.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;

/**
 * Stand-in for Cocoa's NSEvent: its type, subtype, key code and location.
 */
public class NSEvent extends NSObject {
    public static final int LeftMouseDown = 1;
    public static final int KeyDown = 10;
    public static final int ApplicationDefined = 15;

    private int type;
    private short subtype;
    private short keyCode;
    private NSPoint location;

    private NSEvent(int type, NSPoint location, short subtype, short keyCode) {
        this.type = type;
        this.location = location;
        this.subtype = subtype;
        this.keyCode = keyCode;
    }

    public static NSEvent otherEvent(int type, NSPoint loc, int flags, double time, int wnum, Object ctx,
            short subtype, int d1, int d2) {
        return new NSEvent(type, loc, subtype, (short) 0);
    }

    public static NSEvent keyEvent(int type, NSPoint loc, int flags, double time, int wnum, Object ctx,
            String chars, String unmodChars, boolean repeat, short code) {
        return new NSEvent(type, loc, (short) 0, code);
    }

    public static NSEvent mouseEvent(int type, NSPoint loc, int flags, double time, int wnum, Object ctx,
            int eventNumber, int clickCount, float pressure) {
        return new NSEvent(type, loc, (short) 0, (short) 0);
    }

    public int type() {
        return type;
    }

    public short subtype() {
        return subtype;
    }

    public short keyCode() {
        return keyCode;
    }

    public NSPoint locationInWindow() {
        return location;
    }
}
