/*
 * drawWithFrameInView is empty, unlike Cocoa's, which draws the cell.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

/**
 * Stand-in for Cocoa's NSCell: its image; nothing is drawn.
 */
public class NSCell extends NSObject {
    private NSImage image;
    private boolean highlighted;

    public NSImage image() {
        return image;
    }

    public void setImage(NSImage i) {
        image = i;
    }

    public NSSize cellSize() {
        return image == null ? new NSSize(0, 0) : image.size();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void drawWithFrameInView(NSRect f, NSView v) {
    }
}
