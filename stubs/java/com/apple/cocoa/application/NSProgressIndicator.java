package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSProgressIndicator: its range and value.
 */
public class NSProgressIndicator extends NSView {
    private double minValue, maxValue = 100, value;
    private boolean threaded;

    public void setMinValue(double v) {
        minValue = v;
    }

    public void setMaxValue(double v) {
        maxValue = v;
    }

    public double maxValue() {
        return maxValue;
    }

    public void setDoubleValue(double v) {
        value = v;
    }

    public double doubleValue() {
        return value;
    }

    /**
     * Only records the flag; nothing animates here.
     */
    public void setUsesThreadedAnimation(boolean b) {
        threaded = b;
    }

    public void incrementBy(double d) {
        value += d;
    }
}
