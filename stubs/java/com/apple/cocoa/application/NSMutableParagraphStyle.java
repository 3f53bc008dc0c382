package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSMutableParagraphStyle: an NSParagraphStyle whose line break mode is set.
 */
public class NSMutableParagraphStyle extends NSParagraphStyle {

    public void setLineBreakMode(int m) {
        lineBreakMode = m;
    }
}
