package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSAttributedString: a string with its attributes.
 */
public class NSAttributedString extends NSObject {
    private String string;
    private NSDictionary attributes;

    public NSAttributedString() {
        this("", null);
    }

    public NSAttributedString(String s, NSDictionary attrs) {
        string = s;
        attributes = attrs;
    }

    public String string() {
        return string;
    }
}
