package com.cylelor.ji.view;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSRect;
import com.cylelor.ji.controller.JarDocumentWindowController;

public class KeyView extends NSView {
    /** The window controller. */
    private JarDocumentWindowController windowController;

    /**
     * Constructs a KeyView with a specific frame.
     *
     * @param frame The frame rectangle for the view, measured in points.
     */
    public KeyView(NSRect frame) {
        super(frame);
    }

    /**
     * Notifies the receiver that the user has pressed a key.
     * @param event The keyboard event that caused the keyDown message.
     */
    public void keyDown(NSEvent event) {
        // With no controller set, every key press goes to NSView.
        if (windowController != null) {
            short code = event.keyCode();

            // These are the virtual key codes of the main Return key (0x24) and the keypad Enter
            // key (0x4C).
            if (code == 0x24 || code == 0x4c) {
                // Return/Enter key
                if (windowController != null) {
                    windowController.activateSelection();
                }
            } else if (code == 0x33) {
                // Delete key
                windowController.removeSelectedEntry();
			}
			else {
				// All other keys go to NSView, so the responder chain can still handle them.
				super.keyDown(event);
			}
        } else {
            super.keyDown(event);
        }
    }

    /**
     * Sets window controller.
     */
    public final void setWindowController(
            JarDocumentWindowController controller) {
        this.windowController = controller;
    }
}
