package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSMutableParagraphStyle;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.cylelor.ji.JarInspectorApplication;

import java.util.Iterator;
import java.util.Vector;

/**
 * Progress sheet fed by messages. Each addMessage enqueues one task on the application, and each
 * task shows the oldest pending message, so messages appear in the order they were added.
 */
public class ProgressController {
    /** Static instance of this controller */
    private static ProgressController instance;

    /** The parent window for this progress controller's sheet */
    private NSWindow parentWindow;

    /** Text to show what's going on */
    public NSTextField progressField;

    /* The NSProgressIndicator */
    public NSProgressIndicator progressIndicator;

    /* The progress sheet itself */
    public NSWindow progressWindow;

    /** State is used so we don't show messages while it's being closed */
    private String state = "OPEN";

    private int counter;

    /** The maximum value of progress */
    private int maxValue;

    private NSTimer currentTimer;
    /**
     * pending and runnables are parallel lists. The task at index i was enqueued for the message
     * at index i, so both lists are always removed from at the same index together. Both are
     * changed only while holding pending's lock.
     */
    private Vector pending;
    private Vector timers;
    private Vector runnables;

    public ProgressController(NSWindow parent, int min, int max) {
        super();
        this.parentWindow = parent;
        this.maxValue = max;
        this.pending = new Vector();
        this.timers = new Vector();
        this.runnables = new Vector();
        // Outlets are only wired when the nib loads, so the indicator range is set only then.
        if (NSApplication.loadNibNamed("Progress",this)) {
            this.progressIndicator.setMaxValue(max);
            this.progressIndicator.setMinValue(min);
            this.progressIndicator.setUsesThreadedAnimation(true);
        }
        // The most recently constructed controller is the one getInstance returns.
        instance = this;
    }

    // NIB loading callback....
    public void awakeFromNib() {}

    /**
     * Returns null until a controller has been constructed.
     */
    public static ProgressController getInstance() {
        return ProgressController.instance;
    }

    /**
     * Shows the progress window, as a sheet on the parent window
     * when there is one.
     */
    public final void showSheet() {
        JarInspectorApplication application = (JarInspectorApplication)
                NSApplication.sharedApplication();
        // Window work runs through the application's task queue rather than on the caller's
        // thread.
        application.enqueue(new Runnable() {
            public final void run() {
                if (parentWindow != null) {
                    parentWindow.makeKeyAndOrderFront(this);
                    NSApplication.sharedApplication().beginSheet(
                            progressWindow, parentWindow ,
                            this,null,null);
                    progressWindow.makeKeyWindow();
                    return;
                }
                progressWindow.makeKeyAndOrderFront(this);
            }
        });
    }

    /**
     * Close the sheet that's visible now
     */
    public final void dismiss() {
        JarInspectorApplication application = (JarInspectorApplication)
                NSApplication.sharedApplication();
        application.enqueue(
                new Runnable() {
                    public final void run() {
                        synchronized(pending) {
                            // Timers are invalidated before the sheet closes, so no scheduled post
                            // fires afterwards.
                            for (Iterator i = timers.iterator();i.hasNext();) {
                                NSTimer timer = (NSTimer)i.next();
                                timer.invalidate();
                                i.remove();
                            }
                            // Fills the bar to its maximum however far the messages advanced it.
                            progressIndicator.setDoubleValue(maxValue);
                            progressIndicator.displayIfNeeded();
                            if (parentWindow != null) {
                            // shown as a sheet
                                NSApplication.sharedApplication().endSheet(progressWindow);
                        }
                        progressWindow.close();
                        // Once CLOSED, showNextMessage ignores any message still queued.
                        state = "CLOSED";
                        }
                    }
                });
    }
    /**
     * Add a message to the progress controller
     * @param msg text to show on progress bar
     * @param increment amount to advance the progress bar by when this message is shown
     */
    public final void addMessage(String msg, double increment) {

        final Message m = new Message();
        m.setMessage(msg);
        m.setIncrement(increment);

        Runnable r = new Runnable() {
            public final void run() {
                showNextMessage();
            }
        };
        // Both lists grow together, so a drain on the application thread never sees one without
        // the other.
        synchronized(pending) {
            pending.add(m);
            runnables.add(r);
        }

        JarInspectorApplication application = (JarInspectorApplication)
            NSApplication.sharedApplication();
        application.enqueue(r);
    }

    public final void showNextMessage() {
        synchronized(pending) {
            if (pending.size() > 0) {
                if ("OPEN".equals(state)) {
                    // Removed from both lists together so the remaining messages and tasks stay
                    // aligned.
                    Message message = (Message)pending.remove(0);
                    runnables.remove(0);
                    // too many queued messages: skip to the last one and
                    // advance by the number of skipped messages
                    if (pending.size() > 10) {
                        // Example: with 15 messages still pending, all 15 are drained, only the
                        // last is shown, and the bar advances by 15, one per message, ignoring
                        // their own increments. Their queued tasks are removed so they do not run
                        // later against an empty list.
                        int skipped = 0;
                        while (pending.size() > 0) {
                            message = (Message)pending.remove(0);
                            ((JarInspectorApplication)NSApplication.sharedApplication())
                                    .removeTask((Runnable) runnables.remove(0));
                            skipped++;
                        }
                        message.setIncrement(skipped);
                    }
                    progressField.setAttributedStringValue(
                            new NSAttributedString(message.getMessage(),attributes));
                    progressField.displayIfNeeded();
                    progressIndicator.incrementBy(message.getIncrement());
                }
            }
        }
    }

    /**
     * Fires post with r as userInfo after 0.0025 seconds, then runs the current run loop so the
     * timer can fire on this thread.
     */
    protected final synchronized void scheduleRunnable(final Runnable r) {
        NSTimer timer = new NSTimer(0.0025f,
                this,new NSSelector("post",
                new Class[]{NSTimer.class}),
                r,false);
        NSRunLoop.currentRunLoop().addTimerForMode(timer,"NSDefaultRunLoopMode");
        timers.add(timer);
        NSRunLoop.currentRunLoop().run();
    }

    /**
     * Timer callback: forgets the timer, then runs the Runnable carried as userInfo. Any other
     * userInfo is ignored.
     */
    public final void post(NSTimer timer) {
        timers.remove(timer);
        Object user = timer.userInfo();
        if (user instanceof Runnable) {
            ((Runnable)user).run();
        }
    }


    /**
     * One progress message with the amount the bar advances when it is shown.
     */
    private class Message {
        private String message;
        private double increment;
        private ProgressController owner;


        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setIncrement(double increment) {
            this.increment = increment;
        }

        public final String getMessage() {
            return this.message;
        }

        public final double getIncrement() {
            return this.increment;
        }
    }
    // generic static stuff
    private static NSMutableParagraphStyle paragraphStyle;
    /**
     * Paragraph style applied to every progress message text.
     */
    private static final NSDictionary attributes;

    static {
        paragraphStyle = new NSMutableParagraphStyle();
        paragraphStyle.setLineBreakMode(5);
        attributes = new NSDictionary(new Object[]{paragraphStyle}, new Object[]{"NSParagraphStyle"});
    }
}
