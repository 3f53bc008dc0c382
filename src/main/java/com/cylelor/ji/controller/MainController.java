/*
 * Handles the application's menu actions and application delegate callbacks, forwarding
 * document-specific commands to whichever JarDocument is current in the shared document
 * controller. Menu items are told apart by their tags. validateMenuItem enables each tag only when
 * the current document can serve it, and the action methods depend on that. At launch it schedules
 * the application's tasks, may run an update check, and counts starts in AppSettings to decide
 * when to show the donation window. Files passed in by the application are opened through the
 * document controller, with any ODB sender, path and token copied onto the resulting JarDocument.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSDocumentController;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.cylelor.ji.AppSettings;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.JarInspectorApplication;
import com.cylelor.ji.util.UpdateChecker;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.odb.ODBLibrary;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.jar.Manifest;

public class MainController {


	public void gotoWebsite(NSMenuItem menuItem) {
		// A malformed URL is dropped silently, so the menu item then does nothing.
		try {
			NSWorkspace.sharedWorkspace().openURL(new URL("http://www.devsite.example"));
		} catch (MalformedURLException e) {
			//ignore
		}
	}

	public void donate(NSMenuItem menuItem) {
		try {
			NSWorkspace.sharedWorkspace().openURL(new URL("http://www.devsite.example/donation/donation.html"));
		} catch (MalformedURLException e) {
			//ignore
		}
	}	
	
	public void sendFeedback(NSMenuItem menuItem) {
		try {
			// The subject carries CFBundleVersion from the main bundle's Info dictionary,
			// URL-encoded as UTF-8. Any exception is ignored, so a failure leaves nothing opened.
			String currentVersion = (String) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion");
			NSWorkspace.sharedWorkspace().openURL(new URL("mailto:feedback@devsite.example?subject=" + URLEncoder.encode("JarInspector version " + currentVersion + " feedback", "UTF-8")));
		} catch (Exception e) {
			//ignore
		}
	}
	
	public void sendBugReport(NSMenuItem menuItem) {
		try {
			String currentVersion = (String) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion");
			NSWorkspace.sharedWorkspace().openURL(new URL("mailto:bugs@devsite.example?subject=" + URLEncoder.encode("JarInspector version " + currentVersion + " bug", "UTF-8")));
		} catch (Exception e) {
			//ignore
		}
	}
	
	public void save(NSMenuItem menuItem) {
		// Acts only for tag 1, which validateMenuItem enables when the current JarDocument has
		// unsaved edits. The save goes to the document controller's current document, whatever
		// NSDocument type it is.
		if (menuItem.tag() == 1)
		{
			NSDocument doc = NSDocumentController.sharedDocumentController().currentDocument();
			if (doc != null)
			{
				doc.saveDocument(this);
			} else {
				System.out.println("doc is null");
			}
		}
	}
	
	/**
	 * Lets the user choose an archive or class file and opens it.
	 */
    public void openJarFile(Object sender) {
        NSOpenPanel oPanel = NSOpenPanel.openPanel();
        oPanel.setCanChooseDirectories(false);
        oPanel.setCanChooseFiles(true);
        // The type list limits which files can be chosen, and the null arguments leave the start
        // folder and file to the panel.
        int result = oPanel.runModalInDirectory(null, null, new NSArray(new String[]{"jar", "war", "ear", "class", "sar", "rar", "par", "wsr", "har", "ejb3", "xpi", "xul", "odt", "ods", "odp", "odg", "odf", "zip"}));
        // Only the first chosen URL is opened, and Cancel or an empty selection does nothing.
        // Passing true asks the document controller to display the opened document.
        if (result == NSPanel.OKButton) {
            NSArray urls = oPanel.URLs();
            if (urls.count() > 0) {
                URL oFile = (URL) urls.objectAtIndex(0);
                NSDocumentController.sharedDocumentController().openDocumentWithContentsOfURL(oFile, true);
            }
        }
    }
    
    public void extract(NSMenuItem sender) {
    	// showExtractPanel gets false here and true from extractAD. Like the other entry actions
    	// below, this expects a current JarDocument, since getCurrentJarDocument returns null
    	// otherwise.
    	getCurrentJarDocument().showExtractPanel(false);
    }

    public void extractAD(NSMenuItem sender) {
    	getCurrentJarDocument().showExtractPanel(true);
    }

    public void extractThisEntry(NSMenuItem sender) {
    	getCurrentJarDocument().showExtractEntryPanel();
    }
    
    public void addToArchive(NSMenuItem sender) {
    	getCurrentJarDocument().addFilesToArchive();
    }
    
    public void showManifest(NSMenuItem sender) {
    	// Hands the menu item itself on to the document rather than acting on it here.
    	getCurrentJarDocument().handleMenuItem(sender);
    }
    public void showPreferences(NSMenuItem sender) {
    	PreferencesController.getSharedInstance().show();
    }    
    public void checkForUpdate(NSMenuItem sender) {
    	// Passes true only when called from a menu, and false for the launch-time call with null.
    	// The time is stored as Date.toString text, which the preferences window shows as it is.
    	UpdateChecker.getInstance().checkForUpdates(sender != null);
    	AppSettings.getInstance().setString("update.lastcheck", new java.util.Date().toString());
    }

    public void openEntry(NSMenuItem sender) {
    	JarDocument doc;
    	String path;
    	// Tags 41 to 44 each name a fixed entry path, and the same tags in validateMenuItem enable
    	// the item only when that entry exists (the manifest, for 41). Any other tag returns
    	// without opening anything.
    	if (sender.tag() == 41){
    		doc = getCurrentJarDocument();
    		path = "META-INF/MANIFEST.MF";
    	} else if (sender.tag() == 42){
    		doc = getCurrentJarDocument();
    		path = "META-INF/application.xml";
    	} else if (sender.tag() == 43){
    		doc = getCurrentJarDocument();
    		path = "META-INF/jboss.xml";
    	} else if (sender.tag() == 44){
    		doc = getCurrentJarDocument();
    		path = "WEB-INF/web.xml";
    	} else {
    		return;
    	}
    	doc.editEntry(path, false);
    }

	public boolean validateMenuItem (NSMenuItem menuItem) {
		if (menuItem.tag() == 2)
		{
			return getCurrentJarDocument() != null;
		}
		if (menuItem.tag() == 8)
		{
			// Tag 8 needs exactly one selected entry in the current JarDocument.
			return getCurrentJarDocument() != null && getCurrentJarDocument().getSelectedCount() == 1;
		}
		if (menuItem.tag() == 1) //save
		{
			return getCurrentJarDocument() != null && getCurrentJarDocument().isDocumentEdited();
		}
		if (menuItem.tag() == 4 || menuItem.tag() == 5)
		{
			// Tags 4 and 5 need a manifest readable from the document's jar file. currentManifest
			// gives null when there is no document, no manifest, or an IOException.
			return currentManifest() != null;
		}
		if (menuItem.tag() == 7)
		{
			return getCurrentJarDocument() != null;
		}
		if (menuItem.tag() == 41) // edit manifest
		{
			// With no JarDocument open, the entry items 41 to 44 are disabled.
			return getCurrentJarDocument() != null && getCurrentJarDocument().getManifest() != null;
		}
		if (menuItem.tag() == 42) // edit application xml
		{
			if (getCurrentJarDocument() == null) return false;
			return getCurrentJarDocument().hasEntry("META-INF/application.xml");
		}		
		if (menuItem.tag() == 43) // edit jboss.xml
		{
			if (getCurrentJarDocument() == null) return false;
			return getCurrentJarDocument().hasEntry("META-INF/jboss.xml");
		}		
		if (menuItem.tag() == 44) // edit web xml
		{
			if (getCurrentJarDocument() == null) return false;
			return getCurrentJarDocument().hasEntry("WEB-INF/web.xml");
		}		
		// Tags not listed above are always enabled.
		return true;
	}
	
	public boolean applicationOpenFile(NSApplication sender, String filename) {
		// The return value reports only whether the name looks like an archive or class file. A
		// failure while opening is printed, and the method still answers true.
		boolean canOpen = JarUtils.isArchive(filename) || JarUtils.isClassFile(filename);
		if (canOpen) {
			//let's find out if we have to return to an external app
			ODBLibrary odb = new ODBLibrary();
			odb.isExternalCall();
			try {
				URL oFile = new URL("file://" + filename);
				NSDocument nsDoc = NSDocumentController.sharedDocumentController().openDocumentWithContentsOfURL(oFile, true);
				// The ODB details are copied only when the opened document is a JarDocument and
				// the isExternalCall check made here is true.
				if (nsDoc instanceof JarDocument && odb.isExternalCall()) {
					JarDocument jarDoc = (JarDocument) nsDoc;
					jarDoc.setOdbSender(odb.getExternalSenderId());
					jarDoc.setOdbPath(odb.getExternalPath());
					jarDoc.setOdbToken(odb.getExternalToken());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return canOpen;
	}
	
	public boolean applicationShouldOpenUntitledFile(NSApplication sender) {
		// Returning false keeps the application from opening a blank document when it starts.
		return false;
	}

	public void applicationDidFinishLaunching(NSNotification notification) {
		JarInspectorApplication app = (JarInspectorApplication) NSApplication.sharedApplication();
		app.scheduleTasks();
		if (AppSettings.getInstance().getBooleanValue("auto.update")) checkForUpdate(null);
		// ask for a donation on every fourth start
		incrementStartCount();
		// The count goes up only once starts.count exists; without it getStartCount gives 0 and no
		// window opens. With 2 stored, this start makes it 3, and 3 % 4 is 3, so the donation
		// window opens unless donation.done is set. The next such starts fall at 7, 11 and so on.
		if (getStartCount() % 4 == 3) {
			if (!AppSettings.getInstance().getBooleanValue("donation.done")){
				new DonationController();
			}
		}		
	}

	private static JarDocument getCurrentJarDocument() {
		JarDocument doc = null;
		// Returns null when there is no current document or when it is another NSDocument
		// subclass.
		if ( NSDocumentController.sharedDocumentController().currentDocument() instanceof JarDocument){
			doc = (JarDocument) NSDocumentController.sharedDocumentController().currentDocument();
		}
		return doc;
	}
	
	private Manifest currentManifest(){
		Manifest m = null;
		if (getCurrentJarDocument() != null){
			try {
				m = getCurrentJarDocument().getJarFile().getManifest();
			} catch (IOException e) {
				System.out.println("no manifest found");
			}
		}
		return m;
	}
	
	private static void incrementStartCount(){
		int curVal = 0;
		// An absent starts.count is left absent, so counting only begins after a first value has
		// been stored.
		if (AppSettings.getInstance().getString("starts.count") != null) {
			curVal = AppSettings.getInstance().getInt("starts.count");
			++curVal;
			AppSettings.getInstance().setString("starts.count", String.valueOf(curVal));
			AppSettings.getInstance().synchronize();
		}
	}
	
	private static int getStartCount(){
		int curVal = 0;
		if (AppSettings.getInstance().getString("starts.count") != null) {
			curVal = AppSettings.getInstance().getInt("starts.count");
		}		
		return curVal;
	}
}
