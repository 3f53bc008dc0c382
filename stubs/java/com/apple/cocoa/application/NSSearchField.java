package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSSearchField: a text field that sends its action as the user types.
 */
public class NSSearchField extends NSTextField {
}
