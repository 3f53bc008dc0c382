/*
 * Receives progress of a bounded task: its range, sized steps with messages, and its end.
 */
package com.cylelor.ji.util;

public interface ProgressListener {
    void setRange(int min, int max);
    void advance(String message, double adjustment);
    void finish();
}
