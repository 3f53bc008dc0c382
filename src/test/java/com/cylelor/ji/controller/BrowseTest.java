/*
 * Opens sample archives in the test's JVM and checks what the archive window shows and how the
 * user moves through it. This covers the content table, the outline of the archive and its
 * packages, the manifest drawer, the search field, the Open command, and the menu and toolbar
 * items. Rows are read back through the window's own data source methods, the same calls the views
 * make, so the tests see the values the user sees. closeDocuments closes every document after each
 * test.
 */
package com.cylelor.ji.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSApplicationMain;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSPoint;
import com.cylelor.ji.Archives;
import com.cylelor.ji.Host;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.view.IconTextFieldCell;

public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeDocuments() {
        Host.closeAll();
    }

    /**
     * Writes the sample under the given name in the temporary folder and returns the window of the
     * document opened from it, once its status line says it is loaded.
     */
    private JarDocumentWindowController openSample(String name) throws Exception {
        return Host.window(Host.open(Archives.sample(new File(tmp.getRoot(), name))));
    }

    /**
     * What the outline view shows, row by row: "name" for archive rows, "name/" for package rows.
     */
    private static List outlineRows(JarDocumentWindowController w) {
        NSOutlineView outline = w.jarOutlineView;
        NSTableColumn column = (NSTableColumn) outline.tableColumns().objectAtIndex(0);
        List rows = new ArrayList();
        for (int row = 0; row < outline.numberOfRows(); row++) {
            OutlineNode item = (OutlineNode) outline.itemAtRow(row);
            // Each item is an OutlineNode whose first-column value is its name. The added slash
            // lets the test tell packages from nested archives.
            rows.add(w.outlineViewObjectValueForItem(outline, column, item) + (item.isPackageNode() ? "/" : ""));
        }
        return rows;
    }

    @Test
    public void openShowsStatusTableOutlineAndManifest() throws Exception {
        Host.captureOut();
        JarDocumentWindowController w = openSample("shown.jar");
        assertTrue(Host.printed().indexOf("shown.jar loaded | size: ") != -1);

        // At the root the table lists the three top-level folders in this order.
        assertEquals("[META-INF, a, lib]", Host.column(w, "main").toString());
        // at the root there is no ".." row, so row 0 has its date and size too
        List dates = Host.column(w, "date");
        assertNotNull(dates.get(0));
        assertTrue(((String) dates.get(0)).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // Folders have no size and show --.
        assertEquals("[--, --, --]", Host.column(w, "size").toString());
        assertTrue(Host.column(w, "icon").get(0) instanceof NSImage);

        // the archive, then its packages in any order; lib holds the nested archive
        List rows = outlineRows(w);
        assertEquals("shown.jar", rows.get(0));
        List packages = new ArrayList(rows.subList(1, rows.size()));
        Collections.sort(packages);
        assertEquals("[META-INF/, a/, lib/]", packages.toString());
        NSOutlineView outline = w.jarOutlineView;
        // Nodes are found by path, not by row number; expanding lib adds the nested archive as a
        // row under it.
        for (int row = 0; row < outline.numberOfRows(); row++) {
            if ("/lib".equals(((OutlineNode) outline.itemAtRow(row)).getPath())) {
                outline.expandItem(outline.itemAtRow(row));
            }
        }
        assertTrue(outlineRows(w).contains("inner.jar"));
        // an outline cell makes room for its 16-point icon and a 3-point margin
        IconTextFieldCell cell = new IconTextFieldCell();
        // The delegate sets the icon on a fresh cell, giving a width of 16 + 3 = 19.
        w.outlineViewWillDisplayCell(outline, cell, (NSTableColumn) outline.tableColumns().objectAtIndex(0), outline.itemAtRow(0));
        assertEquals(19.0f, cell.cellSize().width(), 0);

        NSOutlineView manifest = w.manifestOutlineView;
        NSTableColumn key = manifest.tableColumnWithIdentifier("key");
        NSTableColumn value = manifest.tableColumnWithIdentifier("value");
        // Row 0 of the manifest outline is the Manifest heading. The rows below it are Map.Entry
        // items, with the attribute name in the key column and its value in the value column.
        assertEquals("Manifest", w.outlineViewObjectValueForItem(manifest, key, manifest.itemAtRow(0)));
        List pairs = new ArrayList();
        for (int row = 1; row < manifest.numberOfRows(); row++) {
            Map.Entry item = (Map.Entry) manifest.itemAtRow(row);
            pairs.add(w.outlineViewObjectValueForItem(manifest, key, item) + "=" + w.outlineViewObjectValueForItem(manifest, value, item));
        }
        Collections.sort(pairs);
        // Sorting makes the order of the attribute map irrelevant.
        assertEquals("[Main-Class=a.Main, Manifest-Version=1.0]", pairs.toString());
    }

    @Test
    public void fileOpenOpensTheChosenArchive() throws Exception {
        Host.start();
        File file = Archives.sample(new File(tmp.getRoot(), "chosen.jar"));
        // The Open dialog takes the answered path, and the new document is then found by its
        // absolute path.
        Host.answer(file.getPath() + "\n");
        assertTrue(Host.clickMenu("Open..."));
        JarDocument document = (JarDocument) Host.document(file);
        Host.waitForStatus(document);
        assertEquals("[META-INF, a, lib]", Host.column(Host.window(document), "main").toString());

        // An empty answer cancels the dialog, so the document count stays 1.
        Host.answer("");
        assertTrue(Host.clickMenu("Open..."));
        assertEquals(1, com.apple.cocoa.application.NSDocumentController.sharedDocumentController().documents().count());
    }

    @Test
    public void doubleClickAndReturnBrowseFoldersAndNestedArchives() throws Exception {
        JarDocumentWindowController w = openSample("browse.jar");
        // Row 2 at the root is lib. Inside /lib, .. heads the list and the nested jar shows its
        // size in bytes.
        Host.doubleClick(w.contentTable, 2);
        assertEquals("/lib", w.getCurrentPath());
        assertEquals("[.., inner.jar]", Host.column(w, "main").toString());
        assertTrue(((String) Host.column(w, "size").get(1)).matches("\\d+ B"));

        // Double-clicking the nested jar opens it like a folder, listing its folder a and
        // config.xml.
        Host.doubleClick(w.contentTable, 1);
        assertEquals("[.., a, config.xml]", Host.column(w, "main").toString());

        Host.select(w.contentTable, 1);
        // A key-down event carrying \r opens the selected row the way a double-click does, here
        // folder a inside the nested archive.
        w.keyView.keyDown(NSEvent.keyEvent(NSEvent.KeyDown, new NSPoint(0, 0), 0, 0, 0, null, "\r", "\r", false, (short) 0x24));
        assertEquals("/lib/inner.jar/a", w.getCurrentPath());
        assertEquals("[.., B.class]", Host.column(w, "main").toString());

        // Row 0 is the .. row, which goes back up one level to the nested archive.
        Host.doubleClick(w.contentTable, 0);
        assertEquals("/lib/inner.jar", w.getCurrentPath());

        // a click on empty space leaves no row selected and no indicator
        Host.select(w.contentTable, 2);
        // Selecting row 2 just before deselecting shows that the indicator is cleared, not merely
        // never set.
        w.contentTable.selectRowIndexes(new NSIndexSet(), false);
        assertNull(w.indicatorView.image());
    }

    @Test
    public void selectingAnOutlineRowShowsThatFolder() throws Exception {
        JarDocumentWindowController w = openSample("outline.jar");
        NSOutlineView outline = w.jarOutlineView;
        // Selecting the outline node whose path is /a makes the table show that folder, with ..
        // first.
        for (int row = 0; row < outline.numberOfRows(); row++) {
            if ("/a".equals(((OutlineNode) outline.itemAtRow(row)).getPath())) {
                Host.select(outline, row);
            }
        }
        assertEquals("/a", w.getCurrentPath());
        assertEquals("[.., b, Main.class]", Host.column(w, "main").toString());
    }

    @Test
    public void searchListsClosestEntriesAndEmptyShowsTheFolderAgain() throws Exception {
        JarDocumentWindowController w = openSample("search.jar");
        w.searchField.setStringValue("notes");
        // performClick sends the field's action. notes matches only the text file inside a/b,
        // which is listed alone by its name.
        w.searchField.performClick(null);
        assertEquals("[notes.txt]", Host.column(w, "main").toString());

        w.searchField.setStringValue("");
        // An empty search lists the current folder again, here the root.
        w.searchField.performClick(null);
        assertEquals("[META-INF, a, lib]", Host.column(w, "main").toString());
    }

    @Test
    public void drawersFollowMenuAndToolbarAndMenuItemsFollowState() throws Exception {
        Host.start();
        MainController main = (MainController) NSApplication.sharedApplication().delegate();
        // With no document open, the manifest items cannot be used: their menu clicks return false
        // and Add to Archive... fails validation.
        assertFalse(Host.clickMenu("Show Manifest"));
        assertFalse(main.validateMenuItem(NSApplicationMain.menuItem("Add to Archive...")));
        assertFalse(Host.clickMenu("Edit MANIFEST.MF"));

        JarDocumentWindowController w = openSample("drawers.jar");
        // Show opens a drawer and Hide closes it. While the outline drawer is open, the menu holds
        // Hide Outline in place of Show Outline.
        assertTrue(Host.clickMenu("Show Manifest"));
        assertEquals(NSDrawer.OpenState, w.drawer.state());
        assertTrue(Host.clickMenu("Hide Manifest"));
        assertEquals(NSDrawer.ClosedState, w.drawer.state());
        assertTrue(Host.clickMenu("Show Outline"));
        assertEquals(NSDrawer.OpenState, w.outlineDrawer.state());
        assertNull(NSApplicationMain.menuItem("Show Outline"));
        assertTrue(Host.clickMenu("Hide Outline"));
        // The Outline toolbar item reopens the drawer that the menu closed.
        Host.click(Host.toolbarItem(w, "Outline"));
        assertEquals(NSDrawer.OpenState, w.outlineDrawer.state());

        // Extract Entry... needs a selected row. Save stays off here, and Edit web.xml is off
        // because the sample holds a manifest but no web.xml.
        assertFalse(main.validateMenuItem(NSApplicationMain.menuItem("Extract Entry...")));
        Host.select(w.contentTable, 1);
        assertTrue(main.validateMenuItem(NSApplicationMain.menuItem("Extract Entry...")));
        assertFalse(main.validateMenuItem(NSApplicationMain.menuItem("Save")));
        assertTrue(main.validateMenuItem(NSApplicationMain.menuItem("Edit MANIFEST.MF")));
        assertFalse(main.validateMenuItem(NSApplicationMain.menuItem("Edit web.xml")));

        // This archive has no manifest, so once it is open Show Manifest cannot be used.
        Host.open(Archives.write(new File(tmp.getRoot(), "plain.jar"), Archives.jar(new Object[]{"x.txt", "x"})));
        assertFalse(Host.clickMenu("Show Manifest"));
    }
}
