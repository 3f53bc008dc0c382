package com.cylelor.ji;

import com.apple.cocoa.application.NSWindow;
import com.cylelor.ji.controller.ProgressController;
import com.cylelor.ji.util.ProgressListener;

final class JarDocument$3 implements ProgressListener {
    private ProgressController progress;
    private NSWindow window;
    private JarDocument this$0;

    public JarDocument$3(JarDocument jardocument, NSWindow window) {
        this.window = window;
    }

    /**
     * Must be called before advance or finish, because the progress controller is created here.
     */
    public final void setRange(int min, int max) {
        // The progress sheet is attached to the window given at construction.
        progress = new ProgressController(window, min, max);
        progress.showSheet();
    }

    public final void advance(String message, double value) {
        progress.addMessage(message, value);
    }

    public final void finish() {
        progress.dismiss();
    }
}
