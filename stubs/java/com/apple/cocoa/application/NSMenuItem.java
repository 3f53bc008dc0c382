package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSMenuItem: a title, a tag, whether it is enabled, and the action it sends to
 * its target.
 */
public class NSMenuItem extends NSObject {
    private String title = "";
    private int tag;
    private boolean enabled = true;
    private NSSelector action;
    private Object target;

    public int tag() {
        return tag;
    }

    public void setTag(int t) {
        tag = t;
    }

    public String title() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public NSSelector action() {
        return action;
    }

    public void setAction(NSSelector s) {
        action = s;
    }

    public Object target() {
        return target;
    }

    public void setTarget(Object t) {
        target = t;
    }
}
