/*
 * Origin and size are kept as four protected floats, which NSMutableRect overwrites; every derived
 * rect is a new object.
 */
package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSRect: an origin and a size.
 */
public class NSRect {
    public static final NSRect ZeroRect = new NSRect();

    protected float x, y, width, height;

    public NSRect() {
    }

    public NSRect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    public NSRect(NSPoint p, NSSize s) {
        this(p.x(), p.y(), s.width(), s.height());
    }

    public NSRect(NSRect r) {
        this(r.x, r.y, r.width, r.height);
    }

    public NSPoint origin() {
        return new NSPoint(x, y);
    }

    public NSSize size() {
        return new NSSize(width, height);
    }

    public float maxX() {
        return x + width;
    }

    public float maxY() {
        return y + height;
    }

    public NSRect rectByInsettingRect(float dx, float dy) {
        return new NSRect(x + dx, y + dy, width - 2 * dx, height - 2 * dy);
    }

    /**
     * Edge 0 is the minimum x edge, 1 the minimum y, 2 the maximum x and 3 the maximum y.
     */
    public void sliceRect(float amount, int edge, NSMutableRect slice, NSMutableRect rem) {
        boolean horizontal = edge == 0 || edge == 2;
        float a = Math.min(amount, horizontal ? width : height);
        NSRect s, r;
        if (edge == 0) {
            s = new NSRect(x, y, a, height);
            r = new NSRect(x + a, y, width - a, height);
        } else if (edge == 2) {
            s = new NSRect(maxX() - a, y, a, height);
            r = new NSRect(x, y, width - a, height);
        } else if (edge == 1) {
            s = new NSRect(x, y, width, a);
            r = new NSRect(x, y + a, width, height - a);
        } else {
            s = new NSRect(x, maxY() - a, width, a);
            r = new NSRect(x, y, width, height - a);
        }
        slice.setOrigin(s.origin());
        slice.setSize(s.size());
        rem.setOrigin(r.origin());
        rem.setSize(r.size());
    }
}
