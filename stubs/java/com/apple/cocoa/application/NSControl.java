package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSControl: a string value, and the action it sends to its target.
 */
public class NSControl extends NSView {
    private Object target;
    private NSSelector action;
    private String stringValue = "";

    public NSControl() {
    }

    public NSControl(NSRect frame) {
        super(frame);
    }

    public void setTarget(Object t) {
        target = t;
    }

    public Object target() {
        return target;
    }

    public void setAction(NSSelector s) {
        action = s;
    }

    public NSSelector action() {
        return action;
    }

    public String stringValue() {
        return stringValue;
    }

    public void setStringValue(String s) {
        stringValue = s == null ? "" : s;
    }

    public void setAttributedStringValue(NSAttributedString s) {
        setStringValue(s.string());
    }

    /**
     * A user's click: sends the action to the target.
     */
    public void performClick(Object sender) {
        NSApplication.sharedApplication().sendActionToTargetFromSender(action, target, this);
    }
}
