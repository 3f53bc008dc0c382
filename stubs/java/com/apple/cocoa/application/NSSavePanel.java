package com.apple.cocoa.application;

import java.io.File;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's NSSavePanel. It reads the chosen path as one line of standard input (see
 * NSAlertPanel); the answer "Cancel" cancels the panel, and an empty line or the end of input takes
 * the suggested name in the panel's folder, or in the current folder. The delegate's
 * panelIsValidFilename must accept the path; a refused path is asked for again, unless the input
 * has ended, which cancels the panel.
 */
public class NSSavePanel extends NSPanel {
    private String filename;
    private String nameFieldLabel = "";
    private String prompt = "";
    private boolean canCreateDirectories;
    private NSView accessoryView;

    public static NSSavePanel savePanel() {
        return new NSSavePanel();
    }

    public void setCanCreateDirectories(boolean b) {
        canCreateDirectories = b;
    }

    public void setNameFieldLabel(String s) {
        nameFieldLabel = s;
    }

    public void setPrompt(String s) {
        prompt = s;
    }

    public void setAccessoryView(NSView v) {
        accessoryView = v;
    }

    public String filename() {
        return filename;
    }

    public void beginSheetForDirectory(String dir, String file, NSWindow w, Object delegate, NSSelector sel, Object ctx) {
        int code = runModalInDirectory(dir, file);
        if (sel != null) {
            sel.invoke(delegate, new Object[]{this, new Integer(code), ctx});
        }
    }

    public int runModalInDirectory(String dir, String file) {
        File base = new File(dir != null ? dir : System.getProperty("user.dir"));
        System.out.println("save panel: " + prompt + " | " + nameFieldLabel + " " + (file == null ? "" : file));
        NSSelector valid = new NSSelector("panelIsValidFilename", new Class[]{Object.class, String.class});
        while (true) {
            String line = NSAlertPanel.readAnswer();
            String path = line == null || line.trim().length() == 0 ? file : line.trim();
            if (path == null || (line != null && "Cancel".equals(line.trim()))) {
                return CancelButton;
            }
            File chosen = new File(path).isAbsolute() ? new File(path) : new File(base, path);
            if (!valid.implementedByObject(delegate())
                    || ((Boolean) valid.invoke(delegate(), new Object[]{this, chosen.getPath()})).booleanValue()) {
                filename = chosen.getPath();
                return OKButton;
            }
            if (line == null) {
                return CancelButton;
            }
        }
    }
}
