/*
 * rowForItem, itemAtRow and numberOfRows ask the data source for every row on each call, so
 * changes show at once, where Cocoa caches the rows until reloadData.
 */
package com.apple.cocoa.application;

import java.util.Vector;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSOutlineView: its rows are the items its data source gives, the children of
 * an expanded item following it.
 */
public class NSOutlineView extends NSTableView {
    private Vector expanded = new Vector();

    public void expandItem(Object item) {
        if (item != null && !expanded.contains(item) && ((Boolean) NSSelector.invoke("outlineViewIsItemExpandable",
                new Class[]{NSOutlineView.class, Object.class}, dataSource(), new Object[]{this, item})).booleanValue()) {
            expanded.add(item);
        }
    }

    public int rowForItem(Object item) {
        return rows().indexOf(item);
    }

    public Object itemAtRow(int row) {
        Vector rows = rows();
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int numberOfRows() {
        return rows().size();
    }

    protected String selectionDidChangeMethod() {
        return "outlineViewSelectionDidChange";
    }

    private Vector rows() {
        Vector rows = new Vector();
        addChildren(null, rows);
        return rows;
    }

    private void addChildren(Object item, Vector rows) {
        int n = ((Integer) NSSelector.invoke("outlineViewNumberOfChildrenOfItem",
                new Class[]{NSOutlineView.class, Object.class}, dataSource(), new Object[]{this, item})).intValue();
        for (int i = 0; i < n; i++) {
            Object child = NSSelector.invoke("outlineViewChildOfItem", new Class[]{NSOutlineView.class, int.class,
                    Object.class}, dataSource(), new Object[]{this, new Integer(i), item});
            rows.add(child);
            if (expanded.contains(child)) {
                addChildren(child, rows);
            }
        }
    }
}
