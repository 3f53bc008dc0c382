package com.apple.cocoa.foundation;

/**
 * Stand-in for Cocoa's NSPathUtilities: "~" is the user's home.
 */
public class NSPathUtilities {

    public static String stringByExpandingTildeInPath(String p) {
        if (p.equals("~") || p.startsWith("~/")) {
            return System.getProperty("user.home") + p.substring(1);
        }
        return p;
    }
}
