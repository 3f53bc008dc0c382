package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSAutoreleasePool: the Java heap needs no pool, so push and pop only pair up.
 */
public class NSAutoreleasePool extends NSObject {
    private static int depth = 0;

    public static synchronized int push() {
        return ++depth;
    }

    public static synchronized void pop(int p) {
        depth = p - 1;
    }
}
