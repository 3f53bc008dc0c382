package com.apple.cocoa.application;

/**
 * Stand-in for Cocoa's NSImageCell.
 */
public class NSImageCell extends NSCell {
}
