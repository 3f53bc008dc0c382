/*
 * Passes a Runnable to the shared application's enqueue method; the cast fails unless that
 * application is a JarInspectorApplication.
 */
package com.cylelor.ji.util;

import com.apple.cocoa.application.NSApplication;
import com.cylelor.ji.JarInspectorApplication;

public final class MainThreadRunner {

    public static void runOnMainThread(Runnable runnable) {
        JarInspectorApplication app = (JarInspectorApplication) NSApplication.sharedApplication();
        app.enqueue(runnable);
    }
}
