package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSMutableRect: an NSRect whose origin and size change.
 */
public class NSMutableRect extends NSRect {

    public NSMutableRect() {
    }

    public NSMutableRect(NSRect r) {
        super(r);
    }

    public void setOrigin(NSPoint p) {
        x = p.x();
        y = p.y();
    }

    public void setSize(NSSize s) {
        width = s.width();
        height = s.height();
    }
}
