package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

/**
 * Stand-in for Cocoa's NSView: a frame, a tag and the dragged types it accepts; nothing is drawn.
 */
public class NSView extends NSResponder {
    private NSRect frame;
    private int tag;
    private int autoresizingMask;
    private NSView nextKeyView;
    private NSArray draggedTypes = new NSArray();

    public NSView() {
        this(new NSRect());
    }

    public NSView(NSRect frame) {
        this.frame = frame;
    }

    public NSRect bounds() {
        return new NSRect(0, 0, frame.size().width(), frame.size().height());
    }

    public boolean isFlipped() {
        return false;
    }

    public void setNextKeyView(NSView v) {
        nextKeyView = v;
    }

    public void displayIfNeeded() {
    }

    public void setAutoresizingMask(int m) {
        autoresizingMask = m;
    }

    public void registerForDraggedTypes(NSArray types) {
        draggedTypes = types;
    }

    public NSPoint convertPointFromView(NSPoint p, NSView v) {
        // Returns the point unconverted; Cocoa maps it between the two views' coordinate systems.
        return p;
    }

    public int tag() {
        return tag;
    }

    public void setTag(int t) {
        tag = t;
    }
}
