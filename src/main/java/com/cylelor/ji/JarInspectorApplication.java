/*
 * Runs queued Runnable tasks one at a time from a repeating run-loop timer. Application-defined
 * events are routed by subtype to the shared manifest and progress controllers.
 */
package com.cylelor.ji;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.cylelor.ji.controller.ManifestViewController;
import com.cylelor.ji.controller.ProgressController;

import java.util.Vector;

/**
 * Handles events like showing and hiding the manifest drawer
 */
public class JarInspectorApplication extends NSApplication {

    public static final short ACTION_MANIFEST_SHOW = 0;
    public static final short ACTION_MANIFEST_HIDE = 1;
    public static final short ACTION_PROGRESS_CANCEL = 3;

    /**
     * Vector's methods are synchronized, so tasks can be queued from other threads.
     */
    private Vector runnableQueue = new Vector();

    public final void enqueue(Runnable runnable) {
        runnableQueue.add(runnable);
    }

    public final void removeTask(Runnable runnable) {
        runnableQueue.remove(runnable);
    }

    public final void scheduleTasks() {
        // Fires every 1/40 s (25 ms) and repeats, so at most 40 tasks run per second, on the
        // calling thread's run loop.
        NSTimer timer = new NSTimer(1 / 40f, this,
                new NSSelector("nextTask", new Class[]{NSTimer.class}), null, true);
        NSRunLoop.currentRunLoop().addTimerForMode(timer, "NSDefaultRunLoopMode");
    }

    public void nextTask(NSTimer timer) {
        if (runnableQueue.size() > 0) {
            // First in, first out: each task is removed from the queue before it runs.
            Runnable obj = (Runnable) runnableQueue.remove(0);
            obj.run();
        }
    }

    public void sendEvent(NSEvent nsevent) {
        // application defined events
        if (nsevent.type() == NSEvent.ApplicationDefined) {
            switch (nsevent.subtype()) {
                case ACTION_MANIFEST_SHOW:
                    ManifestViewController.getSharedInstance().reloadItems();
                    break;
                case ACTION_MANIFEST_HIDE:
                    ManifestViewController.getSharedInstance().toggleDrawerState();
                    break;
                case ACTION_PROGRESS_CANCEL:
                    ProgressController.getInstance().showNextMessage();
                    break;
            }
        } else {
            super.sendEvent(nsevent);
        }
    }
}
