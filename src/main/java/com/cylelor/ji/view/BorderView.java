package com.cylelor.ji.view;

import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSRect;

final public class BorderView extends NSView {
    private float inset = 2.0f;

    private BorderView(NSRect frameRect) { 
         super(frameRect);
    }

    /**
     * Draws the receiver's image if it needs to be redrawn.
     * @param rect The bounding rectangle of the receiver.
     */
    public final void drawRect(NSRect rect) {
		NSRect bounds = this.bounds();
		// Each side is inset by inset minus 1. With inset 2 the rect lies 1 point inside the
		// bounds on every edge.
		NSRect r = bounds.rectByInsettingRect(inset-1.0f, inset-1.0f);

        NSBezierPath.bezierPathWithRect(r).stroke();
    }

}
