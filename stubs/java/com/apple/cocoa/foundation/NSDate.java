package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSDate: a moment, kept as seconds since 1970-01-01 00:00 UTC.
 */
public class NSDate extends NSObject {
    public static final NSDate DateFor1970 = new NSDate(0, null);

    protected double secondsSince1970;

    /**
     * The moment secs seconds from now.
     */
    public NSDate(double secs) {
        secondsSince1970 = System.currentTimeMillis() / 1000.0 + secs;
    }

    /**
     * The moment secs seconds after ref; a null ref is 1970.
     */
    public NSDate(double secs, NSDate ref) {
        secondsSince1970 = (ref == null ? 0 : ref.secondsSince1970) + secs;
    }

    public double timeIntervalSince1970() {
        return secondsSince1970;
    }
}
