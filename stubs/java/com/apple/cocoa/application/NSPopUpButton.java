package com.apple.cocoa.application;

import java.util.Vector;

import com.apple.cocoa.foundation.NSArray;

/**
 * Stand-in for Cocoa's NSPopUpButton: its item titles and the selected one.
 */
public class NSPopUpButton extends NSButton {
    private Vector items = new Vector();
    private int selected = -1;

    public void removeAllItems() {
        items.clear();
        selected = -1;
    }

    public void addItem(String t) {
        // Keeps duplicate titles; Cocoa removes an earlier item with that title.
        items.add(t);
        if (selected == -1) {
            selected = 0;
        }
    }

    public void selectItemWithTitle(String t) {
        if (items.indexOf(t) != -1) {
            selected = items.indexOf(t);
        }
    }

    public String titleOfSelectedItem() {
        return selected == -1 ? null : (String) items.get(selected);
    }

    public NSArray itemTitles() {
        return new NSArray(items.toArray());
    }
}
