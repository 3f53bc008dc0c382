package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSMutableArray: an NSArray that grows.
 */
public class NSMutableArray extends NSArray {

    public void addObject(Object o) {
        objects.add(o);
    }
}
