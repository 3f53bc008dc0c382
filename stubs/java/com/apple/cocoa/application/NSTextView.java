package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSTextView: an NSText.
 */
public class NSTextView extends NSText {
}
