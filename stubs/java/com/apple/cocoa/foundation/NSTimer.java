package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSTimer: calls its selector on its target, with the timer as argument, once
 * or every interval, while it is scheduled on a run loop and valid.
 */
public class NSTimer extends NSObject {
    private long interval;
    private Object target;
    private NSSelector selector;
    private Object info;
    private boolean repeats;
    private boolean valid = true;
    long fireAt;

    public NSTimer(double secs, Object target, NSSelector sel, Object info, boolean repeats) {
        this.interval = (long) (secs * 1000);
        this.target = target;
        this.selector = sel;
        this.info = info;
        this.repeats = repeats;
        fireAt = System.currentTimeMillis() + interval;
    }

    public void invalidate() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    public Object userInfo() {
        return info;
    }

    public void fire() {
        if (repeats) {
            fireAt = System.currentTimeMillis() + interval;
        } else {
            valid = false;
        }
        selector.invoke(target, selector.numberOfParameters() == 0 ? new Object[0] : new Object[]{this});
    }
}
