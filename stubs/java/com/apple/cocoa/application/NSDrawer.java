package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSDrawer: its state, open or closed; it opens and closes at once.
 */
public class NSDrawer extends NSResponder {
    public static final int ClosedState = 0;
    public static final int OpeningState = 1;
    public static final int OpenState = 2;
    public static final int ClosingState = 3;

    private int state = ClosedState;
    private int edge;

    public int state() {
        return state;
    }

    public void openOnEdge(int edge) {
        this.edge = edge;
        state = OpenState;
    }

    public void close() {
        state = ClosedState;
    }
}
