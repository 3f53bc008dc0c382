package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageCell;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDate;
import com.apple.cocoa.foundation.NSGregorianDate;
import com.apple.cocoa.foundation.NSGregorianDateFormatter;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSUserDefaults;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.node.JarNodeImpl;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.ClassDecompiler;
import com.cylelor.ji.view.KeyView;

import java.io.File;
import java.util.jar.JarFile;

/**
 * Controller for printing content and choicing user actions.
 */
public class JarContentController {

    private NSTableView contentTable;
    private NSWindow window;
    private KeyView keyView;
    private NSTextField statusLabel;
    private NSTextField sizeLabel;
    private NSTextField countLabel;
    private NSImageView iconView;
    private JarNodeImpl currentNode;
    private JarFile jarFile;
    private NSImage folderIcon, documentIcon, eyeIcon, editIcon;
    /**
     * Null until awakeFromNib runs; each later NIB load replaces it with the newest controller.
     */
    private static JarContentController instance;
    private ManifestViewController manifestDrawerController;
    private ManifestEditorController manifestEditorController;
    private CodeWindowController codeWindowController;
    /**
     * The three sizes are powers of 1024; GIGABYTE is 1073741824, which still fits in an int.
     */
    private final static int KILOBYTE = 1024;
    private final static int MEGABYTE = KILOBYTE * KILOBYTE;
    private final static int GIGABYTE = KILOBYTE * MEGABYTE;

    /**
     * Sets up the table and icons after the NIB loads.
     */
    public void awakeFromNib() {
        // An image cell lets the "icon" column show the NSImage values returned by
        // tableViewObjectValueForLocation.
        contentTable.tableColumnWithIdentifier("icon").setDataCell(new NSImageCell());
        contentTable.setTarget(this);
        // The selector's parameter list must match doubleClickedTable(NSTableView), or the
        // double-click will not reach that method.
        contentTable.setDoubleAction(new NSSelector("doubleClickedTable", new Class[] {NSTableView.class}));
        String folderIconPath = NSBundle.mainBundle().pathForResource("folder", "png");
        folderIcon = new NSImage(folderIconPath, false);
        String editIconPath = NSBundle.mainBundle().pathForResource("edit", "tiff");
        editIcon = new NSImage(editIconPath, false);
        String eyeIconPath = NSBundle.mainBundle().pathForResource("eyeball16", "tiff");
        eyeIcon = new NSImage(eyeIconPath, false);
        statusLabel.setStringValue("Loading...");
        sizeLabel.setStringValue("");
        countLabel.setStringValue("");
        clearIcon();
        instance = this;
    }

    /**
     * @return singleton instance
     */
    public static JarContentController getInstance() {
        return instance;
    }

    /**
     * Assign this controller a new node.
     * @param node node to set
     * @param jarFile jar fle
     * @param jarDoc jar doc
     */
    public final void setContent(JarNodeImpl node, JarFile jarFile, JarDocument jarDoc) {
        this.currentNode = node;
        // The reload only needs currentNode; jarFile is read later, when an entry is opened.
        contentTable.reloadData();
        this.jarFile = jarFile;
        statusLabel.setStringValue("Loaded");
        statusLabel.displayIfNeeded();

        // With a null document the size label keeps whatever text it showed before.
        if (jarDoc != null) {
            sizeLabel.setStringValue(formatSize(jarDoc.getFileSize()));
            sizeLabel.displayIfNeeded();
            
        }
    }

    /**
     * Open the selected content.
     */
    public final void openSelected() {
        doubleClickedTable(contentTable);
    }

    /**
     * Custom handler for table double click.
     */
    public void doubleClickedTable(NSTableView table) {
        // Double-clicks with no selected row or with several selected rows do nothing.
        if (table.numberOfSelectedRows() == 1) {

            // Row 0 is the ".." row only when a parent exists; going up leaves the first row
            // selected in the new listing.
            if (table.selectedRow() == 0 && currentNode.getParent() != null) {
                currentNode = currentNode.getParent();
                table.selectRowIndexes(new NSIndexSet(0), false);
            } else {
                //NOTE: if this node has a parent then we subtract 1
                int parentCount = (currentNode.getParent() == null ? 0 : 1);
                // For example, under a non-root node, row 3 maps to child index 2.
                JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(table.selectedRow() - parentCount);

                //its a directory
                if (newNode.getChildren().size() > 0) {
                    currentNode = newNode;
                    table.selectRowIndexes(new NSIndexSet(0), false);
                //its a manifest
                } else if (newNode.getName().equals("MANIFEST.MF") && 
                           currentNode.getParent() != null && currentNode.getParent().getParent() == null) {
                              manifestEditorController.load(jarFile);
                              manifestEditorController.refreshEditor();
                //its a class
                } else if (newNode.getName().endsWith(".class")) {

                    try {
                        File tempFile = JarUtils.extractEntry(jarFile, newNode.getPath());
                        String pathToJad = NSBundle.mainBundle().pathForResource("jad", null);
                        ClassDecompiler decompiler = new ClassDecompiler();
                        String decompText = decompiler.decompileClass(tempFile.getPath(), pathToJad);
                        codeWindowController.setCode(decompText, newNode.getName());
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reloading after every single-row double-click keeps the rows in step with a changed
            // currentNode.
            table.reloadData();
        }
    }

    //--------------------------------------------------------------------------
    //NSTableView data source
    //--------------------------------------------------------------------------
    public int numberOfRowsInTableView(NSTableView aTableView) {
        // For example, a non-root node with 4 children yields 5 rows; with no node set the table
        // is empty.
        int count = 0;
        if (currentNode != null) {
            //NOTE: if this node has a parent then we add an extra row for the ".."
            int parentCount = (currentNode.getParent() == null ? 0 : 1);
            count = currentNode.getChildren().size() + parentCount;
        }
        return count;
    }

    /**
     * Returns null for unknown columns, and for the date and size columns of the ".." row, which
     * the rowIndex >= parentCount checks leave out.
     */
    public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn aTableColumn, int rowIndex) {
        Object value = null;

        //NOTE: if this node has a parent then we subtract 1 for
        //each column other than the first
        int parentCount = (currentNode.getParent() == null ? 0 : 1);

        if ("main".equals(aTableColumn.identifier())) {
            if (rowIndex == 0 && currentNode.getParent() != null) {
                value = "..";
            } else {
                JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(rowIndex - parentCount);
                value = newNode.getName();
            }

        } else if ("icon".equals(aTableColumn.identifier())) {
            if (rowIndex == 0 && currentNode.getParent() != null) {
                value = folderIcon;
            } else {
                JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(rowIndex - parentCount);

                // A node that has children but an archive name shows its file icon instead of a
                // folder.
                if (newNode.hasChildren() && !JarUtils.isArchive(newNode.getName())) {
                    value = folderIcon;
                } else {
                    value = JarUtils.getFileIcon(JarUtils.getExtension(newNode.getName()));
                }

            }

        } else if ("date".equals(aTableColumn.identifier()) && rowIndex >= parentCount) {
            JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(rowIndex - parentCount);
            long modTime = newNode.getModifiedTime();
            // A time of -1 or below leaves the cell empty. Otherwise milliseconds are divided by
            // 1000 into seconds since 1970 and formatted with the user's short time-date format
            // from the defaults.
            if (modTime > -1) {
                NSGregorianDateFormatter formatter = new NSGregorianDateFormatter((String)NSUserDefaults.standardUserDefaults().objectForKey("NSShortTimeDateFormatString"), false);
                try {
                    value = formatter.stringForObjectValue(new NSGregorianDate(modTime / 1000.0d, NSDate.DateFor1970));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if ("size".equals(aTableColumn.identifier()) && rowIndex >= parentCount) {
            JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(rowIndex - parentCount);
            // Containers show "--" instead of a size.
            if (newNode.isContainer()) {
                value = "--";
            } else {
                long size = newNode.getSize();
                // An unknown size leaves the cell empty by returning null early.
                if (size <= -1) {
                    return value;
                }
                value = formatSize(size);    
            }

        }

        return value;
    }

    /**
     * Selection changed.
     */
    public final void selectionChanged(NSNotification notification) {
        NSTableView table = (NSTableView)notification.object();
        if (currentNode != null) {
            // The icon hints at what a double-click on the row would do: the eye means the row can
            // be opened for viewing, and the edit icon means the manifest editor.
            if (table.selectedRow() == 0 && currentNode.getParent() != null) {
                showEyeIcon();
                return;
            }
            // an empty selection shows no icon
            if (table.selectedRow() == -1) {
                clearIcon();
                return;
            }
            //NOTE: if this node has a parent then we subtract 1 from
            //each column other than the first
            int parentCount = (currentNode.getParent() == null ? 0 : 1);
            JarNodeImpl newNode = (JarNodeImpl)currentNode.getChildren().get(table.selectedRow() - parentCount);


            if (newNode.getChildren().size() > 0) {
                showEyeIcon();
                return;
            } else if (newNode.getName().equals("MANIFEST.MF") && 
                       currentNode.getParent() != null && currentNode.getParent().getParent() == null) {
                showEditIcon();
                return;
            } else if (newNode.getName().endsWith(".class")) {
                showEyeIcon();
                return;
            }
            // Rows that a double-click would not open get no icon.
            clearIcon();
        }
    }

    /**
     * Nothing to do when the window closes.
     */
    public void windowWillClose(NSNotification note) {
    }

    /**
     * Thresholds are strictly greater-than and the division truncates. So 1024 gives "1024 B",
     * 1536 gives "1 K", and 5000000 gives "4 MB".
     */
    private static String formatSize(long size) {
        if (size > GIGABYTE) {
            return (size/GIGABYTE) + " GB";
        } else if (size > MEGABYTE) {
            return (size/MEGABYTE) + " MB";
        } else if (size > KILOBYTE) {
            return (size/KILOBYTE) + " K";
        }
        return size + " B";
    }

    private void showEyeIcon() {
        iconView.setImage(eyeIcon);
    }

    private void showEditIcon() {
        iconView.setImage(editIcon);
    }

    private void clearIcon() {
        // A null image leaves the icon view blank.
        iconView.setImage(null);
    }
}
