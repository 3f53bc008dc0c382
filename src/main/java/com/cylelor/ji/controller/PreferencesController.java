/*
 * Backs the preferences window, which getSharedInstance loads once from the Preferences nib with
 * the instance as its owner. awakeFromNib loads the two update checkboxes from AppSettings, fills
 * the editor popup and shows the time of the last update check. The action methods write the
 * user's choices back into AppSettings under the same keys.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.cylelor.ji.AppSettings;
import com.cylelor.ji.util.UpdateChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreferencesController {

	public NSButton updateCheckButton;
	public NSButton devUpdateCheckButton;
	public NSWindow window;
	public NSPopUpButton editorSelector;
	public NSTextField lastCheckedField;

	private static PreferencesController sharedInstance;

	public void awakeFromNib() {
		window.center();
		// A null button means read: the checkbox state is set from the stored value instead of the
		// reverse.
		setCheckForUpdates(null);
		setCheckForDeveloperUpdates(null);
		editorSelector.removeAllItems();

		editorBundleIds.put("Smultron", "org.smultron.Smultron");
		editorBundleIds.put("TextWrangler", "com.barebones.textwrangler");
		editorBundleIds.put("BBEdit", "com.barebones.bbedit");
		editorBundleIds.put("SubEthaEdit", "de.codingmonkeys.SubEthaEdit");
		editorBundleIds.put("TextMate", "com.macromates.textmate");
		
		// Only editors whose bundle identifier the workspace resolves to an installed application
		// are offered. HashMap iteration order decides their order in the popup.
		for (Iterator it = editorBundleIds.entrySet().iterator(); it.hasNext();) {
			Map.Entry element = (Map.Entry) it.next();
			String bundleId = (String) element.getValue();
			if (NSWorkspace.sharedWorkspace().absolutePathForAppBundleWithIdentifier(bundleId) != null) {
				editorSelector.addItem((String) element.getKey());
			}
		}
		//always add the internal editor
		editorBundleIds.put("Internal", "com.someauthor.ji.editor");
		// Internal is put in the map only after the loop, so it is never looked up as an installed
		// application, and it is always the last popup item.
		editorSelector.addItem("Internal");
		// With no saved editor.name, Internal is selected.
		String lastSelectedEditor = (AppSettings.getInstance().getString("editor.name") == null) ? "Internal" : AppSettings.getInstance().getString("editor.name");
		editorSelector.selectItemWithTitle(lastSelectedEditor);
		refreshLastChecked();
	}

	public static PreferencesController getSharedInstance() {
		if (null == sharedInstance) {
			sharedInstance = new PreferencesController();
			// If the nib fails to load, the outlets stay null and show reports the missing window
			// instead of opening it.
			if (!NSApplication.loadNibNamed("Preferences", sharedInstance)) {
				System.err.println("Couldn't load Preferences.nib");
			}
		}
		return sharedInstance;
	}

	public void checkForUpdates(NSButton button){
		UpdateChecker.getInstance().checkForUpdates(button != null);
		AppSettings.getInstance().setString("update.lastcheck", new java.util.Date().toString());
		refreshLastChecked();
	}
	
	public void setCheckForUpdates(NSButton button) {
		if (button == null) {
			updateCheckButton.setState(AppSettings.getInstance().getBooleanValue("auto.update") ? 1 : 0);
		} else {
			boolean newValue = button.state() == 1;
			AppSettings.getInstance().setBoolean("auto.update", newValue);
		}
	}

	public void setCheckForDeveloperUpdates(NSButton button) {
		if (button == null) {
			devUpdateCheckButton.setState(AppSettings.getInstance().getBooleanValue("auto.update.dev") ? 1 : 0);
		} else {
			boolean newValue = button.state() == 1;
			AppSettings.getInstance().setBoolean("auto.update.dev", newValue);
		}
	}

	public void selectEditor(NSPopUpButton button) {
		String selectedName = button.titleOfSelectedItem();
		AppSettings.getInstance().setString("editor.name", selectedName);
		// The stored id is the map value for the chosen title, so editor.name and editor.id stay
		// paired.
		AppSettings.getInstance().setString("editor.id", (String) editorBundleIds.get(selectedName));
	}

	public void show() {
		if (window != null) {
			refreshLastChecked();
			window.makeKeyAndOrderFront(this);
		} else {
			System.err.println("pref window not loaded");
		}
	}

	private void refreshLastChecked() {
		String lastChecked = AppSettings.getInstance().getString("update.lastcheck");
		// When no check has been recorded, the label shows never.
		if (lastChecked == null)
			lastChecked = "never";
		lastCheckedField.setStringValue(lastChecked);
	}

	/**
	 * Static and filled by awakeFromNib. put replaces existing keys, so filling it again adds no
	 * duplicates.
	 */
	private static HashMap editorBundleIds = new HashMap();

}
