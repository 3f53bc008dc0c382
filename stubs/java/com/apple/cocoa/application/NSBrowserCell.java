package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSBrowserCell.
 */
public class NSBrowserCell extends NSCell {
}
