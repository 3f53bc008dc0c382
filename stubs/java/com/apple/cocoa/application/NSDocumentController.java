/*
 * Picks a document type only by an exact, lowercased extension match, where Cocoa can also match
 * types by other Info.plist keys such as OS or MIME types.
 */
package com.apple.cocoa.application;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSDocumentController: opens a file as the document class that Info.plist's
 * CFBundleDocumentTypes gives its extension, and knows the open documents.
 */
public class NSDocumentController extends NSObject {
    private static NSDocumentController shared;

    private Vector documents = new Vector();

    public static synchronized NSDocumentController sharedDocumentController() {
        if (shared == null) {
            shared = new NSDocumentController();
        }
        return shared;
    }

    public NSArray documents() {
        return new NSArray(documents.toArray());
    }

    /**
     * The document of the front-most window that has one.
     */
    public NSDocument currentDocument() {
        synchronized (NSWindow.orderedWindows) {
            for (int i = NSWindow.orderedWindows.size() - 1; i >= 0; i--) {
                NSWindowController c = ((NSWindow) NSWindow.orderedWindows.get(i)).windowController;
                if (c != null && c.document() != null) {
                    return c.document();
                }
            }
        }
        return null;
    }

    /**
     * An open document is brought to the front again; an unknown type or a failed read gives null.
     */
    public NSDocument openDocumentWithContentsOfURL(URL u, boolean display) {
        String path;
        try {
            path = new File(u.toURI()).getPath();
        } catch (Exception e) {
            path = u.getFile();
        }
        for (int i = 0; i < documents.size(); i++) {
            NSDocument open = (NSDocument) documents.get(i);
            if (path.equals(open.fileName())) {
                open.showWindows();
                return open;
            }
        }
        NSDictionary type = typeForExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        if (type == null) {
            System.err.println("The document " + path + " is of no known type.");
            return null;
        }
        NSDocument document;
        try {
            document = (NSDocument) Class.forName((String) type.objectForKey("NSDocumentClass")).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make " + type.objectForKey("NSDocumentClass") + ": " + e);
        }
        document.setFileName(path);
        if (!document.readFromURLOfType(u, (String) type.objectForKey("CFBundleTypeName"))) {
            System.err.println("The document " + path + " could not be opened.");
            return null;
        }
        documents.add(document);
        document.makeWindowControllers();
        if (display) {
            document.showWindows();
        }
        return document;
    }

    void removeDocument(NSDocument d) {
        documents.remove(d);
    }

    private static NSDictionary typeForExtension(String extension) {
        NSArray types = (NSArray) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleDocumentTypes");
        for (int i = 0; types != null && i < types.count(); i++) {
            NSDictionary type = (NSDictionary) types.objectAtIndex(i);
            NSArray extensions = (NSArray) type.objectForKey("CFBundleTypeExtensions");
            for (int j = 0; j < extensions.count(); j++) {
                if (extension.equals(extensions.objectAtIndex(j))) {
                    return type;
                }
            }
        }
        return null;
    }
}
