package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSButton: a title and an on (1) or off (0) state; a click on a check box
 * flips the state before the action is sent.
 */
public class NSButton extends NSControl {
    private int state;
    private String title = "";
    private boolean checkBox;

    public int state() {
        return state;
    }

    public void setState(int s) {
        state = s;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setButtonType(int type) {
        checkBox = type == 3;
    }

    public void performClick(Object sender) {
        if (checkBox) {
            state = 1 - state;
        }
        super.performClick(sender);
    }
}
