/*
 * Shows one loaded text in a read-only window from the "ClassDocument" nib, with fields for load
 * status, line count, caret position and mode. windowDidLoad clears the fields and builds the
 * colour table, so it must run before load or colouring. load stores the text, its file extension
 * and its name and fills the status fields, and showSource then puts the text in the view. For the
 * "class" extension it queues colouring, which runs a JavaScanner over the text and paints each
 * token by its kind. Each caret move rebuilds a sorted map from line-end offsets to line numbers
 * to show the caret's column and line.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRange;
import com.cylelor.ji.JarInspectorApplication;
import com.cylelor.ji.util.IncrementalLexer;
import com.cylelor.ji.util.JavaScanner;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.DocumentLoader;
import com.cylelor.ji.util.Span;

import java.util.SortedMap;
import java.util.TreeMap;

public class ClassDocumentWindowController extends NSWindowController implements DocumentLoader {

    private NSColor[] lineColors;
    private String kind;
    private String sourceText;
    private SortedMap lineStarts;
    private String fileName;
    private boolean sourceLoaded;

    public NSTextField linesField;
    public NSTextField positionField;
    public NSTextField modeField;
    public NSTextField statusField;
    public NSTextView textView;

    public ClassDocumentWindowController() {
        super("ClassDocument");
    }

    public void windowDidLoad() {
        statusField.setStringValue("Loading...");
        linesField.setStringValue("");
        positionField.setStringValue("");
        modeField.setStringValue("");

        statusField.displayIfNeeded();
        linesField.displayIfNeeded();
        positionField.displayIfNeeded();
        modeField.displayIfNeeded();

        textView.setFont(NSFont.fontWithNameAndSize("Monaco", 10));

        initColors();

        // Centers only when no frame name is set yet; once the window is named, Cocoa saves its
        // frame and restores it later.
        if (window().frameAutosaveName() == null || "".equals(window().frameAutosaveName())) {
            window().center();
        }

        window().setFrameAutosaveName("com.example.ji.classdocument.window");
    }

    /**
     * Writes to the status fields, so the window must already be loaded.
     */
    public final void load(String s, String sourceFileName) {
        sourceText = s;
        kind = JarUtils.getExtension(sourceFileName);
        fileName = sourceFileName;
        updateLineInfo();

        setMode("[read-only]");
        window().setDocumentEdited(false);
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String aFileName) {
        fileName = aFileName;
    }

    public final void showSource() {

        // Does nothing until load has supplied non-null text.
        if (sourceText != null) {
            window().makeKeyAndOrderFront(this);
            textView.setString(sourceText);

            // The comparison ignores case, and text of any other extension stays uncoloured.
            if ("class".equalsIgnoreCase(kind)) {
                colorizeLater(sourceText);
            }
        }
    }

    public void textViewDidChangeSelection(NSNotification aNotification) {

        Integer ofs = new Integer(textView.selectedRange().location());
        // The trailing "\0" lets columnAt look at a caret placed at the very end of the text,
        // which would otherwise be past the string and always read as column 1.
        String sourceCode = textView.string() + "\0";

        lineStarts = buildLineStarts(textView.string() + "\n");
        SortedMap map = lineStarts.tailMap(ofs);
        if (map != null) {
            Integer line = null;

            line = (Integer) map.get(map.firstKey());
            // Example: in "ab\ncd", caret 4 scans back to the newline at 2, giving column 4 - 2 =
            // 2.
            Integer column = new Integer(columnAt(sourceCode, ofs.intValue()));
            // Shown as column first, then line.
            positionField.setStringValue(String.valueOf(column + ":" + String.valueOf(line)));
            positionField.displayIfNeeded();
        }
    }

    /**
     * The final source is captured, so the queued runnable colours the text passed at call time
     * and not later view contents.
     */
    private void colorizeLater(final String source) {
        textView.setFont(NSFont.fontWithNameAndSize("Monaco", 10));

        JarInspectorApplication app = (JarInspectorApplication) NSApplication.sharedApplication();
        app.enqueue(new Runnable() {
            public final void run() {
                colorize(source);
            }
        });
    }

    public final void colorize(String source) {
        IncrementalLexer inc = new JavaScanner();

        // Editing is switched on only while colours are applied and switched off at the end, so
        // the view is left read-only.
        textView.setEditable(true);
        // Resets the whole text to black so that colours from an earlier pass do not remain.
        textView.setTextColorInRange(NSColor.blackColor(), new NSRange(0, source.length()));

        inc.replaceRange(0, 0, source.length());

        inc.tokenize(source, 0, source.length());

        for (int i = 0; i < inc.size(); i++) {
            int length;

            Span s = inc.spanAt(i);
            length = s.token.text.length();

            int index;

            // Negative kinds use entry 0, and a kind of 21 or more would index past the 21-entry
            // table.
            if ((index = s.token.kind) < 0) {
                index = 0;
            }

            // Entries that are the black colour object are skipped, because the text was already
            // reset to black.
            if (lineColors[index] != NSColor.blackColor()) {
                textView.setTextColorInRange(lineColors[index], new NSRange(s.offset, length));
            }
        }

        textView.setEditable(false);
    }

    // maps the offset of each line end to its 1-based line number
    private static SortedMap buildLineStarts(String s) {

        final char nl = '\n';
        int start = 0;
        // Counting starts at 1 after the increment below.
        int lineNumber = 0;
        int index = 0;
        lineNumber++;

        SortedMap result = new TreeMap();

        while ((index = s.indexOf(nl, start)) != -1) {
            result.put(new Integer(index), new Integer(lineNumber));
            start = index + 1;
            lineNumber++;
        }

        // Counts the text after the last newline as a line even when it is empty, so the map has
        // one entry more than there are newlines. "a\nb" gives {1:1, 2:2}, and "" gives {0:1}.
        result.put(new Integer(start), new Integer(lineNumber));

        return result;
    }

    // 1-based column of the given offset within its line
    private static int columnAt(String s, int pos) {
        int index = pos;

        if (pos < s.length()) {
            // a caret on a newline belongs to the line that newline ends
            if (s.charAt(index) == '\n') {
                index--;
            }

            // Stopping at 0 keeps the scan inside the string on the first line.
            while (index > 0 && s.charAt(index) != '\n') {
                index--;
            }

            // After a newline the column is the distance from it; at the start of the text it is
            // pos + 1, so offset 0 is column 1.
            return index >= 0 && s.charAt(index) == '\n' ? pos - index : pos + 1;
        }

        // Offsets at or past the end are reported as column 1.
        return 1;
    }

    private void setStatus(String aStatus) {
        statusField.setStringValue(aStatus);
        statusField.displayIfNeeded();
    }

    private void setLineCount(String linecount) {
        linesField.setStringValue(linecount);
        linesField.displayIfNeeded();
    }

    private void setMode(String mode) {
        modeField.setStringValue(mode);
        modeField.displayIfNeeded();
    }

    // colors indexed by the lexer's token color index
    private void initColors() {
        // Kinds from 0 to 20 are valid indexes into this table.
        lineColors = new NSColor[21];

        lineColors[0] = NSColor.redColor();
        lineColors[1] = NSColor.blackColor();
        lineColors[2] = NSColor.blackColor();
        lineColors[3] = NSColor.blueColor();
        lineColors[4] = NSColor.blackColor();
        lineColors[5] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        lineColors[6] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        lineColors[7] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        lineColors[8] = NSColor.colorWithCalibratedRGB(0.137f, 0.439f, 0.141f, 1.0f);
        lineColors[9] = NSColor.redColor();
        lineColors[10] = NSColor.redColor();
        lineColors[11] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        lineColors[12] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        lineColors[13] = NSColor.blackColor();
        lineColors[14] = NSColor.colorWithCalibratedRGB(0.459f, 0.035f, 0.314f, 1.0f);
        lineColors[15] = NSColor.colorWithDeviceRGB(0.525f, 0.078f, 0.086f, 1.0f);
        lineColors[16] = NSColor.blueColor();
        lineColors[17] = NSColor.blackColor();
        lineColors[18] = NSColor.blackColor();
        lineColors[19] = NSColor.blackColor();
        lineColors[20] = NSColor.blackColor();
    }

    private void updateLineInfo() {
        if (sourceText != null) {
            lineStarts = buildLineStarts(sourceText);

            setStatus("Loaded");

            String s = " lines";
            // The entry count equals the number of newlines plus one, so one-line and empty text
            // read "1 line".
            if (lineStarts.size() == 1) {
                s = " line";
            }

            setLineCount(lineStarts.size() + s);
        }
    }
}
