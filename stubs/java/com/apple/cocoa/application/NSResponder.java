package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSResponder: a key press that no subclass handles goes nowhere.
 */
public class NSResponder extends NSObject {

    public void keyDown(NSEvent e) {
    }
}
