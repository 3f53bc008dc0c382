package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSParagraphStyle: its line break mode.
 */
public class NSParagraphStyle extends NSObject {
    protected int lineBreakMode;
}
