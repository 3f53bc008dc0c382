/*
 * declareTypes ignores its owner, so a declared type without data gives null, where Cocoa would
 * ask the owner to provide it.
 */
package com.apple.cocoa.application;

import java.util.HashMap;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSObject;

/**
 * Stand-in for Cocoa's NSPasteboard: named pasteboards holding a property list for each declared
 * type.
 */
public class NSPasteboard extends NSObject {
    private static HashMap pasteboards = new HashMap();

    private NSArray types = new NSArray();
    private HashMap data = new HashMap();
    private int changeCount;

    public static synchronized NSPasteboard pasteboardWithName(String n) {
        NSPasteboard p = (NSPasteboard) pasteboards.get(n);
        if (p == null) {
            p = new NSPasteboard();
            pasteboards.put(n, p);
        }
        return p;
    }

    public int declareTypes(NSArray types, Object owner) {
        this.types = types;
        data.clear();
        return ++changeCount;
    }

    public boolean setPropertyListForType(Object plist, String type) {
        data.put(type, plist);
        return true;
    }

    /**
     * The first of types that the pasteboard holds, or null.
     */
    public String availableTypeFromArray(NSArray types) {
        for (int i = 0; i < types.count(); i++) {
            for (int j = 0; j < this.types.count(); j++) {
                if (types.objectAtIndex(i).equals(this.types.objectAtIndex(j))) {
                    return (String) types.objectAtIndex(i);
                }
            }
        }
        return null;
    }

    public Object propertyListForType(String t) {
        return data.get(t);
    }
}
