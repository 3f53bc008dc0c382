package com.apple.cocoa.foundation;

import java.util.Vector;

/**
 * Stand-in for Cocoa's NSArray: an ordered list of objects.
 */
public class NSArray extends NSObject {
    protected Vector objects = new Vector();

    public NSArray() {
    }

    public NSArray(Object o) {
        objects.add(o);
    }

    /**
     * A null element is kept here, though Cocoa arrays cannot hold nil.
     */
    public NSArray(Object[] a) {
        for (int i = 0; i < a.length; i++) {
            objects.add(a[i]);
        }
    }

    public int count() {
        return objects.size();
    }

    public Object objectAtIndex(int i) {
        return objects.get(i);
    }

    public void getObjects(Object[] a) {
        for (int i = 0; i < a.length && i < objects.size(); i++) {
            a[i] = objects.get(i);
        }
    }
}
