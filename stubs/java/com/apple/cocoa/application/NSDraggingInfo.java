package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSDraggingInfo: what a drop carries, on its pasteboard.
 */
public interface NSDraggingInfo {
    int DragOperationNone = 0;
    int DragOperationCopy = 1;

    NSPasteboard draggingPasteboard();
}
