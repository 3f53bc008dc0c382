package com.cylelor.ji.util.jar;

import java.util.Map;

/**
 * The implementation of the Map.Entry interface.
 */
public final class JarMapEntry implements Map.Entry {
    private Object value;
    private Object key;

    /**
     * Key and value are stored as given, with no null check. The key never changes after
     * construction.
     */
    public JarMapEntry(Object key, Object value) {
        this.value = value;
        this.key = key;
    }

    public final Object getKey() {
        return key;
    }

    public final Object getValue() {
        return value;
    }

    /**
     * Returns the value this entry held before.
     */
    public final Object setValue(Object value) {
    	Object previous = this.value;
    	this.value = value;
		return previous;
    }
}
