package com.apple.cocoa.application;

import java.io.File;
import java.net.URL;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPathUtilities;

/**
 * Stand-in for Cocoa's NSWorkspace. Opening a URL prints it. An application is installed when an
 * executable named by its bundle identifier stands in ~/Applications.
 */
public class NSWorkspace extends NSObject {
    private static NSWorkspace shared;

    public static synchronized NSWorkspace sharedWorkspace() {
        if (shared == null) {
            shared = new NSWorkspace();
        }
        return shared;
    }

    public boolean openURL(URL u) {
        System.out.println("open " + u);
        return true;
    }

    public String absolutePathForAppBundleWithIdentifier(String id) {
        File app = new File(NSPathUtilities.stringByExpandingTildeInPath("~/Applications"), id);
        return app.isFile() && app.canExecute() ? app.getPath() : null;
    }

    public NSImage iconForFileType(String ext) {
        return NSImage.imageNamed(ext == null ? "document" : ext);
    }
}
