package com.apple.cocoa.application;

import java.util.HashMap;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSWindowController: window() loads its nib with the controller as owner,
 * takes the nib's "window" object, titles it after the document and calls windowDidLoad.
 */
public class NSWindowController extends NSResponder {
    private String nibName;
    private volatile NSWindow window;
    private volatile boolean loaded;
    private NSDocument document;
    private boolean shouldCloseDocument;

    public NSWindowController(String nib) {
        nibName = nib;
    }

    public NSWindow window() {
        if (!loaded) {
            // Cocoa calls windowWillLoad before loading; this stub calls none.
            HashMap objects = NibLoader.load(nibName, this);
            if (objects == null) {
                throw new IllegalStateException("no nib named " + nibName);
            }
            window = (NSWindow) objects.get("window");
            window.windowController = this;
            loaded = true;
            if (document != null) {
                synchronizeWindowTitleWithDocumentName();
            }
            windowDidLoad();
        }
        return window;
    }

    public void windowDidLoad() {
    }

    public boolean isWindowLoaded() {
        return loaded;
    }

    public NSDocument document() {
        return document;
    }

    public void setDocument(NSDocument d) {
        document = d;
        if (loaded && d != null) {
            synchronizeWindowTitleWithDocumentName();
        }
    }

    public void setShouldCloseDocument(boolean b) {
        shouldCloseDocument = b;
    }

    public void showWindow(Object sender) {
        window().makeKeyAndOrderFront(sender);
    }

    public void synchronizeWindowTitleWithDocumentName() {
        if (document != null) {
            String title = document.displayName();
            NSSelector custom = new NSSelector("windowTitleForDocumentDisplayName", new Class[]{String.class});
            if (custom.implementedByObject(this)) {
                title = (String) custom.invoke(this, new Object[]{title});
            }
            // Sets only the title; Cocoa also gives the window the document's file as its
            // represented file.
            window().setTitle(title);
        }
    }

    void windowDidClose() {
        if (document != null) {
            if (shouldCloseDocument) {
                document.close();
            } else {
                document.removeWindowController(this);
            }
        }
    }
}
