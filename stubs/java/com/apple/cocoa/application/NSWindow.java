package com.apple.cocoa.application;

import java.io.File;
import java.util.Vector;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSWindow: a title, whether it is visible, its toolbar and delegate. A window
 * brought to the front prints its title. Closing the window of a window controller closes its
 * document when the controller says so, and otherwise takes the controller off the document.
 */
public class NSWindow extends NSResponder {
    /**
     * The visible windows, front-most last.
     */
    static Vector orderedWindows = new Vector();

    private String title = "";
    private volatile boolean visible;
    private boolean documentEdited;
    private String frameAutosaveName = "";
    private NSToolbar toolbar;
    private Object delegate;
    NSWindowController windowController;

    public void makeKeyAndOrderFront(Object sender) {
        synchronized (orderedWindows) {
            orderedWindows.remove(this);
            orderedWindows.add(this);
        }
        visible = true;
        System.out.println("[" + title + "]");
    }

    public void makeKeyWindow() {
        makeKeyAndOrderFront(null);
    }

    public void orderOut(Object sender) {
        orderedWindows.remove(this);
        visible = false;
    }

    public void center() {
    }

    public void close() {
        boolean wasOpen = visible;
        orderOut(null);
        if (wasOpen && windowController != null) {
            windowController.windowDidClose();
        }
    }

    /**
     * The user clicks the close button: the delegate's windowShouldClose decides.
     */
    public void performClose(Object sender) {
        NSSelector shouldClose = new NSSelector("windowShouldClose", new Class[]{Object.class});
        if (!shouldClose.implementedByObject(delegate)
                || ((Boolean) shouldClose.invoke(delegate, new Object[]{this})).booleanValue()) {
            close();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public String title() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setTitleWithRepresentedFilename(String f) {
        title = new File(f).getName();
    }

    public void setDocumentEdited(boolean b) {
        documentEdited = b;
    }

    public boolean isDocumentEdited() {
        return documentEdited;
    }

    /**
     * The toolbar makes its items from its delegate once it is on a window.
     */
    public void setToolbar(NSToolbar t) {
        toolbar = t;
        t.items();
    }

    public NSToolbar toolbar() {
        return toolbar;
    }

    public String frameAutosaveName() {
        return frameAutosaveName;
    }

    public boolean setFrameAutosaveName(String n) {
        frameAutosaveName = n;
        return true;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public Object delegate() {
        return delegate;
    }
}
