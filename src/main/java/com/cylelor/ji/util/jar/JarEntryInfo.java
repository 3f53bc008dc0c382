package com.cylelor.ji.util.jar;

import java.util.List;

/**
 * Holds a name together with a list of entries.
 */
public final class JarEntryInfo {
    private String name;
    private List entries;

    /**
     * The entry list starts out null and stays null until setEntries is called.
     */
    public JarEntryInfo(String name) {
        this.name = name;
    }

    private String getName() {
    	return name;
    }

    public final void setEntries(List entries) {
        this.entries = entries;
    }

    /**
     * Returns the list exactly as it was stored, or null if none was ever set.
     */
    public final List getEntries() {
        return entries;
    }
}
