package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSSelector;
import com.cylelor.ji.util.JarUtils;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarFile;

/**
 * Edits the manifest text of one JarFile. manifestText holds the last loaded or saved text and is
 * the baseline for detecting unsaved changes.
 */
public class ManifestEditorController {

	public NSWindow editorWindow;
	public NSTextView textField;
	public NSMenuItem saveMenuItem;
	public NSTextField statusField;
	public NSTextField lineCountField;
	public NSTextField positionField;
	
	private JarFile jarFile;
	private String manifestText;
	private SortedMap lineStarts;

	public void awakeFromNib(){
		// Needed so that textDidChange reaches this object.
		textField.setDelegate(this);
	}
	
	/**
	 * If reading fails, manifestText and lineStarts keep their earlier values, so refreshEditor
	 * shows nothing for a first load.
	 */
	public final void load(JarFile jarFile){
		this.jarFile = jarFile;
		try {
			manifestText = JarUtils.readManifest(jarFile);
			lineStarts = lineStartOffsets(manifestText);
			statusField.setStringValue("Loaded");
			// The count includes a trailing empty line: "a\nb\n" gives 3 lines.
			String linesWord = lineStarts.size() == 1 ? " line" : " lines";			
			lineCountField.setStringValue(lineStarts.size() + linesWord);
		} catch (Exception e) {
			System.err.println("Manifest not read - maybe is does not exist or has a different name");
		}
		
	}

	public final void refreshEditor(){
		if (manifestText != null) {
			editorWindow.makeKeyAndOrderFront(this);
			textField.setString(manifestText);
		}
	}
	
	public void saveManifest(Object sender) {
		try {
			// The JarFile returned replaces the held one. The baseline is only updated after
			// success, so on IOException the window stays marked edited.
			this.jarFile = JarUtils.replaceManifest(textField.string(), this.jarFile);
			editorWindow.setDocumentEdited(false);
			manifestText = textField.string();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public boolean validateMenuItem (Object menuItem) {
		if (menuItem == saveMenuItem) {
			return hasUnsavedChanges();
		}
		return false;
	}
	
	// delegate
	public void textDidChange(Object notification)
	{
		// Typing the original text back clears the edited mark.
		editorWindow.setDocumentEdited(hasUnsavedChanges());
	}
	
	public final void updateCursorInfo() {
		Integer selectionStart = new Integer(textField.selectedRange().location());
		// Row and column are taken from the text as it stands now.
		String text = textField.string();
		// The first key at or after the caret is the newline ending the caret's line. For
		// "ab\ncd", keys are {2:1, 5:2}, so caret 1 gives row 1.
		SortedMap tailMap = lineStartOffsets(text).tailMap(selectionStart);
		String row = null;
		if (tailMap != null) {
			row = String.valueOf(tailMap.get(tailMap.firstKey()));
			int column = columnOf(text, selectionStart.intValue());
			// Shown as column:row.
			positionField.setStringValue(column + ":" + row);
		}
	}
	
	/**
	 * Asks whether unsaved changes should be saved before the window closes.
	 */
	public boolean windowShouldClose (Object windowObject){
		boolean closeNow = true;
		// Returns false while the sheet is up. sheetDidEnd then hides the window rather than
		// closing it.
		if (hasUnsavedChanges()) {
			closeNow = false;
			NSAlertPanel.beginAlertSheet (
				"Do you want to save the changes you made in the manifest?",	// title
				"Save",	// default button
				"Don't Save",	// alternate button
				"Cancel",	// other button
				this.editorWindow,	// docWindow
				this,	// modalDelegate
				new NSSelector("sheetDidEnd", new Class[]{NSWindow.class, Integer.TYPE, Object.class }),	// didEndSelector
				null,	// didDismissSelector
				null,	// contextInfo
				"Your changes will be lost if you don't save them."
			);
		}
		return closeNow;
	}

	public void sheetDidEnd (NSWindow sheet, int button, Object contextInfo) {
		sheet.close();
		// Cancel leaves both the window and the edits as they are.
		if (button == NSAlertPanel.DefaultReturn) { //save
			this.saveManifest(this);
			// A failed save leaves the window up, still marked edited.
			if (!hasUnsavedChanges()) {
				this.editorWindow.orderOut(this);
			}
		} else if (button == NSAlertPanel.AlternateReturn) { //don't save
			try {
				// Re-reads the manifest from the archive to discard the edits.
				manifestText = JarUtils.readManifest(jarFile);
				textField.setString(manifestText);
				this.editorWindow.setDocumentEdited(false);
				this.editorWindow.orderOut(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean hasUnsavedChanges(){
		// With nothing loaded there are never unsaved changes.
		if (manifestText != null && !manifestText.equals(textField.string()))
			return true;
		return false;
	}
	
	
	/**
	 * Maps the offset of each newline to the 1-based line it ends, plus the end of the text to the
	 * last line. For "a\nb" the result is {1:1, 3:2}, so there is always at least one entry.
	 */
	private static SortedMap lineStartOffsets(String string) {
		int index = 0;
		int lastIndex = 0;
		int line = 1;
		SortedMap result = new TreeMap();
		while ((index = string.indexOf('\n', lastIndex)) != -1) {
			Integer i = new Integer(index);
			result.put(i, new Integer(line));
			line++;
			lastIndex = index + 1;
		}
		result.put(new Integer(string.length()), new Integer(line));
		return result;
	}

	/**
	 * Scans back to the previous newline. For "ab\ncd", index 4 stops at 2 and gives column 2, and
	 * index 2, on the newline that ends "ab", gives column 3. An index at or past the end gives 1.
	 */
	private static int columnOf(String string, int index) {
		int column = 1;
		int i = index;
		if (index < string.length()) {
			if (string.charAt(i) == '\n') i--;
			while (i > 0 && string.charAt(i) != '\n') i--;
			column = i >= 0 && string.charAt(i) == '\n' ? index - i: index + 1;
		}		
		return column;
	}

}
