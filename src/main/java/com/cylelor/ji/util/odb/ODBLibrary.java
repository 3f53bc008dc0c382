package com.cylelor.ji.util.odb;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.foundation.NSBundle;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.util.JarUtils;

import java.io.File;

/**
 * Bridge to the native ODB library, used to edit JAR entries in an
 * external editor.
 */
public class ODBLibrary {
    private String path;
    private String entryName;
    private JarDocument document;
    private static boolean loaded = false;
    private static final Object lock = new Object();

    /**
     * Creates the object and loads the native library.
     */
    public ODBLibrary() {
        loadNativeLibrary();
    }

    /**
     * Loads the native library that will accept ODB event connections.
     *
     * @return Flag indicating if the library was successfully loaded.
     */
    private static boolean loadNativeLibrary() {
        // After a successful load, later calls return here without touching the bundle again.
        if (!loaded) {
            try {
                synchronized (lock) {
                    NSBundle bundle = NSBundle.mainBundle();
                    // The library must sit in the Java folder under the application bundle's
                    // resource directory.
                    String path =
                        bundle.resourcePath() + "/Java/" + "libODBlib.jnilib";
                    System.load(path);
                    // This is set only after System.load returns, so a failed load is tried again
                    // by the next constructor call.
                    loaded = true;
                }
            } catch (UnsatisfiedLinkError e) {
                // A failed load is only printed. The constructor still completes, and any native
                // method called afterwards throws UnsatisfiedLinkError.
                System.out.println("Could not load the libODBlib.jnilib library:" + e.getMessage());
            }
        }

        return loaded;
    }

    /**
     * Opens the given extracted entry in the external editor.
     *
     * @param extractedJARPath The path of the extracted JAR entry.
     * @param editorName       The name of the editor to use.
     * @param entryName        The JAR file entry name.
     * @param document         The JarDocument
     */
    public final void open(String extractedJARPath,
            String editorName,
            String entryName,
            JarDocument document) {
        try {
            File file = new File(extractedJARPath);
            // The canonical path is stored so that the close and modify callbacks act on the same
            // file the editor was given. getCanonicalPath can throw IOException.
            this.path = file.getCanonicalPath();
            this.entryName = entryName;
            this.document = document;
            // Path, entry name and document are all set before the editor opens, because both
            // callbacks read them.
            editEntry(path, editorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called to open the entry in the external application.
     *
     * @param name The path of the entry.
     * @param ed   The name of the editor to use.
     */
    private native void editEntry(String name, String ed);

    /**
     * Sends the modified event to the external application.
     *
     * @param path   The path of the edited file.
     * @param sender The id of the sending application.
     * @param token  The token the sender passed along.
     */
    public native void sendModifiedEvent(String path,
            String sender,
            String token);

    /**
     * Sends the closed event to the external application.
     *
     * @param path   The path of the edited file.
     * @param sender The id of the sending application.
     * @param token  The token the sender passed along.
     */
    public native void sendClosedEvent(String path,
            String sender,
            String token);

    /**
     * Check to see if this is an external call.
     *
     * @return Flag indicating a call from an external application.
     */
    public native boolean isExternalCall();

    public native String getExternalSenderId();

    public native String getExternalPath();

    public native String getExternalToken();

    /**
     * Called when the external editor closes the file. Deletes the extracted
     * file.
     */
    public void didCloseFile() {
        // Requires a prior call to open. While path is still null, new File throws
        // NullPointerException.
        File file = new File(path);
        file.delete();
    }

    /**
     * Called when the external editor saves the file. Writes the file's text
     * back into the document entry.
     */
    public void didModifyFile() {
        // Try to save the modified entry from external application
        try {
            File file = new File(path);
            // The whole file text is written into the entry that was named when open was called.
            // Failures are reported on stderr and to the user.
            String text = JarUtils.readFileText(file);
            this.document.writeEntry(text, this.entryName);
        } catch(Exception ex) {
            System.err.println("saving entry failed " + ex.getMessage());
            NSAlertPanel.runInformationalAlert("Alert", ex.getMessage() + ". The file has not been saved!", "Okay", null, null);
        }
    }
}
