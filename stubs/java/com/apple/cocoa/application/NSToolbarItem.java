package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

/**
 * Stand-in for Cocoa's NSToolbarItem: its identifier, label, image or view, and the action it sends
 * to its target.
 */
public class NSToolbarItem extends NSObject {
    public static final String SeparatorItemIdentifier = "NSToolbarSeparatorItem";
    public static final String SpaceItemIdentifier = "NSToolbarSpaceItem";
    public static final String FlexibleSpaceItemIdentifier = "NSToolbarFlexibleSpaceItem";
    public static final String CustomizeToolbarItemIdentifier = "NSToolbarCustomizeToolbarItem";

    /**
     * The palette label, tool tip, image, view and sizes are only stored here; no method reads
     * them, while Cocoa shows and lays out the item with them.
     */
    private String identifier;
    private String label = "";
    private String paletteLabel = "";
    private String toolTip;
    private NSImage image;
    private NSView view;
    private NSSize minSize, maxSize;
    private NSSelector action;
    private Object target;
    private boolean enabled = true;

    public NSToolbarItem(String id) {
        identifier = id;
    }

    public NSSelector action() {
        return action;
    }

    public void setAction(NSSelector s) {
        action = s;
    }

    public Object target() {
        return target;
    }

    public void setTarget(Object t) {
        target = t;
    }

    public String label() {
        return label;
    }

    public void setLabel(String s) {
        label = s;
    }

    public void setPaletteLabel(String s) {
        paletteLabel = s;
    }

    public void setToolTip(String s) {
        toolTip = s;
    }

    public void setImage(NSImage i) {
        image = i;
    }

    public void setView(NSView v) {
        view = v;
    }

    public void setMinSize(NSSize s) {
        minSize = s;
    }

    public void setMaxSize(NSSize s) {
        maxSize = s;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }
}
