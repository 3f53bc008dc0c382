package com.apple.cocoa.foundation;

import java.util.Vector;

/**
 * Stand-in for Cocoa's NSMutableAttributedString: keeps the attributes set on ranges of its string.
 */
public class NSMutableAttributedString extends NSAttributedString {
    private Vector attributeRanges = new Vector();

    public NSMutableAttributedString(String s) {
        super(s, null);
    }

    public void setAttributesInRange(NSDictionary d, NSRange r) {
        attributeRanges.add(new Object[]{d, r});
    }
}
