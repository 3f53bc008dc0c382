package com.apple.cocoa.application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSAlertPanel. No dialog can be shown here, so an alert prints its title,
 * message and buttons and reads the user's answer, a button's title, as one line of standard input;
 * an empty line or the end of input is the default button. The other panels read their answers the
 * same way.
 */
public class NSAlertPanel {
    public static final int DefaultReturn = 1;
    public static final int AlternateReturn = 0;
    public static final int OtherReturn = -1;

    private static InputStream in;
    private static BufferedReader reader;

    /**
     * One line of the user's answers, or null at the end of input.
     */
    static synchronized String readAnswer() {
        if (System.in != in) {
            in = System.in;
            reader = new BufferedReader(new InputStreamReader(in));
        }
        try {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    private static int run(String t, String m, String d, String a, String o) {
        if (d == null) {
            d = "OK";
        }
        System.out.println("alert: " + t + " | " + m + " | [" + d + "]" + (a == null ? "" : " [" + a + "]")
                + (o == null ? "" : " [" + o + "]"));
        String answer = readAnswer();
        answer = answer == null ? "" : answer.trim();
        if (answer.equals(a)) {
            return AlternateReturn;
        }
        if (answer.equals(o)) {
            return OtherReturn;
        }
        return DefaultReturn;
    }

    public static int runCriticalAlert(String t, String m, String d, String a, String o) {
        return run(t, m, d, a, o);
    }

    public static int runInformationalAlert(String t, String m, String d, String a, String o) {
        return run(t, m, d, a, o);
    }

    public static int runInformationalAlert(String t, String m, String d, String a, String o, NSWindow w) {
        return run(t, m, d, a, o);
    }

    /**
     * The sheet ends at once: didEnd and then didDismiss get the sheet, the answer and ctx.
     */
    public static void beginAlertSheet(String t, String d, String a, String o, NSWindow w, Object delegate,
            NSSelector didEnd, NSSelector didDismiss, Object ctx, String msg) {
        NSPanel sheet = new NSPanel();
        sheet.setTitle(t);
        Object[] args = new Object[]{sheet, new Integer(run(t, msg, d, a, o)), ctx};
        if (didEnd != null) {
            didEnd.invoke(delegate, args);
        }
        if (didDismiss != null) {
            didDismiss.invoke(delegate, args);
        }
    }
}
