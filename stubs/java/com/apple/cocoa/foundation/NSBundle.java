package com.apple.cocoa.foundation;

import java.io.File;
import java.net.URL;

/**
 * Stand-in for Cocoa's NSBundle. The main bundle is the built resources folder: the folder on the
 * class path that holds Info.plist.
 */
public class NSBundle extends NSObject {
    private static NSBundle main;

    private String resourcePath;
    private NSDictionary info;

    private NSBundle(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public static synchronized NSBundle mainBundle() {
        if (main == null) {
            URL plist = NSBundle.class.getClassLoader().getResource("Info.plist");
            if (plist == null) {
                // Cocoa still gives a main bundle when there is no Info.plist, but this stub
                // throws.
                throw new IllegalStateException("Info.plist is not on the class path");
            }
            main = new NSBundle(new File(plist.getPath()).getParent());
        }
        return main;
    }

    public String resourcePath() {
        return resourcePath;
    }

    /**
     * Null when the bundle has no such file.
     */
    public String pathForResource(String name, String type) {
        File f = new File(resourcePath, type == null || type.length() == 0 ? name : name + "." + type);
        return f.exists() ? f.getPath() : null;
    }

    public synchronized Object objectForInfoDictionaryKey(String k) {
        if (info == null) {
            try {
                String[] err = new String[1];
                info = (NSDictionary) NSPropertyListSerialization.propertyListFromData(
                        new NSData(new File(resourcePath, "Info.plist").toURI().toURL()), 0, null, err);
                if (info == null) {
                    throw new IllegalStateException("Info.plist: " + err[0]);
                }
            } catch (java.net.MalformedURLException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        return info.objectForKey(k);
    }

    /**
     * The key always comes back unchanged here, unlike Cocoa, which first looks it up in the main
     * bundle's Localizable.strings table.
     */
    public static String localizedString(String key, String comment) {
        return key;
    }
}
