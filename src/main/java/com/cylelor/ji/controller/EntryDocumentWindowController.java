package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.util.IncrementalLexer;
import com.cylelor.ji.util.JavaScanner;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.DocumentLoader;
import com.cylelor.ji.util.Span;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;

/**
 * This class shows text of entries in a JAR document.
 */
public class EntryDocumentWindowController extends NSWindowController implements DocumentLoader {

    /**
     * Status bar outlet.
     */
    public NSTextField statusField;

    /**
     * Lines outlet.
     */
    public NSTextField linesField;

    /**
     * Mode field.
     */
    public NSTextField modeField;

    /**
     * Position outlet.
     */
    public NSTextField positionField;

    /**
     * Text view outlet.
     */
    public NSTextView textView;

    /**
     * Syntax highlighter colors.
     */
    private NSColor[] colors;

    /**
     * Offset map for positions.
     */
    private SortedMap lineOffsets;

    /**
     * Text contents.
     */
    private String text;

    /**
     * Selected zip entry.
     */
    private ZipEntry entry;

    /**
     * Entry read-only.
     */
    private boolean readOnly = false;

    /**
     * Entry extension.
     */
    private String extension;

    /**
     * Entry name.
     */
    private String entryName;

    /**
     * Sole constructor.
     */
    public EntryDocumentWindowController() {
        // The window controller loads the nib named "EntryDocument"; the outlets below stay null
        // until that load has run.
        super("EntryDocument");
    }

    /**
     * After window loads, do additional setup.
     */
    public void windowDidLoad() {
        statusField.setStringValue("Loading...");
        linesField.setStringValue("");
        positionField.setStringValue("");
        modeField.setStringValue("");
        statusField.displayIfNeeded();
        linesField.displayIfNeeded();
        positionField.displayIfNeeded();
        modeField.displayIfNeeded();
        textView.setFont(NSFont.fontWithNameAndSize("Monaco", 10.0f));
        initColors();

        //center window
        if (window().frameAutosaveName() == null || 
                "".equals(window().frameAutosaveName())) {
            window().center();
        }
        window().setFrameAutosaveName("com.example.ji.jarentry.window");
    }

    /**
     * Load a particular zip entry.
     * 
     * @param readOnly read-only?
     * @param newEntry new zip entry
     */
    public final void loadEntry(ZipEntry newEntry, boolean readOnly) {
        try {
            this.readOnly = readOnly;

            this.entry = newEntry;

            JarDocument doc = (JarDocument)document();

            //read the entry text from the JAR
            if (newEntry != null) {
                text = new String(JarUtils.readEntryBytes(doc.getJarFile(), newEntry));
                extension = JarUtils.getExtension(newEntry.getName());
                entryName = newEntry.getName();
            }

            updateLineInfo();
            
            //set window mode
            if (readOnly) {
                // Only read-only mode changes editability here. Class text is always left
                // non-editable by applySyntaxColors.
                setMode("[read-only]");
                textView.setEditable(false);
                return;
            }

            setMode("");
        } catch (Exception e) {
            e.printStackTrace();

            System.err.println("Manifest not read - maybe is does not exist or has a different name");
        }
    }

    /**
     * Set source text.
     * @param newText new text
     * @param newEntryName new entry name
     */
    public final void setSource(String newText, String newEntryName) {
        this.text = newText;
        this.extension = JarUtils.getExtension(newEntryName);
        this.entryName = newEntryName;
        
        // A null entry makes loadEntry skip the JAR read and just refresh line info and mode.
        loadEntry(null, false);
    }

    /**
     * @return current zip entry
     */
    public final ZipEntry getEntry() {
        return entry;
    }

    /**
     * @return current entry name
     */
    public final String getEntryName() {
        return entryName;
    }

    /**
     * Show the text in the text view.
     */
    public final void showText() {
        if (text != null) {
            window().makeKeyAndOrderFront(this);
            window().setTitleWithRepresentedFilename(baseName(entryName));
            synchronizeWindowTitleWithDocumentName();
            // The text must be in the view before coloring, since colors are applied to ranges of
            // the view's contents.
            textView.setString(text);
            if ("class".equalsIgnoreCase(extension)) {
                showDecompiled(text);
            }
        }
    }

    /**
     * Save the text to the JAR.
     * @return true if text saved
     */
    public final boolean saveText() {
        if (!readOnly) {
            if (isModified()) {
                setStatus("Saving...");
                
                JarDocument jarDoc = (JarDocument)document();
                jarDoc.writeEntry(textView.string(), entryName);
                window().setDocumentEdited(false);
                text = textView.string();
                updateLineInfo();
                setStatus("Loaded");
                return true;
            }
        }
        return false;
    }

    /**
     * Text changed.
     * @param obj param object
     */
    public void textDidChange(Object obj) {
        // Editing back to the loaded text clears the edited mark, because isModified compares
        // whole strings.
        if (isModified()) {
            document().updateChangeCount(NSDocument.ChangeDone);
            window().setDocumentEdited(true);
        } else {
            window().setDocumentEdited(false);
        }
    }

    /**
     * Selection changed.
     * @param note notification source
     */
    public void textViewDidChangeSelection(NSNotification note) {
        Integer startStrIdx = new Integer(textView.selectedRange().location());
        String lineEnd = "\n";
        // The trailing newline gives the last line a newline key. tailMap(caret) is therefore
        // never empty for a caret at or before the end. Example: "ab\ncd" becomes "ab\ncd\n" with
        // keys {2:1, 5:2, 6:3}, so a caret at 4 finds key 5 and reports line 2.
        String terminator = "\0";

        lineOffsets = buildLineOffsets(textView.string() + lineEnd);
        SortedMap tailMap = lineOffsets.tailMap(startStrIdx);
        Object lineNumber = null;

        if (tailMap != null) {
            lineNumber = tailMap.get(tailMap.firstKey());
            int column = columnOf(textView.string() + terminator, startStrIdx.intValue());
            // Shown as column:line.
            positionField.setStringValue(column + ":" + String.valueOf(lineNumber));
            positionField.displayIfNeeded();
        }
    }

    /**
     * Save text on window closing.
     * @param obj window to close
     * @return true if ok to close
     */
    public boolean windowShouldClose(Object obj) {
        if (isModified()) {
            NSAlertPanel.beginAlertSheet("Do you want to save the changes you made in the entry?", "Save", "Don't Save", "Cancel", 
                    window(), this, new NSSelector("sheetDidEnd", 
                    new Class[] {NSWindow.class,
                        int.class,
                        Object.class}), null, null, "Your changes will be lost if you don't save them.");

            return false;
        }
        return true;
    }

    /**
     * Sheet ended from save on close.
     * @param sheet sheet
     * @param returnCode return code
     * @param contextInfo context object
     */
    public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
        sheet.close();
        // Save and Don't Save hide the window with orderOut rather than closing it. Cancel leaves
        // it as it is.
        if (returnCode ==  NSAlertPanel.DefaultReturn) {
            saveText();
            window().orderOut(this);
        } else if (returnCode == NSAlertPanel.AlternateReturn) {
            try {
                revertText();
                window().setDocumentEdited(false);
                window().orderOut(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @return true if text is modified since load or save
     */
    private boolean isModified() {
        if (text != null) {
            if (!text.equals(textView.string())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attempt to show class source.
     * @param decompiledSource decompiled source
     */
    private void showDecompiled(String decompiledSource) {
        textView.setFont(NSFont.fontWithNameAndSize("Monaco", 10.0f));
        applySyntaxColors(decompiledSource);
    }

    /**
     * Colorize decompiled source.
     * @param source source
     */
    public final void applySyntaxColors(String source) {
        textView.setEditable(true);
		NSRange range = new NSRange(0, source.length());
		textView.setTextColorInRange(NSColor.blackColor(), range);

        IncrementalLexer lexer = new JavaScanner();
        lexer.replaceRange(0, 0, source.length());
        lexer.tokenize(source, 0, source.length());

        
        for (int i = 0; i < lexer.size(); i++) {
            Span span = lexer.spanAt(i);
            int length = span.token.text.length();
            // Negative token types use colors[0]. Types must stay below 21, the size of colors.
            int colorIdx = span.token.kind;
            if (colorIdx < 0) {
                colorIdx = 0;
            }
            NSColor color = colors[colorIdx];
            // Spans whose color is black already got it from the reset over the whole range.
            if (color != NSColor.blackColor()) {
                range = new NSRange(span.offset, length);
                textView.setTextColorInRange(colors[colorIdx], range);
            }
        }
        
        textView.setEditable(false);
	}

    /**
     * @param displayName new display name
     * @return formatted name
     */
    public String windowTitleForDocumentDisplayName(String displayName) {
        return baseName(entryName);
    }

    /* --- PRIVATE --- */
    
    /**
    * Parse list of lines in the buffer and build a SortedMap that maps
    * the buffer index of each line's terminating newline, and the start
    * of the last line, to a line number, starting with line number 1.
    */
    private static SortedMap buildLineOffsets(String text) {
        int linePos = 0;
        int lineNumber = 1;
        int nextEOLPos;
        SortedMap lineOffsets = new TreeMap();
        while ((nextEOLPos = text.indexOf('\n', linePos)) != -1) {
            Integer startPosInt = new Integer(nextEOLPos);
            Integer lineNumberInt = new Integer(lineNumber++);
            lineOffsets.put(startPosInt, lineNumberInt);
            linePos = nextEOLPos + 1;
        }
        Integer startPosInt = new Integer(linePos);
        Integer lineNumberInt = new Integer(lineNumber);
        lineOffsets.put(startPosInt, lineNumberInt);
        return lineOffsets;
    }

    /**
     * Column of an offset, counted from the preceding newline.
     */
    private static int columnOf(String text, int offset) {
        if (offset < text.length()) {
            int posInLine = offset;
            if (text.charAt(posInLine) == '\n') {
                posInLine--;
            }
            while (posInLine > 0 && text.charAt(posInLine) != '\n') {
                posInLine--;
            }
            return posInLine >= 0 && text.charAt(posInLine) == '\n' ? offset - posInLine : offset + 1;
        }
        else {
            return 1;
        }
    }

    /**
     * Re-reads the stored entry from the JAR into both text and the view. Does nothing in
     * read-only mode; errors go to the caller and the view is left unchanged.
     */
    private void revertText() throws Exception {
        if (!readOnly) {
            JarDocument doc = (JarDocument)document();
            text = new String(JarUtils.readEntryBytes(doc.getJarFile(), entry));
            textView.setString(text);
        }
    }

    /**
     * Set the status text.
     * @param status status text
     */
    private void setStatus(String status) {
        statusField.setStringValue(status);
        statusField.displayIfNeeded();
    }

    /**
     * Set the line count.
     * @param lineCount count text
     */
    private void setLineCount(String lineCount) {
        linesField.setStringValue(lineCount);
        linesField.displayIfNeeded();
    }

    /**
     * Set the mode.
     * param mode mode
     */
    private void setMode(String mode) {
        modeField.setStringValue(mode);
        modeField.displayIfNeeded();
    }


    private void initColors() {
        // Indexed by the token type from the lexer, with 21 slots, 0 to 20.
        colors = new NSColor[21];
        colors[0] = NSColor.redColor();
        colors[1] = NSColor.blackColor();
        colors[2] = NSColor.blackColor();
        colors[3] = NSColor.blueColor();
        colors[4] = NSColor.blackColor();
        colors[5] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        colors[6] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        colors[7] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        colors[8] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        colors[9] = NSColor.redColor();
        colors[10] = NSColor.redColor();
        colors[11] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        colors[12] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        colors[13] = NSColor.blackColor();
        colors[14] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        colors[15] = NSColor.colorWithDeviceRGB(0.525f,0.078f,0.086f, 1.0f);
        colors[16] = NSColor.blueColor();
        colors[17] = NSColor.blackColor();
        colors[18] = NSColor.blackColor();
        colors[19] = NSColor.blackColor();
        colors[20] = NSColor.blackColor();
    }

    private void updateLineInfo() {
        // Example: "ab\ncd" shows "2 lines" and "" shows "1 line".
        if (text != null) {
            lineOffsets = buildLineOffsets(text);
            setStatus("Loaded");
            String linesLabel = " lines";
            if (lineOffsets.size() == 1) {
                linesLabel = " line";
            }
            setLineCount(lineOffsets.size() + linesLabel);
        }
    }

    /**
     * Perform base name of entry.
     * @param path path
     * @return base name
     */
    private static String baseName(String path) {
        String base = path;
        if (base != null && base.indexOf("/") != -1) {
            base = base.substring((path.lastIndexOf("/")+1), path.length());
        }
        return base;
    }

}
