package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSTextField: displaying it prints its string value.
 */
public class NSTextField extends NSControl {

    public void displayIfNeeded() {
        System.out.println(stringValue());
    }
}
