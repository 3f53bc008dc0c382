/*
 * Serves application settings as strings, reading values set in the Cocoa user defaults store
 * first and falling back to a built-in map when a key is not set there. One lazily created
 * instance holds both stores, and getInstance fills the fallback map before attaching the user
 * defaults. Writes go only to the user defaults, and the typed helpers convert to and from the
 * strings "true"/"false" and decimal integers. Building the fallback map also creates the
 * application support folder and records its absolute path.
 */
package com.cylelor.ji;

import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;
import java.util.HashMap;

public final class AppSettings {
    protected HashMap defaults;

    private NSUserDefaults userDefaults;

    private static AppSettings instance = null;

    private AppSettings() {
    }

    /**
     * Creates the instance on the first call only; the fallback map is filled before the user
     * defaults are attached.
     */
    public static AppSettings getInstance() {
        if (null == instance) {
            instance = new AppSettings();

            instance.initDefaults();
            instance.initUserDefaults();
        }
        return instance;
    }

    // user values win; the internal defaults are used when a key is not set
    public final String getString(String key) {
        // A stored object that is not a String makes this cast throw ClassCastException.
        String value = (String) userDefaults.objectForKey(key);
        if (null == value) {
            value = (String) defaults.get(key);
        }

        return value;
    }

    public final void setString(String key, String value) {
        // The fallback map is never changed, so a value set here hides the default for that key
        // from then on.
        userDefaults.setObjectForKey(value, key);
    }

    public final void setBoolean(String key, boolean value) {
        // Stored as "true" or "false" so that getBooleanValue reads it back.
        String stored = "false";
        if (value) {
            stored = "true";
        }
        setString(key, stored);
    }

    private void initDefaults() {

        defaults = new HashMap();

        defaults.put("version.xml",
                     "http://update.appsite.example/jiversion.xml");

        defaults.put("auto.update",
                     "true");

        defaults.put("download.url",
                     "http://appsite.example/download/download.html");

        defaults.put("editor.name",
                     "Internal");

        defaults.put("editor.id",
                     "com.example.ji.editor");

        defaults.put("donation.url",
                     "http://www.appsite.example/donation/donation.html");

        defaults.put("donation.done",
                     "false");

        defaults.put("starts.count",
                     "0");

        // check to ensure the application support folder exists
        String appSupportPath = NSPathUtilities.stringByExpandingTildeInPath("~/Library/Application Support/JarInspector");
        File appSupport = new File(appSupportPath);
        appSupport.mkdirs();
        // The path is recorded whether or not mkdirs succeeded.
        defaults.put("application.support.path", appSupport.getAbsolutePath());
    }

    private void initUserDefaults() {
        userDefaults = NSUserDefaults.standardUserDefaults();
    }

    public final int getInt(String key) {
        // Throws NumberFormatException on a missing or non-numeric value; the "starts.count"
        // default "0" gives 0.
        return Integer.parseInt(getString(key));
    }

    public final boolean getBooleanValue(String key) {
        // Only the exact, case-sensitive "true" gives true; a missing key gives false.
        return "true".equals(getString(key));
    }

    public final void synchronize() {
        // Writes pending user-default changes to disk.
        userDefaults.synchronize();
    }
}
