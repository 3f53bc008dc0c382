package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSObject: the root of the stand-in's classes.
 */
public class NSObject {
}
