package com.apple.cocoa.application;

import java.io.File;
import java.net.MalformedURLException;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;

/**
 * Stand-in for Cocoa's NSOpenPanel. It reads the chosen paths as one line of standard input (see
 * NSAlertPanel), separated by the path separator ':'; an empty line or the end of input is Cancel.
 * Paths that do not exist, or that the panel may not choose, are left out.
 */
public class NSOpenPanel extends NSSavePanel {
    private boolean canChooseDirectories;
    private boolean canChooseFiles = true;
    private boolean allowsMultipleSelection;
    private NSMutableArray urls = new NSMutableArray();

    public static NSOpenPanel openPanel() {
        return new NSOpenPanel();
    }

    public void setCanChooseDirectories(boolean b) {
        canChooseDirectories = b;
    }

    public void setCanChooseFiles(boolean b) {
        canChooseFiles = b;
    }

    public void setAllowsMultipleSelection(boolean b) {
        allowsMultipleSelection = b;
    }

    public NSArray URLs() {
        return urls;
    }

    public int runModalInDirectory(String dir, String file, NSArray types) {
        System.out.println("open panel");
        String line = NSAlertPanel.readAnswer();
        urls = new NSMutableArray();
        if (line == null) {
            return CancelButton;
        }
        String[] paths = line.trim().split(File.pathSeparator);
        for (int i = 0; i < paths.length && (allowsMultipleSelection || urls.count() == 0); i++) {
            File f = new File(paths[i]).getAbsoluteFile();
            if (paths[i].length() > 0 && f.exists() && (f.isDirectory() ? canChooseDirectories : canChooseFiles)) {
                try {
                    urls.addObject(f.toURI().toURL());
                } catch (MalformedURLException e) {
                    System.err.println(e);
                }
            }
        }
        return urls.count() > 0 ? OKButton : CancelButton;
    }

    public int runModalInDirectory(String dir, String file, NSArray types, NSWindow w) {
        return runModalInDirectory(dir, file, types);
    }
}
