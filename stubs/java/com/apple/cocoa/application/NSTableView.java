package com.apple.cocoa.application;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableIndexSet;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSTableView: its columns and selected rows; the rows come from its data
 * source, and a change of selection is told to its delegate. Drags from and to the Finder go
 * through the data source.
 */
public class NSTableView extends NSControl {
    private NSMutableArray columns = new NSMutableArray();
    private Object dataSource;
    private Object delegate;
    private NSSelector doubleAction;
    /**
     * Selected rows in the order they were selected; the last one is the selected row.
     */
    private Vector selection = new Vector();
    private Object promisedFilesSource;

    public static final String DragPboard = "Apple CFPasteboard drag";

    public NSTableView() {
    }

    public NSTableView(NSRect frame) {
        super(frame);
    }

    public void addTableColumn(NSTableColumn c) {
        columns.addObject(c);
    }

    public NSTableColumn tableColumnWithIdentifier(Object id) {
        for (int i = 0; i < columns.count(); i++) {
            NSTableColumn c = (NSTableColumn) columns.objectAtIndex(i);
            if (c.identifier().equals(id)) {
                return c;
            }
        }
        return null;
    }

    public NSArray tableColumns() {
        return columns;
    }

    public void setDataSource(Object d) {
        dataSource = d;
    }

    public Object dataSource() {
        return dataSource;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public void setDoubleAction(NSSelector s) {
        doubleAction = s;
    }

    public NSSelector doubleAction() {
        return doubleAction;
    }

    public int numberOfRows() {
        return ((Integer) NSSelector.invoke("numberOfRowsInTableView", new Class[]{NSTableView.class},
                dataSource, new Object[]{this})).intValue();
    }

    public int numberOfSelectedRows() {
        return selection.size();
    }

    /**
     * The row selected last, or -1.
     */
    public int selectedRow() {
        return selection.isEmpty() ? -1 : ((Integer) selection.lastElement()).intValue();
    }

    public NSIndexSet selectedRowIndexes() {
        NSMutableIndexSet set = new NSMutableIndexSet();
        for (int i = 0; i < selection.size(); i++) {
            set.addIndex(((Integer) selection.get(i)).intValue());
        }
        return set;
    }

    /**
     * Indexes past the rows are left out; a selection that changes is told to the delegate.
     */
    public void selectRowIndexes(NSIndexSet s, boolean extend) {
        Vector next = extend ? new Vector(selection) : new Vector();
        int rows = numberOfRows();
        for (int i = s.firstIndex(); i != NSIndexSet.NotFound; i = s.indexGreaterThanIndex(i)) {
            Integer row = new Integer(i);
            if (i >= 0 && i < rows && !next.contains(row)) {
                next.add(row);
            }
        }
        if (!next.equals(selection) && (next.size() > 0 || s.count() == 0)) {
            selection = next;
            NSSelector changed = new NSSelector(selectionDidChangeMethod(), new Class[]{NSNotification.class});
            if (changed.implementedByObject(delegate)) {
                changed.invoke(delegate, new Object[]{new NSNotification("NSTableViewSelectionDidChangeNotification", this)});
            }
        }
    }

    protected String selectionDidChangeMethod() {
        return "tableViewSelectionDidChange";
    }

    /**
     * Selected rows that no longer exist are dropped.
     */
    public void reloadData() {
        int rows = numberOfRows();
        for (int i = selection.size() - 1; i >= 0; i--) {
            if (((Integer) selection.get(i)).intValue() >= rows) {
                selection.remove(i);
            }
        }
    }

    /**
     * Starts a drag of promised files: the Finder asks src for them where they are dropped.
     */
    public boolean dragPromisedFilesOfTypes(NSArray types, NSRect r, Object src, boolean slide, NSEvent e) {
        promisedFilesSource = src;
        return true;
    }

    /**
     * The user drags the rows to a Finder folder: the data source writes them to the drag
     * pasteboard, and where it promised files, the Finder asks the drag source for them in folder.
     * Answers the names of the files dropped, or null.
     */
    public NSArray dragRowsToFolder(int[] rows, File folder) throws MalformedURLException {
        NSApplication app = NSApplication.sharedApplication();
        app.currentEvent = NSEvent.mouseEvent(NSEvent.LeftMouseDown, new NSPoint(10, 10), 0, 0, 0, null, 0, 1, 1);
        NSMutableArray dragged = new NSMutableArray();
        for (int i = 0; i < rows.length; i++) {
            dragged.addObject(new Integer(rows[i]));
        }
        promisedFilesSource = null;
        Boolean written = (Boolean) NSSelector.invoke("tableViewWriteRowsToPasteboard", new Class[]{NSTableView.class,
                NSArray.class, NSPasteboard.class}, dataSource, new Object[]{this, dragged, NSPasteboard.pasteboardWithName(DragPboard)});
        if (!written.booleanValue() || promisedFilesSource == null) {
            return null;
        }
        NSArray names = (NSArray) NSSelector.invoke("namesOfPromisedFilesDroppedAtDestination", new Class[]{URL.class},
                promisedFilesSource, new Object[]{folder.toURI().toURL()});
        NSSelector finished = new NSSelector("finishedDraggingImage", new Class[]{NSImage.class, NSPoint.class, int.class});
        if (finished.implementedByObject(promisedFilesSource)) {
            finished.invoke(promisedFilesSource, new Object[]{null, new NSPoint(0, 0), new Integer(NSDraggingInfo.DragOperationCopy)});
        }
        return names;
    }

    /**
     * The user drops files from the Finder on the row: the data source validates the drop, then
     * accepts it. Answers whether it was accepted.
     */
    public boolean dropFiles(String[] paths, int row) {
        final NSPasteboard pasteboard = NSPasteboard.pasteboardWithName(DragPboard);
        pasteboard.declareTypes(new NSArray("NSFilenamesPboardType"), null);
        pasteboard.setPropertyListForType(new NSArray(paths), "NSFilenamesPboardType");
        NSDraggingInfo info = new NSDraggingInfo() {
            public NSPasteboard draggingPasteboard() {
                return pasteboard;
            }
        };
        Object[] args = new Object[]{this, info, new Integer(row), new Integer(0)};
        Class[] types = new Class[]{NSTableView.class, NSDraggingInfo.class, int.class, int.class};
        if (((Integer) NSSelector.invoke("tableViewValidateDrop", types, dataSource, args)).intValue() == NSDraggingInfo.DragOperationNone) {
            return false;
        }
        return ((Boolean) NSSelector.invoke("tableViewAcceptDrop", types, dataSource, args)).booleanValue();
    }
}
