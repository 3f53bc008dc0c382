package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

/**
 * Stand-in for Cocoa's NSApplication. The shared application is the one instance of Info.plist's
 * NSPrincipalClass, made on the thread that runs the main run loop; posted events reach sendEvent
 * through that run loop.
 */
public class NSApplication extends NSResponder {
    private static NSApplication shared;

    private NSRunLoop mainRunLoop;
    private Object delegate;
    NSEvent currentEvent;

    public NSApplication() {
        shared = this;
        mainRunLoop = NSRunLoop.currentRunLoop();
    }

    public static synchronized NSApplication sharedApplication() {
        if (shared == null) {
            String principal = (String) NSBundle.mainBundle().objectForInfoDictionaryKey("NSPrincipalClass");
            try {
                Class.forName(principal == null ? NSApplication.class.getName() : principal).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make the principal class " + principal + ": " + e);
            }
        }
        return shared;
    }

    /**
     * Loads the nib with owner as its owner; false when the bundle has no such nib.
     */
    public static boolean loadNibNamed(String nib, Object owner) {
        return NibLoader.load(nib, owner) != null;
    }

    public static void beep() {
        System.out.println("beep");
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public Object delegate() {
        return delegate;
    }

    public void sendEvent(NSEvent e) {
    }

    public void postEvent(NSEvent e, boolean atStart) {
        mainRunLoop.addTimerForMode(new NSTimer(0, this, new NSSelector("dispatchEvent",
                new Class[]{NSTimer.class}), e, false), "NSDefaultRunLoopMode");
    }

    void dispatchEvent(NSTimer timer) {
        currentEvent = (NSEvent) timer.userInfo();
        sendEvent(currentEvent);
    }

    public NSEvent currentEvent() {
        return currentEvent;
    }

    public void beginSheet(NSWindow sheet, NSWindow w, Object delegate, NSSelector sel, Object ctx) {
        sheet.makeKeyAndOrderFront(null);
    }

    public void endSheet(NSWindow sheet) {
        sheet.orderOut(null);
    }

    /**
     * Sends an action, as a click on a control or menu item does; a null target is the delegate.
     */
    public boolean sendActionToTargetFromSender(NSSelector action, Object target, Object sender) {
        Object to = target == null ? delegate : target;
        action.invoke(to, action.numberOfParameters() == 0 ? new Object[0] : new Object[]{sender});
        return true;
    }
}
