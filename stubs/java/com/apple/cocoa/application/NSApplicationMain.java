package com.apple.cocoa.application;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for the start that Cocoa's NSApplicationMain and the Finder give an application: makes
 * the shared application, loads the main nib (Info.plist's NSMainNibFile) with the application as
 * owner, tells the delegate applicationDidFinishLaunching, hands each file to open to the delegate's
 * applicationOpenFile, and runs the main run loop. launch does the same without the run loop, so
 * that it may be called again to open more files; the menu items of the main nib are clicked through
 * clickMenuItem.
 */
public final class NSApplicationMain {
    private static HashMap mainMenu;

    public static void main(String[] args) {
        launch(args);
        NSRunLoop.currentRunLoop().run();
    }

    public static synchronized NSApplication launch(String[] files) {
        NSApplication app = NSApplication.sharedApplication();
        if (mainMenu == null) {
            mainMenu = NibLoader.load((String) NSBundle.mainBundle().objectForInfoDictionaryKey("NSMainNibFile"), app);
            NSSelector finished = new NSSelector("applicationDidFinishLaunching", new Class[]{NSNotification.class});
            if (finished.implementedByObject(app.delegate())) {
                finished.invoke(app.delegate(), new Object[]{new NSNotification("NSApplicationDidFinishLaunchingNotification", app)});
            }
        }
        NSSelector open = new NSSelector("applicationOpenFile", new Class[]{NSApplication.class, String.class});
        for (int i = 0; i < files.length; i++) {
            String path = new File(files[i]).getAbsolutePath();
            if (open.implementedByObject(app.delegate())) {
                open.invoke(app.delegate(), new Object[]{app, path});
            } else {
                try {
                    NSDocumentController.sharedDocumentController().openDocumentWithContentsOfURL(new File(path).toURI().toURL(), true);
                } catch (MalformedURLException e) {
                    System.err.println(e);
                }
            }
        }
        return app;
    }

    /**
     * The main menu's item with that title, or null.
     */
    public static NSMenuItem menuItem(String title) {
        for (Iterator i = mainMenu.values().iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof NSMenuItem && ((NSMenuItem) o).title().equals(title)) {
                return (NSMenuItem) o;
            }
        }
        return null;
    }

    /**
     * The user chooses the item: its target's validateMenuItem, where it has one, must enable it.
     * Answers whether the action was sent.
     */
    public static boolean clickMenuItem(NSMenuItem item) {
        NSApplication app = NSApplication.sharedApplication();
        Object target = item.target() == null ? app.delegate() : item.target();
        NSSelector validate = new NSSelector("validateMenuItem", new Class[]{NSMenuItem.class});
        boolean enabled = validate.implementedByObject(target)
                ? ((Boolean) validate.invoke(target, new Object[]{item})).booleanValue() : item.isEnabled();
        if (enabled) {
            app.sendActionToTargetFromSender(item.action(), target, item);
        }
        return enabled;
    }
}
