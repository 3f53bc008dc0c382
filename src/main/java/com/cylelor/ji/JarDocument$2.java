package com.cylelor.ji;

import com.cylelor.ji.node.JarNodeFactory;

import java.util.jar.JarFile;

/**
 * Listens for when to update the window
 */
final class JarDocument$2 extends Thread {
    private final JarFile val$file;
    private final JarDocument this$0;

    JarDocument$2(JarDocument jardocument, JarFile jarfile) {
        super();
        this$0 = jardocument;
        val$file = jarfile;
    }

    /**
     * Polls every 10 ms until the controller exists and its window is loaded and visible. There is
     * no limit on how long it waits.
     */
    public final void run() {
        while (JarDocument.windowControllerOf(this$0) == null || !JarDocument.windowControllerOf(this$0).isWindowLoaded()
                || !JarDocument.windowControllerOf(this$0).window().isVisible()) {
            try {
                sleep(10);
            } catch (Exception ex) {
            }
        }

        // No listener, so no progress sheet is shown for small archives.
        JarDocument.setRootNode(this$0, JarNodeFactory.load(val$file, null));
        JarDocument.windowControllerOf(this$0).reloadDocument();
        this$0.registerWindowController(JarDocument.windowControllerOf(this$0));
    }
}
