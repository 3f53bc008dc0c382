/*
 * Keeps a document's state without saving or loading window nibs: saveDocument does nothing,
 * unlike Cocoa, which saves; makeWindowControllers makes no controller, where Cocoa makes one from
 * windowNibName.
 */
package com.apple.cocoa.application;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSError;
import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSDocument: its file, window controllers and change count.
 */
public class NSDocument extends NSObject {
    public static final int ChangeDone = 0;
    public static final int ChangeUndone = 1;
    public static final int ChangeCleared = 2;

    private Vector windowControllers = new Vector();
    private int changeCount;
    private String fileName;
    private boolean closed;

    public void makeWindowControllers() {
    }

    public boolean readFromURLOfType(URL url, String type) {
        return false;
    }

    public String fileName() {
        return fileName;
    }

    public void setFileName(String f) {
        fileName = f;
    }

    public String displayName() {
        return fileName == null ? "Untitled" : new File(fileName).getName();
    }

    public NSArray windowControllers() {
        return new NSArray(windowControllers.toArray());
    }

    public void addWindowController(NSWindowController c) {
        if (!windowControllers.contains(c)) {
            windowControllers.add(c);
        }
        c.setDocument(this);
    }

    public void removeWindowController(NSWindowController c) {
        windowControllers.remove(c);
    }

    public void showWindows() {
        for (int i = 0; i < windowControllers.size(); i++) {
            ((NSWindowController) windowControllers.get(i)).showWindow(this);
        }
    }

    public void updateChangeCount(int c) {
        if (c == ChangeDone) {
            changeCount++;
        } else if (c == ChangeUndone) {
            changeCount--;
        } else if (c == ChangeCleared) {
            changeCount = 0;
        }
    }

    public boolean isDocumentEdited() {
        return changeCount != 0;
    }

    public NSWindow windowForSheet() {
        for (int i = 0; i < windowControllers.size(); i++) {
            NSWindowController c = (NSWindowController) windowControllers.get(i);
            if (c.isWindowLoaded()) {
                return c.window();
            }
        }
        return null;
    }

    /**
     * Prints the error; there is no recovery to offer.
     */
    public boolean presentError(NSError e) {
        System.err.println("error: " + e.localizedDescription());
        return false;
    }

    public void saveDocument(Object sender) {
    }

    /**
     * Closes the document's windows and forgets the document.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Object[] controllers = windowControllers.toArray();
        for (int i = 0; i < controllers.length; i++) {
            NSWindowController c = (NSWindowController) controllers[i];
            if (c.isWindowLoaded()) {
                c.window().close();
            }
        }
        NSDocumentController.sharedDocumentController().removeDocument(this);
    }
}
