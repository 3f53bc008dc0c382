package com.cylelor.ji;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSApplicationMain;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDate;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSUserDefaults;
import com.cylelor.ji.controller.JarDocumentWindowController;

/**
 * Starts the program in the test's JVM as the launcher does, and acts as its user: opens files,
 * answers dialogs, clicks, and runs the main run loop until something shows.
 */
public final class Host {
    private static boolean started;
    private static PrintStream realOut = System.out;
    private static ByteArrayOutputStream out;

    /**
     * Something the test waits for while the run loop runs.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * The first start forgets the user defaults of earlier runs, and points the update check at
     * nothing and turns it off.
     */
    public static NSApplication start() {
        if (!started) {
            new File(System.getProperty("user.home"), "Library/Preferences/com.cylelor.ji.properties").delete();
            NSUserDefaults defaults = NSUserDefaults.standardUserDefaults();
            defaults.setObjectForKey("false", "auto.update");
            defaults.setObjectForKey(new File("target/no-such-version.xml").toURI().toString(), "version.xml");
            started = true;
        }
        return NSApplicationMain.launch(new String[0]);
    }

    /**
     * Opens the file as the Finder does and waits until its window shows it.
     */
    public static NSDocument open(File file) {
        start();
        NSApplicationMain.launch(new String[]{file.getPath()});
        final NSDocument document = document(file);
        if (document instanceof JarDocument) {
            waitForStatus((JarDocument) document);
        }
        return document;
    }

    public static NSDocument document(File file) {
        NSArray documents = NSDocumentController.sharedDocumentController().documents();
        for (int i = 0; i < documents.count(); i++) {
            NSDocument d = (NSDocument) documents.objectAtIndex(i);
            if (file.getAbsolutePath().equals(d.fileName())) {
                return d;
            }
        }
        return null;
    }

    public static JarDocumentWindowController window(NSDocument document) {
        return (JarDocumentWindowController) document.windowControllers().objectAtIndex(0);
    }

    /**
     * Waits until the archive window's status line tells the archive is (re)loaded.
     */
    public static void waitForStatus(JarDocument document) {
        final JarDocumentWindowController window = window(document);
        runUntil(new Condition() {
            public boolean holds() {
                return window.isWindowLoaded() && window.statusField.stringValue().indexOf(" loaded | ") != -1;
            }
        });
    }

    public static void runUntil(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            NSRunLoop.currentRunLoop().runUntilDate(new NSDate(0.02));
        }
    }

    /**
     * Runs the main run loop until the application's task queue has had time to empty.
     */
    public static void settle() {
        NSRunLoop.currentRunLoop().runUntilDate(new NSDate(0.3));
    }

    /**
     * The user's answers to the coming dialogs, one line each.
     */
    public static void answer(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
    }

    public static void captureOut() {
        out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
    }

    /**
     * What was printed since captureOut, which it ends.
     */
    public static String printed() {
        System.setOut(realOut);
        return out.toString();
    }

    public static void closeAll() {
        NSArray documents = NSDocumentController.sharedDocumentController().documents();
        for (int i = 0; i < documents.count(); i++) {
            ((NSDocument) documents.objectAtIndex(i)).close();
        }
    }

    public static boolean clickMenu(String title) {
        return NSApplicationMain.clickMenuItem(NSApplicationMain.menuItem(title));
    }

    public static void select(NSTableView table, int row) {
        table.selectRowIndexes(new NSIndexSet(row), false);
    }

    public static void doubleClick(NSTableView table, int row) {
        select(table, row);
        NSApplication.sharedApplication().sendActionToTargetFromSender(table.doubleAction(), table.target(), table);
    }

    /**
     * The toolbar item with that label after the toolbar validated its items.
     */
    public static NSToolbarItem toolbarItem(JarDocumentWindowController window, String label) {
        window.window().toolbar().validateVisibleItems();
        NSArray items = window.window().toolbar().items();
        for (int i = 0; i < items.count(); i++) {
            NSToolbarItem item = (NSToolbarItem) items.objectAtIndex(i);
            if (item.label().equals(label)) {
                return item;
            }
        }
        return null;
    }

    public static void click(NSToolbarItem item) {
        NSApplication.sharedApplication().sendActionToTargetFromSender(item.action(), item.target(), item);
    }

    /**
     * The values of a column, row by row, through the table's data source.
     */
    public static List column(JarDocumentWindowController window, String identifier) {
        List values = new ArrayList();
        NSTableView table = window.contentTable;
        for (int row = 0; row < table.numberOfRows(); row++) {
            values.add(window.tableViewObjectValueForLocation(table, table.tableColumnWithIdentifier(identifier), row));
        }
        return values;
    }
}
