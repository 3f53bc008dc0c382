/*
 * Shows the donation window from the "Donation" nib, with its checkbox set from the
 * "donation.done" setting. The checkbox action stores the checkbox state and closes the window.
 * The donate action closes the window and opens the stored donation URL through the shared
 * workspace.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.cylelor.ji.AppSettings;

import java.net.MalformedURLException;
import java.net.URL;

public class DonationController {

    public NSButton checkDonatedButton;
    public NSWindow donationWindow;

    private static DonationController instance;

    public DonationController() {
        // If the nib fails to load, nothing is shown and the outlets stay null.
        if (NSApplication.loadNibNamed("Donation", this)) {
            boolean b = AppSettings.getInstance().getBooleanValue("donation.done");

            checkDonatedButton.setState(b ? 1 : 0);
            
            donationWindow.center();
            donationWindow.makeKeyAndOrderFront(null);
        }
    }

    public void setCheckDonated(NSButton checkbox) {
        // A state of 1 means checked.
        AppSettings.getInstance().setBoolean("donation.done", checkbox.state() == 1);
        donationWindow.close();
    }

    public void donate(NSButton button) {
        donationWindow.close();

        try {
            // A malformed stored URL is swallowed, so nothing opens.
            URL u = new URL(AppSettings.getInstance().getString("donation.url"));
            NSWorkspace.sharedWorkspace().openURL(u);
        } catch (MalformedURLException e) {
        }
    }

    public final void closeWindow() {
        donationWindow.close();
    }
}
