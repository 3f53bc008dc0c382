package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;

/**
 * Stand-in for Cocoa's NSBezierPath: the rectangle it outlines; nothing is drawn.
 */
public class NSBezierPath extends NSObject {
    private NSRect rect;

    public static NSBezierPath bezierPathWithRect(NSRect r) {
        NSBezierPath path = new NSBezierPath();
        path.rect = r;
        return path;
    }

    public void stroke() {
    }
}
