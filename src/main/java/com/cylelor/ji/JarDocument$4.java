package com.cylelor.ji;

import com.cylelor.ji.node.JarNodeFactory;

import java.util.jar.JarFile;

final class JarDocument$4 extends Thread {
    private final JarFile val$file;
    private final JarDocument this$0;

    JarDocument$4(JarDocument jardocument, JarFile jarfile) {
        super();
        this$0 = jardocument;
        val$file = jarfile;
    }

    public final void run() {

        // Waits the same way as the small-archive loader, polling every 10 ms until the window is
        // visible.
        while (JarDocument.windowControllerOf(this$0) == null || !JarDocument.windowControllerOf(this$0).isWindowLoaded()
                || !JarDocument.windowControllerOf(this$0).window().isVisible()) {
            try {
                sleep(10);
            } catch (Exception ex) {
            }
        }

        // The listener shows a progress sheet on the document window while the tree loads.
        JarDocument$3 listener = new JarDocument$3(this$0, JarDocument.windowControllerOf(this$0).window());

        JarDocument.setRootNode(this$0, JarNodeFactory.load(val$file, listener));
        JarDocument.windowControllerOf(this$0).reloadDocument();
        this$0.registerWindowController(JarDocument.windowControllerOf(this$0));
    }
}
