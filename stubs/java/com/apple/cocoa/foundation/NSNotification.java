package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSNotification: a name and the object it is about.
 */
public class NSNotification extends NSObject {
    private String name;
    private Object object;

    public NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public Object object() {
        return object;
    }
}
