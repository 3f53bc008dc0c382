package com.apple.cocoa.foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for Cocoa's NSUserDefaults: string values kept in one file under the user's home,
 * ~/Library/Preferences/(bundle identifier).properties, read at the first use and written on every
 * change and by synchronize.
 */
public class NSUserDefaults extends NSObject {
    private static NSUserDefaults standard;

    private Properties values = new Properties();
    private File file;

    private NSUserDefaults(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                values.load(in);
                in.close();
            } catch (IOException e) {
                System.err.println("NSUserDefaults: cannot read " + file + ": " + e);
            }
        }
    }

    public static synchronized NSUserDefaults standardUserDefaults() {
        if (standard == null) {
            standard = new NSUserDefaults(new File(NSPathUtilities.stringByExpandingTildeInPath(
                    "~/Library/Preferences/" + NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleIdentifier")
                    + ".properties")));
        }
        return standard;
    }

    /**
     * NSShortTimeDateFormatString answers the system's short date and time format when unset.
     */
    public synchronized Object objectForKey(String k) {
        Object v = values.getProperty(k);
        if (v == null && "NSShortTimeDateFormatString".equals(k)) {
            v = "%m/%d/%y %H:%M";
        }
        return v;
    }

    public synchronized void setObjectForKey(Object v, String k) {
        if (v == null) {
            values.remove(k);
        } else {
            // Values are saved as their toString() text, so objectForKey returns a String where
            // Cocoa gives back the stored number, array or dictionary.
            values.setProperty(k, v.toString());
        }
        // Cocoa writes changes later, on synchronize or periodically, not on each set.
        synchronize();
    }

    public synchronized boolean synchronize() {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            values.store(out, "user defaults");
            out.close();
            return true;
        } catch (IOException e) {
            System.err.println("NSUserDefaults: cannot write " + file + ": " + e);
            return false;
        }
    }
}
