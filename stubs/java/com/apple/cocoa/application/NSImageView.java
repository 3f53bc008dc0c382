package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSImageView: the image it shows.
 */
public class NSImageView extends NSControl {
    private NSImage image;

    public void setImage(NSImage i) {
        image = i;
    }

    public NSImage image() {
        return image;
    }
}
