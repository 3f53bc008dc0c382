/*
 * Shows code in a window whose text view and window come from a nib, then colours it by token kind
 * after a short delay. setCode sets the font, title and text and schedules a one-shot 0.5 second
 * timer on the current run loop, carrying the shown text as user info. colorize, the timer's
 * target, runs a JavaScanner over that text and recolours each token span from the table that
 * awakeFromNib builds. That table must exist before any timer fires.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.cylelor.ji.util.IncrementalLexer;
import com.cylelor.ji.util.JavaScanner;
import com.cylelor.ji.util.DocumentLoader;
import com.cylelor.ji.util.Span;

public class CodeWindowController implements DocumentLoader {

    public NSTextView codeTextView;
    public NSWindow codeWindow;

    private NSColor[] colors;

    public void awakeFromNib() {
        initColors();
    }

    public void setCode(String code, String filename) {

        codeTextView.setFont(NSFont.fontWithNameAndSize("Monaco", 10));
        codeWindow.setTitle(filename);
        // A window that is already visible keeps its place instead of being brought forward again.
        if (!codeWindow.isVisible()) {
            codeWindow.makeKeyAndOrderFront(this);
        }
        codeTextView.setString(code);

        // colorize shortly after the text is shown; the text travels as the timer's user info
        NSTimer timer = new NSTimer(0.50,
                                    this,
                                    new NSSelector("colorize", new Class[]{NSTimer.class}),
                                    code,
                                    false);

        // The timer fires only once, and only while the current run loop runs in the default mode.
        NSRunLoop.currentRunLoop().addTimerForMode(timer, "NSDefaultRunLoopMode");
    }

    public void colorize(NSTimer timer) {
        // Offsets come from the text passed to setCode; when the view holds another text by the
        // time the timer fires, a later setCode's timer colours that one.
        String text = (String) timer.userInfo();
        if (!text.equals(codeTextView.string())) {
            return;
        }
        IncrementalLexer inc = new JavaScanner();

        // Editing is enabled only while colours are applied and then turned off, leaving the view
        // read-only.
        codeTextView.setEditable(true);

        // Clears colours from earlier passes before the tokens are painted.
        codeTextView.setTextColorInRange(NSColor.blackColor(), new NSRange(0, text.length()));

        inc.replaceRange(0, 0, text.length());

        inc.tokenize(text, 0, text.length());

        for (int i = 0; i < inc.size(); i++) {
            Span s = inc.spanAt(i);
            int length = s.token.text.length();

            int index;

            // Negative kinds use entry 0, and kinds of 21 or more would fall outside the table.
            if ((index = s.token.kind) < 0) {
                index = 0;
            }

            // Black entries are skipped because the whole text was just reset to black.
            if (colors[index] != NSColor.blackColor()) {
                codeTextView.setTextColorInRange(colors[index], new NSRange(s.offset, length));
            }
        }

        codeTextView.setEditable(false);
    }

    // colors indexed by the lexer's token color index
    private void initColors() {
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
        colors[15] = NSColor.colorWithDeviceRGB(0.525f, 0.078f, 0.086f, 1.0f);
        colors[16] = NSColor.blueColor();
        colors[17] = NSColor.blackColor();
        colors[18] = NSColor.blackColor();
        colors[19] = NSColor.blackColor();
        colors[20] = NSColor.blackColor();
    }
}
