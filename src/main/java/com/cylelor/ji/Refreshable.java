/*
 * Declares a single no-argument refresh method for implementing classes.
 */
package com.cylelor.ji;

public interface Refreshable {
    public void refresh();
}
