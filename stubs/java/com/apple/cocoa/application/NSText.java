package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSText: its string, selection, font and the text colour of each character.
 * Typing (insertText) and moving the selection are told to the delegate.
 */
public class NSText extends NSView {
    private String string = "";
    private NSColor[] colors = new NSColor[0];
    private NSRange selected = new NSRange(0, 0);
    private boolean editable = true;
    private boolean drawsBackground = true;
    private NSFont font;
    private Object delegate;

    public void setDrawsBackground(boolean b) {
        drawsBackground = b;
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setFont(NSFont f) {
        font = f;
    }

    public void setString(String s) {
        string = s == null ? "" : s;
        colors = new NSColor[string.length()];
        selected = new NSRange(Math.min(selected.location(), string.length()), 0);
    }

    public String string() {
        return string;
    }

    public NSRange selectedRange() {
        return selected;
    }

    /**
     * Stores any range unchecked; Cocoa rejects one past the end of the text.
     */
    public void setSelectedRange(NSRange r) {
        selected = r;
        tell("textViewDidChangeSelection");
    }

    public void setTextColorInRange(NSColor c, NSRange r) {
        // Indexes past the end are skipped here; Cocoa raises a range exception.
        for (int i = r.location(); i < r.location() + r.length() && i < colors.length; i++) {
            colors[i] = c;
        }
    }

    /**
     * The colour the character at i is shown in; null for the default.
     */
    public NSColor textColorAtIndex(int i) {
        return colors[i];
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public Object delegate() {
        return delegate;
    }

    /**
     * The user types s over the selection.
     */
    public void insertText(Object s) {
        if (!editable) {
            NSApplication.beep();
            return;
        }
        // Replaces the selection without first asking the delegate whether the change may happen,
        // as Cocoa does.
        int start = selected.location();
        int end = start + selected.length();
        String text = s.toString();
        NSColor[] old = colors;
        string = string.substring(0, start) + text + string.substring(end);
        colors = new NSColor[string.length()];
        System.arraycopy(old, 0, colors, 0, start);
        System.arraycopy(old, end, colors, start + text.length(), old.length - end);
        selected = new NSRange(start + text.length(), 0);
        tell("textDidChange");
        tell("textViewDidChangeSelection");
    }

    private void tell(String method) {
        NSSelector sel = new NSSelector(method, new Class[]{NSNotification.class});
        if (sel.implementedByObject(delegate)) {
            sel.invoke(delegate, new Object[]{new NSNotification(method, this)});
        }
    }
}
