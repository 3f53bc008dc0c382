package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSMutableIndexSet: an NSIndexSet that indexes are added to.
 */
public class NSMutableIndexSet extends NSIndexSet {

    public void addIndex(int i) {
        indexes.add(new Integer(i));
    }
}
