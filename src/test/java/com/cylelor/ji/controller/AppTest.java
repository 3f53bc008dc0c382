/*
 * Drives the preferences window, the update check, the donation window, the help menu and external
 * editing inside the test's JVM through Host. Applications are installed as shell scripts under
 * the home's Applications folder, each named by its bundle identifier. The update check runs on a
 * thread named Updater, which the tests join before reading what was printed. restore closes every
 * document and puts back the changed settings, so each test starts with the internal editor and
 * update checks off.
 */
package com.cylelor.ji.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSUserDefaults;
import com.cylelor.ji.AppSettings;
import com.cylelor.ji.Archives;
import com.cylelor.ji.Host;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.StartTest;

public class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppSettings settings = AppSettings.getInstance();

    @After
    public void restore() {
        Host.closeAll();
        settings.setString("editor.name", "Internal");
        settings.setBoolean("auto.update", false);
        settings.setBoolean("auto.update.dev", false);
    }

    /**
     * Installs an application: an executable named by its bundle identifier in ~/Applications.
     */
    private static File install(String bundleId, String script) throws Exception {
        // The script text becomes the file's body, and marking it executable lets the program run
        // it.
        File app = new File(System.getProperty("user.home"), "Applications/" + bundleId);
        app.getParentFile().mkdirs();
        Files.write(app.toPath(), script.getBytes());
        app.setExecutable(true);
        return app;
    }

    private static void joinUpdater() throws InterruptedException {
        // The extra slots leave room for threads started between activeCount and enumerate. The
        // join waits at most 20 seconds for each Updater thread.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int count = Thread.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if ("Updater".equals(threads[i].getName())) {
                threads[i].join(20000);
            }
        }
    }

    private static String checkForUpdates() throws Exception {
        // One empty answer line dismisses the alert. Output stays captured from the menu click
        // until the updater thread ends, so the alert text is in it.
        Host.answer("\n");
        Host.captureOut();
        assertTrue(Host.clickMenu("Check for Updates..."));
        joinUpdater();
        return Host.printed();
    }

    @Test
    public void preferencesShowAndStoreTheSettings() throws Exception {
        Host.start();
        File bbedit = install("com.barebones.bbedit", "#!/bin/sh\n");
        // With no update.lastcheck stored, the window shows never as the last check time.
        NSUserDefaults.standardUserDefaults().setObjectForKey(null, "update.lastcheck");
        try {
            assertTrue(Host.clickMenu("Preferences..."));
            PreferencesController preferences = PreferencesController.getSharedInstance();
            assertTrue(preferences.window.isVisible());
            assertEquals(0, preferences.updateCheckButton.state());
            assertEquals(0, preferences.devUpdateCheckButton.state());
            assertEquals("never", preferences.lastCheckedField.stringValue());
            NSArray editors = preferences.editorSelector.itemTitles();
            // There are two editor choices: the installed script, listed first, and Internal,
            // which stays selected until it is changed.
            assertEquals(2, editors.count());
            assertEquals("BBEdit", editors.objectAtIndex(0));
            assertEquals("Internal", preferences.editorSelector.titleOfSelectedItem());

            preferences.updateCheckButton.performClick(null);
            preferences.devUpdateCheckButton.performClick(null);
            preferences.editorSelector.selectItemWithTitle("BBEdit");
            preferences.editorSelector.performClick(null);
            // Each control stores its setting when clicked, so the file read here already holds
            // the new values, including the chosen editor's bundle identifier.
            Properties stored = StartTest.defaults(new File(System.getProperty("user.home")));
            assertEquals("true", stored.getProperty("auto.update"));
            assertEquals("true", stored.getProperty("auto.update.dev"));
            assertEquals("BBEdit", stored.getProperty("editor.name"));
            assertEquals("com.barebones.bbedit", stored.getProperty("editor.id"));

            Host.answer("\n");
            // A manual check records the check time, so once the updater has been joined the field
            // no longer reads never.
            preferences.checkForUpdates(preferences.updateCheckButton);
            joinUpdater();
            assertFalse("never".equals(preferences.lastCheckedField.stringValue()));
        } finally {
            bbedit.delete();
        }
    }

    @Test
    public void updateCheckComparesTheVersionListWithTheBundleVersion() throws Exception {
        Host.start();
        File list = new File(tmp.getRoot(), "version.xml");
        settings.setString("version.xml", list.toURI().toString());
        StartTest.versionList(list, "1.0", "1.1");
        // The bundle version is 1.0, so a stable version of 1.0 means no update and a stable
        // version of 2.0 means a newer version, with the download page opened.
        assertTrue(checkForUpdates().indexOf("alert: No update | No newer version available. JarInspector 1.0 is up to date.") != -1);

        StartTest.versionList(list, "2.0", "1.0");
        String printed = checkForUpdates();
        assertTrue(printed.indexOf("alert: New version available") != -1);
        assertTrue(printed.indexOf("open http://appsite.example/download/download.html") != -1);

        // With developer updates on, the result follows the developer version, here 1.0, so no
        // update is reported even though the stable version is 2.0.
        settings.setBoolean("auto.update.dev", true);
        assertTrue(checkForUpdates().indexOf("alert: No update") != -1);

        list.delete();
        // A missing version list ends the check with an error alert.
        assertTrue(checkForUpdates().indexOf("alert: Error") != -1);
    }

    @Test
    public void donationWindowStoresTheCheckBoxAndDonates() throws Exception {
        Host.start();
        settings.setBoolean("donation.done", false);
        DonationController donation = new DonationController();
        // A new controller shows its window at once. Ticking the box stores donation.done and
        // closes the window, and the next instance starts with the box ticked.
        assertTrue(donation.donationWindow.isVisible());
        assertEquals(0, donation.checkDonatedButton.state());
        donation.checkDonatedButton.performClick(null);
        assertTrue(settings.getBooleanValue("donation.done"));
        assertFalse(donation.donationWindow.isVisible());

        DonationController again = new DonationController();
        assertEquals(1, again.checkDonatedButton.state());
        Host.captureOut();
        again.donate(again.checkDonatedButton);
        // Opening a page shows up in the captured output as an open line.
        assertTrue(Host.printed().indexOf("open http://www.appsite.example/donation/donation.html") != -1);
        assertFalse(again.donationWindow.isVisible());
    }

    @Test
    public void helpLinksOpenTheirAddresses() throws Exception {
        Host.start();
        Host.captureOut();
        assertTrue(Host.clickMenu("Website"));
        assertTrue(Host.clickMenu("Donate"));
        assertTrue(Host.clickMenu("Send Feedback"));
        assertTrue(Host.clickMenu("Report Bug"));
        String printed = Host.printed();
        assertTrue(printed.indexOf("open http://www.devsite.example\n") != -1);
        assertTrue(printed.indexOf("open http://www.devsite.example/donation/donation.html") != -1);
        // The subject of each mail form carries version 1.0.
        assertTrue(printed.indexOf("open mailto:feedback@devsite.example?subject=JarInspector+version+1.0+feedback") != -1);
        assertTrue(printed.indexOf("open mailto:bugs@devsite.example?subject=JarInspector+version+1.0+bug") != -1);
    }

    @Test
    public void anExternalEditorEditsTheEntryThroughOdb() throws Exception {
        // The script appends a line to the file given as its first argument. The program then
        // writes the changed file back into the archive.
        File editor = install("com.barebones.bbedit", "#!/bin/sh\necho edited >> \"$1\"\n");
        settings.setString("editor.name", "BBEdit");
        settings.setString("editor.id", "com.barebones.bbedit");
        try {
            JarDocument document = (JarDocument) Host.open(Archives.sample(new File(tmp.getRoot(), "external.jar")));
            JarDocumentWindowController w = Host.window(document);
            EntriesTest.doubleClickNotes(w);
            // The saved archive's entry holds the appended line, the temporary copy is gone, and
            // no internal editor window was opened for the entry.
            assertEquals("line one\nline two\nedited\n", EntriesTest.entryText(new File(document.getFilePath()), "a/b/notes.txt"));
            assertFalse(new File("/tmp/external.jar-notes.txt").exists());
            assertNull(EntriesTest.editor(document, "a/b/notes.txt"));
        } finally {
            editor.delete();
        }
    }
}
