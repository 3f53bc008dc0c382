package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSGregorianDate: an NSDate on the Gregorian calendar.
 */
public class NSGregorianDate extends NSDate {

    public NSGregorianDate(double secs, NSDate ref) {
        super(secs, ref);
    }
}
