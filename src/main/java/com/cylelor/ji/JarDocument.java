package com.cylelor.ji;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSError;
import com.apple.cocoa.foundation.NSSelector;
import com.cylelor.ji.controller.EntryDocumentWindowController;
import com.cylelor.ji.controller.JarDocumentWindowController;
import com.cylelor.ji.controller.ProgressController;
import com.cylelor.ji.node.JarNodeFactory;
import com.cylelor.ji.node.JarNodeImpl;
import com.cylelor.ji.util.ClassDecompiler;
import com.cylelor.ji.util.FileCollector;
import com.cylelor.ji.util.JarExtractor;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.ProgressListener;
import com.cylelor.ji.util.jar.JarEntryInfo;
import com.cylelor.ji.util.jar.JarMapEntry;
import com.cylelor.ji.util.odb.ODBLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Each document defines a Jar archive
 */
public class JarDocument extends NSDocument {

    /**
     * Local path of the archive, URL-decoded unless it contains '+'. Extraction, reloads, file
     * size and the ODB events all read it.
     */
    private String filePath;
    /**
     * Tree of the archive, assigned from the ArchiveLoader thread only after the window is
     * visible; null until the first load finishes.
     */
    private JarNodeImpl rootNode;
    /**
     * Current archive. Each add, remove or write replaces it, through loadManifest, with the
     * JarFile that JarUtils returns.
     */
    private JarFile jarFile;
    private JarDocumentWindowController windowController;

    /**
     * Number of entries in jarFile, counted on open and again before each background reload.
     */
    private int entryCount;


    /**
     * manifest entry
     */
    private JarEntryInfo manifest;

    /**
     * Controllers that notifyControllers refreshes; registerWindowController keeps each one in the
     * list only once.
     */
    private Vector openWindowControllers = new Vector();

    private static final String MANIFEST_ENTRY_NAME = "Manifest";
    private static final short ACTION_REFRESH = 0;
    private boolean modified;
    /**
     * The ODB sender, path and token come only from their setters. When a sender is set, modified
     * and closed events go to it, with odbPath falling back to filePath.
     */
    private String odbSender;
    private String odbPath;
    private String odbToken;
    private boolean extractAll;

    /**
     * Instantiates a {@link com.cylelor.ji.controller.JarDocumentWindowController} for this document.
     */
    public void makeWindowControllers() {
        // With shouldCloseDocument set, closing this main window closes the whole document, entry
        // editor windows included.
        windowController = new JarDocumentWindowController();
        windowController.setShouldCloseDocument(true);
        addWindowController(windowController);
    }


    /**
     * Returns false, after logging the path, when the archive can't be opened. Otherwise it
     * returns true at once, while the tree is still being built in the background.
     */
    public boolean readFromURLOfType(URL url, String s) {
        try {
            // URLDecoder turns '+' into a space, so a path holding '+' is used raw; e.g.
            // 'my+lib.jar' would otherwise become 'my lib.jar'.
            filePath = url.getFile().indexOf("+") == -1 ? URLDecoder.decode(url.getFile(), "UTF-8") : url.getFile();
            loadManifest(new JarFile(filePath));

            // loadManifest has just assigned jarFile, so it must run before this count.
            entryCount = Collections.list(jarFile.entries()).size();

            loadInBackground(filePath);

            return true;
        } catch (Exception ex) {
            System.err.println("path " + filePath + " unreadable " + ex.getMessage());
        }
        return false;
    }

    /**
     * Asks each open entry editor to save its text, then marks the document unchanged and reports
     * the modification to an ODB sender if one is set.
     */
    public void saveDocument(Object object) {
        //save the contents of all text editors
        for (int i = 0; i < windowControllers().count(); i++) {
            Object obj = windowControllers().objectAtIndex(i);
            if (obj instanceof EntryDocumentWindowController) {
                EntryDocumentWindowController view = (EntryDocumentWindowController) obj;
                view.saveText();
            }
        }
        updateChangeCount(ChangeCleared);
        registerWindowController(windowController);
        sendModifiedEvent();
    }

    /**
     * An ODB sender is told of the close first; the archive handle is released only after
     * super.close, and a failure to close it is just printed.
     */
    public void close() {
        if (odbSender != null) {
            ODBLibrary odb = new ODBLibrary();
            odb.sendClosedEvent(odbPath == null ? filePath : odbPath, odbSender, odbToken);
        }
        super.close();
        // the archive is released with its document
        try {
            if (jarFile != null) {
                jarFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose files to add to the archive
     */
    public final void addFilesToArchive() {
        // Without a main window there is no file picker to show, so nothing happens.
        if (windowController != null) {
            windowController.addFilesToArchive();
            registerWindowController(windowController);
        }
    }

    /**
     * Add files at given location to this jar document
     *
     * @param urls URLs to various files
     */
    public final void addFiles(URL[] urls) {
        // Each file or folder is written into the archive in turn. Every write returns a new
        // JarFile that loadManifest installs, so the next write builds on it. The tree reloads
        // once after the loop. Any exception stops the loop and shows an alert.
        try {
            if (windowController != null) {
                //add each file to document
                for (int i = 0; i < urls.length; i++) {
                    File file = new File(URLDecoder.decode(urls[i].getFile()));
                    if (file.isDirectory()) {
                        FileCollector fileCollector = new FileCollector();
                        fileCollector.collect(file);

                        // relativePaths[index] is paired with getFiles().get(index), so both lists
                        // must come back in the same order.
                        String[] relativePaths = fileCollector.getRelativePaths(file.getParentFile().getPath());
                        for (int index = 0; index < relativePaths.length; index++) {

                            // No separator is put between the current path and the relative path
                            // here, unlike the single-file branch below.
                            loadManifest(JarUtils.
                                    addFileToNestedJar(
                                            ((File) fileCollector.getFiles().get(index)).getPath(),
                                            stripLeadingSlash(
                                                    windowController.getCurrentPath() + "" + relativePaths[index]),
                                            jarFile));
                        }

                    } else {
                        // The entry name is the current folder plus the file name. Current path
                        // '/lib' with 'a.txt' gives '/lib/a.txt', stored as 'lib/a.txt'. At the
                        // root, '/' gives '//a.txt', stored as 'a.txt'.
                        loadManifest(JarUtils.addFileToNestedJar(
                                file.getPath(),
                                stripLeadingSlash(
                                        windowController.getCurrentPath() + "/" + file.getName()),
                                jarFile));
                    }
                }

                //reload the jar file
                loadInBackground(filePath);

                sendModifiedEvent();
                registerWindowController(windowController);
            }
        } catch (Exception ex) {
            System.err.println("Failure when adding to archive " + ex.getMessage());
            windowController.showAlert(ex.getMessage() + ". The file has not been added to the archive");
        }
    }

    /**
     * Remove the entries from this jar document
     *
     * @param nodes the JarEntryNode to be removed from the archive
     */
    public final void removeEntries(JarNodeImpl[] nodes) {
        // All nodes go to one JarUtils call. Its returned archive replaces the current one before
        // the tree reloads and the ODB sender is told.
        try {
            loadManifest(JarUtils.removeNodesFromJar(nodes, jarFile));

            //reload the jar file
            loadInBackground(filePath);
            registerWindowController(windowController);

            sendModifiedEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
            windowController.showAlert(ex.getMessage() + ". There has been a problem removing the entry for the archive");
        }

    }

    /**
     * Set contents of entry to string
     *
     * @param contents  new contents of the entry
     * @param entryPath entry name in archive
     */
    public final void writeEntry(String contents, String entryPath) {
        try {
            // The text is stored as UTF-8 bytes. Unlike adding or removing, no tree reload follows
            // this write.
            ByteArrayInputStream is = new
                    ByteArrayInputStream(contents.getBytes("UTF-8"));

            //add entry
            loadManifest(JarUtils.addStreamToNestedJar(jarFile, entryPath, is));

            sendModifiedEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
            windowController.showAlert(ex.getMessage() + ". The file has not been saved!");
        }
    }

    public final void editEntry(String entryName, boolean showAll) {
        // Any editor setting other than 'Internal' sends the entry to the external editor named by
        // editor.id through ODB. 'Internal' opens it in an editor window of this document.
        if (!"Internal".equals(AppSettings.getInstance().getString("editor.name"))) {
            try {
                File path = JarUtils.extractEntry(jarFile, entryName);

                //get the name of the directory from the name of the entry
                String parentDir = path.getParent() + "/" + fileName(filePath) + "-" + fileName(entryName);

                //if the file exists add a counter otherwise use default name
                File dir = new File(parentDir);

                // The extracted file is renamed to '<archive name>-<entry name>' in its own
                // folder; if that is taken, '-1', '-2' and so on are tried. E.g. archive
                // '/a/app.jar' with entry 'com/x/Foo.java' gives 'app.jar-Foo.java', then
                // 'app.jar-Foo.java-1'.
                for (int i = 1; dir.exists(); i++) {
                    parentDir = path.getParent() + "/" + fileName(filePath) + "-" + fileName(entryName) + "-" + i;
                    dir = new File(parentDir);
                }

                // When the rename fails, nothing is opened; the log says whether the name was
                // already taken.
                if (path.renameTo(dir)) {
                    String text = JarUtils.readFileText(dir);
                    ODBLibrary odb = new ODBLibrary();
                    odb.open(dir.getPath(), AppSettings.getInstance().getString("editor.id"), entryName, this);
                } else {
                    if (dir.exists()) {
                        System.err.println("Problem editing entry " + entryName + ". File exists");
                    } else {
                        System.err.println("Problem editing entry " + entryName);
                    }
                }
            } catch (Exception ex) {
                System.err.println("Opening entry failed " + ex.getMessage());
            }
        } else {
            //open the entry in a simple text editor
            openEntry(new ZipEntry(stripLeadingSlash(entryName)), showAll);
        }
    }

    /**
     * Open the entry in an editor window
     *
     * @param entry the entry to open
     */
    public final void openEntry(ZipEntry entry, boolean hexView) {
        //ensure the entry file is not open
        boolean open = false;
        // An entry already shown in an editor of this document is brought to the front instead of
        // opening a second window.
        EntryDocumentWindowController editor = null;
        for (int i = 0; i < windowControllers().count(); i++) {
            Object obj = windowControllers().objectAtIndex(i);
            if (obj instanceof EntryDocumentWindowController) {
                editor = (EntryDocumentWindowController) obj;
                if (editor.getEntryName().equals(entry.getName())) {
                    open = true;
                    editor.window().makeKeyAndOrderFront(this);
                    break;
                }
            }
        }

        //if it is not already opened open it
        if (!open) {
            editor = new EntryDocumentWindowController();
            addWindowController(editor);
            // Calling window() loads the controller's window before any content is put into it.
            editor.window();

            // Nested archive content is read from a temporary extracted file that is deleted after
            // reading. Other entries load directly, as text or hex depending on hexView.
            if (JarUtils.isNestedArchivePath(entry.getName())) {
                try {
                    File file = JarUtils.extractEntry(jarFile, entry.getName());
                    String data = JarUtils.readFileText(file);
                    editor.setSource(data, entry.getName());
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                editor.loadEntry(entry, hexView);

            }

            editor.showText();

        }
    }

    /**
     * Check if this archive contains the entry
     *
     * @param entryName the name of the entry
     * @return boolean true if archive contains entry
     */
    public final boolean hasEntry(String entryName) {
        ZipEntry entry = jarFile.getEntry(entryName);
        return entry != null;
    }

    /**
     * Decompile the entry
     *
     * @param entryName the name of entry to decompile
     */
    public final void decompileEntry(String entryName) {
        EntryDocumentWindowController editor = null;
        //ensure the entry file is not open
        if ((editor = findControllerForEntry(entryName)) == null) {
            try {
                File file = JarUtils.extractEntry(jarFile, entryName);
                String jadResource = NSBundle.mainBundle().pathForResource("jad", null);
                ClassDecompiler decompiler = new ClassDecompiler();
                editor = new EntryDocumentWindowController();

                //add the controller to this document
                addWindowController(editor);

                editor.window();

                editor.setSource(decompiler.decompileClass(file.getPath(), jadResource), entryName);

                editor.showText();
                file.delete();
            } catch (Exception ex) {

                // runCriticalAlert is modal and returns the button that was chosen.
                int response = NSAlertPanel.runCriticalAlert("Decompilation failed", ex.getMessage(), "Report bug...", "Cancel", null);

                // The default button is "Report bug...". Failures while opening the mail link are
                // ignored.
                if (response == NSAlertPanel.DefaultReturn) {
                    //show email dialog
                    try {
                        // The bundle version goes into the URL-encoded subject of the bug mail.
                        String version = (String) NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleVersion");
                        URL url = new URL("mailto:bugs@support.example?subject=" + URLEncoder.encode("JarInspector version " + version + " bug", "UTF-8"));
                        NSWorkspace.sharedWorkspace().openURL(url);
                    } catch (Exception ex2) {
                    }
                }

                ex.printStackTrace();
            }
        }
        if (editor != null) {
            editor.window().makeKeyAndOrderFront(this);
        }
    }

    public final void showExtractPanel(boolean extractAllFiles) {
        // The choice is kept in a field because the sheet ends later, in
        // savePanelDidEndReturnCode.
        extractAll = extractAllFiles;

        NSSavePanel sp = NSSavePanel.savePanel();
        windowController.setAccessoryLabel("");
        sp.setCanCreateDirectories(true);
        // As delegate, this document gets panelIsValidFilename calls to check the chosen path.
        sp.setDelegate(this);
        sp.setNameFieldLabel("Extract to:");
        sp.setPrompt("Extract");
        sp.setAccessoryView(windowController.savePanelAccessoryView);
        // The suggested name is the archive name without folder or extension, e.g. '/a/app.jar'
        // gives 'app'.
        sp.beginSheetForDirectory(null, baseName(filePath), windowForSheet(),
                this, new NSSelector("savePanelDidEndReturnCode", new Class[]{NSSavePanel.class, int.class, Object.class}), null);
    }

    public final void showExtractEntryPanel() {
        //get the selected node
        JarNodeImpl[] selectedNode = windowController.getSelectedNodes();
        // With no selection no panel opens. Only the first selected node's name is suggested, and
        // no delegate is set, so panelIsValidFilename does not check this path.
        if (selectedNode.length > 0) {
            NSSavePanel sp = NSSavePanel.savePanel();
            windowController.setAccessoryLabel("");
            sp.setCanCreateDirectories(true);
            sp.setNameFieldLabel("Extract to:");
            sp.setPrompt("Extract");
            sp.setAccessoryView(windowController.savePanelAccessoryView);
            sp.beginSheetForDirectory(null, selectedNode[0].getName(),
                    windowForSheet(),
                    this, new NSSelector("extractEntryPanelDidEndReturnCode", new Class[]{NSSavePanel.class, int.class, Object.class}), null);
        }
    }

    public final void extractEntry(String location) {
        if (windowController != null) {
            JarNodeImpl[] selectedNode = windowController.getSelectedNodes();

            try {
                // Only the first selected node is extracted, even when several are selected.
                JarUtils.extractNode(jarFile, selectedNode[0], location);
            } catch (Exception ex) {
                ex.printStackTrace();
                windowController.showAlert(ex.getMessage() + ". There has been a problem decompiling the entry!");
            }
        }

    }

    public void savePanelDidEndReturnCode(NSSavePanel sheet, int returnCode, Object contextInfo) {
        sheet.close();
        // Cancel does nothing.
        if (returnCode == NSPanel.OKButton) {
            // A null filename is ignored as well.
            String file = sheet.filename();

            if (file != null) {
                extractTo(file);
            }
        }
    }

    public void extractEntryPanelDidEndReturnCode(NSSavePanel sheet, int returnCode, Object contextInfo) {
        sheet.close();

        if (returnCode == NSPanel.OKButton) {
            String file = sheet.filename();

            if (file != null) {
                extractEntry(file);
            }
        }
    }

    public final void extractTo(final String filePath) {
        String baseName = this.filePath.substring(this.filePath.lastIndexOf('/') + 1, this.filePath.length());
        // The parameter shadows the field: here filePath is the destination, while this.filePath
        // is the archive.
        final File target = new File(filePath);

        System.out.println("extracting to " + target.getPath());

        // A missing target is created. An existing one is first deleted recursively, and if that
        // fails an error is shown and nothing is extracted.
        if (!target.exists()) {
            target.mkdirs();
        } else {
            try {
                System.out.println("deleting " + target.getPath());
                JarUtils.deleteRecursively(target);
            } catch (IOException ex) {
                presentError(new NSError("File I/O", 42, new NSDictionary("The deletion of " + target.getPath() + " failed because the file is in use by another application.", "NSLocalizedDescription")));
                return;
            }
        }
        Thread t = new Thread() {
            public final void run() {
                try {
                    String path = null;
                    if (extractAll) {
                        path = NSBundle.mainBundle().pathForResource("jad", null);
                    }
                    JarExtractor.extract(JarDocument.this.filePath, target.getPath(),
                            new ProgressSheetListener(windowController.window()), path);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        };
        t.start();
    }

    public final int getSelectedCount() {
        int r = 0;
        // Zero when there is no main window.
        if (windowController != null) {
            r = windowController.getSelectedNodes().length;
        }
        return r;
    }

    /**
     * The context object must be the target File. On the default button it is deleted and
     * extraction restarts; since it no longer exists, extractTo creates it again instead of
     * deleting it a second time.
     */
    public void replaceSheetDidEnd(NSWindow sheet, int returnCode, Object o) {
        sheet.close();

        if (returnCode == NSAlertPanel.DefaultReturn) {
            File target = (File) o;
            try {
                System.out.println("deleting " + target.getPath());
                JarUtils.deleteRecursively(target);
                extractTo(target.getPath());
            } catch (IOException ex) {
                presentError(new NSError("File I/O", 42, new NSDictionary("The deletion of " + target.getPath() + " failed because the file is in use by another application.", "NSLocalizedDescription")));
            }
        }
    }

    public final String getFilePath() {
        return filePath;
    }

    /**
     * The root node
     *
     * @return the root node
     */
    public final JarNodeImpl getRootNode() {
        return rootNode;
    }

    /**
     * Gets the number of entries in the archive
     *
     * @return int
     */
    public final int getEntryCount() {
        return entryCount;
    }

    public final JarFile getJarFile() {
        return jarFile;
    }

    public final JarEntryInfo getManifest() {
        return manifest;
    }

    public final long getFileSize() {
        // -1 when the file is missing, which loadInBackground treats as a small archive.
        long size = -1;
        File file = new File(filePath);
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    public final void setOdbSender(String sender) {
        this.odbSender = sender;
    }

    public final String getOdbSender() {
        return odbSender;
    }

    public final void setOdbToken(String odbToken) {
        this.odbToken = odbToken;
    }

    public final String getOdbToken() {
        return odbToken;
    }

    public final void setOdbPath(String odbPath) {
        this.odbPath = odbPath;
    }

    public final String getOdbPath() {
        return odbPath;
    }

    /**
     * Show or hide any drawers for this document.
     *
     * @param item menu item that was clicked to show/hide the drawers
     */
    public final void handleMenuItem(NSMenuItem item) {
        windowController.toggleDrawerForMenuItem(item);
    }

    /**
     * Register a DocumentWindowController object
     *
     * @param windowController controller to register
     */
    public final void registerWindowController(JarDocumentWindowController windowController) {
        // indexOf compares with equals, so a controller is stored once however often it is
        // registered.
        if (openWindowControllers.indexOf(windowController) == -1) {
            openWindowControllers.add(windowController);
        }
    }

    /**
     * Save-panel delegate check. A path is accepted if it is a folder or doesn't exist yet. A name
     * holding '.' (e.g. 'out.d') is rejected, as is an existing path that can't be written; both
     * put a message in the accessory view. An existing plain file without a dot is rejected with
     * no message.
     */
    public boolean panelIsValidFilename(Object sender, String path) {
        boolean valid = true;

        //an existing path must be a writeable directory
        File file = new File(path);
        valid = file.isDirectory() || !file.exists();
        if (file.getName().indexOf('.') != -1) {
            valid = false;
            windowController.setAccessoryLabel("Extraction failed: filename must not contain any \".\" characters");
        } else if (file.exists() && !file.canWrite()) {
            windowController.setAccessoryLabel("Extraction failed: you have no permission to write on " + path);
            valid = false;
        }
        return valid;
    }

    /**
     * Shows the chosen destination in the accessory view and returns the path unchanged.
     */
    public final String showOutputPath(String path) {
        windowController.setAccessoryLabel("Contents will be written to: " + path);
        return path;
    }

    /**
     * Only ACTION_REFRESH is handled. Each refresh is caught on its own so one failing controller
     * doesn't stop the rest.
     */
    private void notifyControllers(int type) {
        Iterator iterator = openWindowControllers.iterator();
        while (iterator.hasNext()) {
            JarDocumentWindowController refreshableObj = (JarDocumentWindowController) iterator.next();
            switch (type) {
                case ACTION_REFRESH: {
                    try {
                        refreshableObj.refresh();
                    } catch (Throwable ex) {
                        System.out.println("problem " + ex.getMessage());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Installs archive as the current one before anything else. The manifest text is parsed with
     * Properties, which also accepts ':' as a separator: 'Main-Class: a.Main' becomes key
     * 'Main-Class' with value 'a.Main'. A read or parse failure leaves manifest null. The refresh
     * at the end runs in every case.
     */
    private void loadManifest(JarFile archive) {
        this.jarFile = archive;
        try {
            //load the manifest entry
            Manifest manifest = jarFile.getManifest();
            if (manifest != null) {
                List list = new ArrayList();
                try {
                    String data;
                    if ((data = JarUtils.readManifest(archive)) != null) {
                        this.manifest = new JarEntryInfo(MANIFEST_ENTRY_NAME);
                        Properties properties = new Properties();
                        properties.load(new ByteArrayInputStream(data.getBytes("UTF-8")));
                        Iterator iter = properties.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            list.add(new JarMapEntry(entry.getKey().toString(), entry.getValue().toString()));
                        }
                        this.manifest.setEntries(list);
                    } else {
                        this.manifest = null;
                    }
                } catch (Exception ex) {
                    System.err.println("Failed to load manifest " + ex.getMessage());
                    this.manifest = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        notifyControllers(ACTION_REFRESH);
    }

    /**
     * Opens the archive again from disk as a separate JarFile for the loader thread. Archives
     * under 1024*1024 = 1,048,576 bytes load without a progress sheet; larger ones show one.
     */
    private void loadInBackground(String fileName) {
        entryCount = Collections.list(jarFile.entries()).size();

        try {
            final JarFile file = new JarFile(fileName);
            if (getFileSize() < 1024 * 1024) {
                Thread t = new ArchiveLoader(file, false);
                t.start();
            } else {
                //show a progress bar each time the document receives an update
                Thread t = new ArchiveLoader(file, true);
                t.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String stripLeadingSlash(String name) {
        String strippedName = name;
        // "/a/b" becomes "a/b", and so does "//a/b", which the root's path "/" joined with "/a/b"
        // gives. A lone "/" and null are returned unchanged.
        while (strippedName != null && strippedName.startsWith("/") && strippedName.length() > 1) {
            strippedName = strippedName.substring(1, strippedName.length());
        }
        return strippedName;
    }

    /**
     * '/a/app.jar' gives 'app'; a name with neither '/' nor '.' is returned whole.
     */
    private static String baseName(String name) {
        String baseName = name;
        int startIndex = 0;
        int endIndex = baseName.length();

        if (baseName.lastIndexOf("/") != -1) {
            startIndex = baseName.lastIndexOf("/") + 1;
        }
        if (baseName.lastIndexOf('.') != -1) {
            endIndex = baseName.lastIndexOf('.');
        }

        baseName = baseName.substring(startIndex, endIndex);
        return baseName;
    }

    /**
     * Keeps what follows the last '/': 'com/x/Foo.java' gives 'Foo.java', and a name without '/'
     * is returned whole.
     */
    private static String fileName(String name) {
        String fileName = name;
        int startIndex = 0;
        int endIndex = fileName.length();

        if (fileName.lastIndexOf("/") != -1) {
            startIndex = fileName.lastIndexOf("/") + 1;
        }

        fileName = fileName.substring(startIndex, name.length());
        return fileName;
    }

    /**
     * Returns the first entry editor whose entry name equals entryName exactly, or null.
     */
    private EntryDocumentWindowController findControllerForEntry(String entryName) {
        EntryDocumentWindowController match = null;

        for (int i = 0; i < windowControllers().count(); i++) {
            Object obj = windowControllers().objectAtIndex(i);
            if (obj instanceof EntryDocumentWindowController) {
                EntryDocumentWindowController editor = (EntryDocumentWindowController) obj;
                if (editor.getEntryName().equals(entryName)) {
                    match = editor;
                    break;
                }
            }
        }
        return match;
    }

    private void sendModifiedEvent() {
        // Only documents opened through ODB (sender set) notify the sending editor.
        if (odbSender != null) {
            ODBLibrary odb = new ODBLibrary();
            System.out.println("Sending MODIFIED EVENT to: " + odbSender + " filename: " + filePath);
            odb.sendModifiedEvent(odbPath == null ? filePath : odbPath, odbSender, odbToken);
        }
    }

    /**
     * Builds the archive's tree once the window is up; with showProgress, a progress sheet on the
     * document window follows the load
     */
    private final class ArchiveLoader extends Thread {
        private final JarFile file;
        private final boolean showProgress;

        ArchiveLoader(JarFile file, boolean showProgress) {
            super();
            this.file = file;
            this.showProgress = showProgress;
        }

        public final void run() {
            // Polls every 10 ms until the controller exists and its window is loaded and visible,
            // since the tree and any progress sheet are shown in that window.
            while (windowController == null || !windowController.isWindowLoaded()
                    || !windowController.window().isVisible()) {
                try {
                    sleep(10);
                } catch (Exception ex) {
                }
            }

            // Without a listener no progress sheet is shown.
            ProgressListener listener = null;
            if (showProgress) {
                listener = new ProgressSheetListener(windowController.window());
            }
            // rootNode is written from this thread. The controller then reloads to show it and is
            // registered for later refreshes.
            rootNode = JarNodeFactory.load(file, listener);
            windowController.reloadDocument();
            registerWindowController(windowController);
        }
    }

    /**
     * Turns progress callbacks into a ProgressController sheet on the given window. setRange
     * creates the sheet, so it must be called before advance and finish.
     */
    private static final class ProgressSheetListener implements ProgressListener {
        private ProgressController progress;
        private NSWindow window;

        public ProgressSheetListener(NSWindow window) {
            this.window = window;
        }

        public final void setRange(int min, int max) {
            progress = new ProgressController(window, min, max);
            progress.showSheet();
        }

        public final void advance(String message, double value) {
            progress.addMessage(message, value);
        }

        public final void finish() {
            progress.dismiss();
        }
    }
}
