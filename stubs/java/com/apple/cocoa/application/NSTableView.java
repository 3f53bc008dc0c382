package com.apple.cocoa.application;

import java.util.Vector;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableIndexSet;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSTableView: its columns and selected rows; the rows come from its data
 * source, and a change of selection is told to its delegate.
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

    public Object delegate() {
        return delegate;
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

    public boolean dragPromisedFilesOfTypes(NSArray types, NSRect r, Object src, boolean slide, NSEvent e) {
        return true;
    }
}
