package com.apple.cocoa.foundation;

import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for Cocoa's NSRunLoop: one per thread, firing the timers scheduled on it when they are
 * due. run() returns once no timer is left. Timers may be added from any thread.
 */
public class NSRunLoop extends NSObject {
    private static ThreadLocal current = new ThreadLocal();

    private Vector timers = new Vector();

    public static NSRunLoop currentRunLoop() {
        NSRunLoop loop = (NSRunLoop) current.get();
        if (loop == null) {
            loop = new NSRunLoop();
            current.set(loop);
        }
        return loop;
    }

    public synchronized void addTimerForMode(NSTimer t, String mode) {
        timers.add(t);
        notifyAll();
    }

    public void run() {
        runUntil(Long.MAX_VALUE, true);
    }

    public void runUntilDate(NSDate limit) {
        runUntil((long) (limit.timeIntervalSince1970() * 1000), false);
    }

    private void runUntil(long limit, boolean stopWhenEmpty) {
        while (true) {
            NSTimer due = null;
            synchronized (this) {
                NSTimer next = null;
                for (Iterator i = timers.iterator(); i.hasNext();) {
                    NSTimer t = (NSTimer) i.next();
                    if (!t.isValid()) {
                        i.remove();
                    } else if (next == null || t.fireAt < next.fireAt) {
                        next = t;
                    }
                }
                long now = System.currentTimeMillis();
                if ((next == null && stopWhenEmpty) || now >= limit) {
                    return;
                }
                if (next != null && next.fireAt <= now) {
                    due = next;
                } else {
                    long until = next == null ? limit : Math.min(limit, next.fireAt);
                    try {
                        wait(Math.max(1, until - now));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (due != null) {
                try {
                    due.fire();
                } catch (Throwable t) {
                    // As in Cocoa, an exception in a timer is reported and the loop goes on.
                    t.printStackTrace();
                }
            }
        }
    }
}
