/*
 * A TreeSet of Integer keeps the indexes sorted and unique, and each lookup answers NotFound when
 * no index matches.
 */
package com.apple.cocoa.foundation;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Stand-in for Cocoa's NSIndexSet: a sorted set of indexes. Integer.MAX_VALUE (NSNotFound) answers
 * when no index is left.
 */
public class NSIndexSet extends NSObject {
    public static final int NotFound = Integer.MAX_VALUE;

    protected TreeSet indexes = new TreeSet();

    public NSIndexSet() {
    }

    public NSIndexSet(int i) {
        indexes.add(new Integer(i));
    }

    public int count() {
        return indexes.size();
    }

    public int firstIndex() {
        return indexes.isEmpty() ? NotFound : ((Integer) indexes.first()).intValue();
    }

    public int lastIndex() {
        return indexes.isEmpty() ? NotFound : ((Integer) indexes.last()).intValue();
    }

    public int indexLessThanIndex(int i) {
        SortedSet head = indexes.headSet(new Integer(i));
        return head.isEmpty() ? NotFound : ((Integer) head.last()).intValue();
    }

    public int indexGreaterThanIndex(int i) {
        SortedSet tail = indexes.tailSet(new Integer(i + 1));
        return tail.isEmpty() ? NotFound : ((Integer) tail.first()).intValue();
    }
}
