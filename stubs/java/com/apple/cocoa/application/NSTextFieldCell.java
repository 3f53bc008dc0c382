package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSTextFieldCell: its background and text colours.
 */
public class NSTextFieldCell extends NSCell {
    private boolean drawsBackground;
    private NSColor backgroundColor = NSColor.whiteColor();
    private NSColor textColor = NSColor.blackColor();

    public boolean drawsBackground() {
        return drawsBackground;
    }

    public void setDrawsBackground(boolean b) {
        drawsBackground = b;
    }

    public NSColor backgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(NSColor c) {
        backgroundColor = c;
    }

    public void setTextColor(NSColor c) {
        // The colour is only kept; no code here reads or draws with it, unlike Cocoa.
        textColor = c;
    }
}
