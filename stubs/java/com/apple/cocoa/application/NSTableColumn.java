package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSTableColumn: its identifier and data cell.
 */
public class NSTableColumn extends NSObject {
    private Object identifier;
    private NSCell dataCell = new NSTextFieldCell();

    public NSTableColumn(Object identifier) {
        this.identifier = identifier;
    }

    public Object identifier() {
        return identifier;
    }

    /**
     * The cell is only kept; nothing here draws with it, unlike Cocoa.
     */
    public void setDataCell(NSCell c) {
        dataCell = c;
    }
}
