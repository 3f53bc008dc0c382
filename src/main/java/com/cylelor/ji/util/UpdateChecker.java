/*
 * Checks in the background whether a newer version of the application is published and tells the
 * user. checkForUpdates lets only one check run at a time. It starts a worker thread that reads
 * the running version from the main bundle and fetches an XML property list from the version.xml
 * setting's URL. The worker compares the version with the stable one, or with the developer one
 * when auto.update.dev is set. It reports through alert panels, offers to open the download.url
 * setting, and returns the checker to idle when it ends.
 */
package com.cylelor.ji.util;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.cylelor.ji.AppSettings;

import java.net.MalformedURLException;
import java.net.URL;

public final class UpdateChecker {

    private static final String IDLE_STATE = "IDLE";
    private static final String UPDATING_STATE = "UPDATING";

    /**
     * Created lazily on the first getInstance call.
     */
    private static UpdateChecker instance;
    /**
     * IDLE_STATE or UPDATING_STATE; after construction, read and written only while holding this
     * object's lock.
     */
    private String state;
    /**
     * Last started worker; replaced on each accepted call.
     */
    private Thread worker;

    private UpdateChecker() {
        state = IDLE_STATE;
    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * Returns at once. With showUI false, error and up-to-date alerts are suppressed, but the
     * new-version prompt still appears.
     */
    public final void checkForUpdates(final boolean showUI) {
        // The state is tested and set under one lock, so a second call finds the check running.
        synchronized (this) {
            if (!IDLE_STATE.equals(state)) {
                System.err.println("Update in process");
                return;
            }
            state = UPDATING_STATE;
        }

        worker = new Thread("Updater") {

            private boolean showAlerts = showUI;
            // Read when the thread object is built on the calling thread, so later setting changes
            // don't affect this check.
            private boolean devChannel = AppSettings.getInstance().getBooleanValue("auto.update.dev");

            public final void setShowAlerts(boolean showAlerts) {
                this.showAlerts = showAlerts;
            }

            public final void run() {
                // Autorelease pool for Cocoa objects made on this thread; popped at the end of
                // run.
                int pool = NSAutoreleasePool.push();
                try {
                    String currentVersion = (String) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion");
                    // Example: "1.2build34" becomes "1.2" for the stable comparison and the alert
                    // text.
                    if (currentVersion.indexOf("build") != -1) {
                        currentVersion = currentVersion.substring(0, currentVersion.indexOf("build"));
                    }
                    NSData versionBlob = new NSData(new URL(AppSettings.getInstance().getString("version.xml")));
                    if (null == versionBlob) {
                        if (showAlerts) {
                            NSAlertPanel.runCriticalAlert(NSBundle.localizedString("Error", "Alert sheet title"),
                                    NSBundle.localizedString("There was a problem checking for an update. Please try again later.", "Alert sheet text"),
                                    NSBundle.localizedString("OK", "Alert sheet default button"), null, null);
                        }
                    } else {
                        // Receives the parser's error description, if any.
                        String[] error = new String[1];

                        // immutable result, XML property list format
                        Object object = NSPropertyListSerialization.propertyListFromData(
                                versionBlob, 0,
                                new int[]{NSPropertyListSerialization.PropertyListXMLFormat}, error);

                        // A parse error or a null result leads to the error alert, which shows
                        // error[0].
                        if (error[0] == null && null != object) {
                            NSDictionary versionDetails = (NSDictionary) object;

                            String latestVersion = (String) versionDetails.objectForKey("latest_stable_version");
                            String devVersion = (String) versionDetails.objectForKey("developer_version");

                            // upToDate is true when the running version equals the published
                            // stable one, and that leads to the "No update" alert.
                            boolean upToDate = currentVersion.equals(latestVersion);
                            if (devChannel) {
                                // The developer check uses the full bundle version, without
                                // cutting at "build". latestVersion becomes the developer version
                                // for the prompt.
                                upToDate = ((String) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion")).equals(devVersion);
                                latestVersion = devVersion;
                            }
                            if (upToDate) {
                                if (showAlerts) {
                                    NSAlertPanel.runInformationalAlert(NSBundle.localizedString("No update", "Alert sheet title"),
                                            NSBundle.localizedString("No newer version available.", "Alert sheet text") + " " +
                                            "JarInspector " + currentVersion + " " +
                                            NSBundle.localizedString("is up to date.", "Alert sheet text"),
                                            "OK", null, null);
                                }
                            } else {
                                int result = NSAlertPanel.runInformationalAlert(NSBundle.localizedString("New version available", "Alert sheet title"),
                                        NSBundle.localizedString("A newer version of JarInspector is available ", "Alert sheet text") +
                                        "(" + latestVersion + "). " + "Would you like to download it now?",
                                        "OK", "Cancel", null);

                                // DefaultReturn means the first button, "OK", was chosen; the
                                // download page then opens through the shared workspace.
                                if (result == NSAlertPanel.DefaultReturn) {
                                    try {
                                        NSWorkspace.sharedWorkspace().openURL(new URL(AppSettings.getInstance().getString("download.url")));
                                    } catch (MalformedURLException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (showAlerts) {
                                NSAlertPanel.runCriticalAlert(NSBundle.localizedString("Error", "Alert sheet title"),
                                        NSBundle.localizedString("A problem occurred during checking for updates. Please try again later.", "Alert sheet text") + " (" + error[0] + ")",
                                        NSBundle.localizedString("OK", "Alert sheet default button"), null, null);

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure inside the check, such as a network, parse or cast error, is
                    // only printed; no alert is shown.
                    System.err.println("Error while checking for updates.");
                    e.printStackTrace();
                }
                // Resets under the same lock the caller tests, so a later checkForUpdates can
                // start. It runs after the catch, so a failed check also ends idle.
                synchronized (UpdateChecker.this) {
                    state = IDLE_STATE;
                }
                NSAutoreleasePool.pop(pool);
            }
        };

        worker.start();
    }

}
