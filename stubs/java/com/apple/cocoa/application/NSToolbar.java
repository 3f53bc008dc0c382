package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSToolbar: its items are made by its delegate, from the default identifiers;
 * each item is enabled by its target's validateToolbarItem.
 */
public class NSToolbar extends NSObject {
    private String identifier;
    private Object delegate;
    private NSMutableArray items;
    private boolean allowsUserCustomization;
    private boolean autosavesConfiguration;

    public NSToolbar(String id) {
        identifier = id;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public void setAllowsUserCustomization(boolean b) {
        allowsUserCustomization = b;
    }

    /**
     * Only records the flag; no configuration is saved or restored here.
     */
    public void setAutosavesConfiguration(boolean b) {
        autosavesConfiguration = b;
    }

    public NSArray items() {
        if (items == null) {
            items = new NSMutableArray();
            NSArray ids = (NSArray) NSSelector.invoke("toolbarDefaultItemIdentifiers", new Class[]{NSToolbar.class},
                    delegate, new Object[]{this});
            for (int i = 0; i < ids.count(); i++) {
                // Every identifier goes to the delegate, standard separator and space ones
                // included; Cocoa makes those itself.
                Object item = NSSelector.invoke("toolbarItemForItemIdentifier", new Class[]{NSToolbar.class,
                        String.class, boolean.class}, delegate, new Object[]{this, ids.objectAtIndex(i), Boolean.TRUE});
                if (item != null) {
                    items.addObject(item);
                }
            }
        }
        return items;
    }

    public void validateVisibleItems() {
        NSSelector validate = new NSSelector("validateToolbarItem", new Class[]{NSToolbarItem.class});
        for (int i = 0; i < items().count(); i++) {
            NSToolbarItem item = (NSToolbarItem) items.objectAtIndex(i);
            if (validate.implementedByObject(item.target())) {
                item.setEnabled(((Boolean) validate.invoke(item.target(), new Object[]{item})).booleanValue());
            }
        }
    }
}
