package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSize;

/**
 * Stand-in for Cocoa's NSImage: a placeholder that holds its name or path and its size; there are
 * no art files and nothing is drawn.
 */
public class NSImage extends NSObject {
    public static final int CompositeSourceOver = 2;

    private String name;
    private NSSize size = new NSSize(32, 32);
    private boolean scalesWhenResized;

    public NSImage(String path, boolean byRef) {
        name = path;
    }

    public static NSImage imageNamed(String n) {
        return new NSImage(n, true);
    }

    public void setScalesWhenResized(boolean b) {
        scalesWhenResized = b;
    }

    public NSSize size() {
        return size;
    }

    public void setSize(NSSize s) {
        size = s;
    }

    public void compositeToPoint(NSPoint p, int op) {
    }
}
