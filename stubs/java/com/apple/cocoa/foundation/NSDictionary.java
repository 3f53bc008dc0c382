package com.apple.cocoa.foundation;

import java.util.HashMap;

/**
 * Stand-in for Cocoa's NSDictionary: objects by key.
 */
public class NSDictionary extends NSObject {
    private HashMap map = new HashMap();

    public NSDictionary(Object v, Object k) {
        // The HashMap takes a null key or value, which Cocoa dictionaries refuse.
        map.put(k, v);
    }

    public NSDictionary(Object[] v, Object[] k) {
        for (int i = 0; i < k.length; i++) {
            map.put(k[i], v[i]);
        }
    }

    public Object objectForKey(Object k) {
        return map.get(k);
    }
}
