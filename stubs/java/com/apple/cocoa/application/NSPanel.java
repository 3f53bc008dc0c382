package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSPanel: a window, with the return codes of its buttons.
 */
public class NSPanel extends NSWindow {
    public static final int OKButton = 1;
    public static final int CancelButton = 0;
}
