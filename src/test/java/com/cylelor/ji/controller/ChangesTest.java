/*
 * Tests for the actions that change or export an archive through its window: adding, dropping,
 * removing, extracting, dragging out, and loading a large archive. Each test writes a sample
 * archive into a temporary folder and opens it through Host. It queues panel and sheet answers
 * with Host.answer before the click or key press that reads them. It then waits (waitForStatus,
 * runUntil or waitForProgress) and checks the archive on disk with entries() and what the window's
 * "main" column shows.
 */
package com.cylelor.ji.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.foundation.NSMutableIndexSet;
import com.apple.cocoa.foundation.NSPoint;
import com.cylelor.ji.Archives;
import com.cylelor.ji.Host;
import com.cylelor.ji.JarDocument;

public class ChangesTest {
    /**
     * Every archive, input file and output folder is created under this folder, which JUnit
     * deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Closes all documents after each test, so windows opened by one test are gone before the next
     * test looks up windows, menus or progress sheets through Host.
     */
    @After
    public void closeDocuments() {
        Host.closeAll();
    }

    /**
     * Lists the entry names of the archive as now saved on disk, sorted so assertions do not
     * depend on write order. A new JarFile is opened on each call, so it sees the latest save.
     * Folder entries keep their trailing slash, as in "META-INF/".
     */
    private static List entries(File archive) throws Exception {
        List names = new ArrayList();
        JarFile jar = new JarFile(archive);
        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            names.add(((ZipEntry) e.nextElement()).getName());
        }
        // Closed before returning, so the test keeps no handle on a file the application rewrites.
        jar.close();
        Collections.sort(names);
        return names;
    }

    /**
     * Writes the text into the file after creating its parent folders, and returns the file so a
     * caller can chain getParentFile as the add test does.
     */
    private static File text(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static void deleteKey(JarDocumentWindowController w) {
        w.keyView.keyDown(NSEvent.keyEvent(NSEvent.KeyDown, new NSPoint(0, 0), 0, 0, 0, null, "\u007f", "\u007f", false, (short) 0x33));
    }

    /**
     * Runs the main run loop until a progress sheet newer than before has filled its bar and closed.
     */
    private static void waitForProgress(final ProgressController before) {
        // The p != before check matters: the sheet from an earlier action can already be full and
        // hidden, and without it the loop would stop at once.
        Host.runUntil(new Host.Condition() {
            public boolean holds() {
                ProgressController p = ProgressController.getInstance();
                return p != before && p.progressIndicator.doubleValue() == p.progressIndicator.maxValue()
                        && !p.progressWindow.isVisible();
            }
        });
    }

    /**
     * Archives.sample writes the sample archive under the given name in the temporary folder; the
     * cast holds because the file is a jar.
     */
    private JarDocument openSample(String name) throws Exception {
        return (JarDocument) Host.open(Archives.sample(new File(tmp.getRoot(), name)));
    }

    @Test
    public void addFilesAndFoldersAlsoIntoANestedArchive() throws Exception {
        JarDocument document = openSample("add.jar");
        File file = new File(document.getFilePath());
        JarDocumentWindowController w = Host.window(document);
        File one = text(new File(tmp.getRoot(), "one.txt"), "1");
        // text() writes docs/sub/two.txt, and two getParentFile calls go up through sub to docs,
        // so the whole docs folder with its subfolder is added.
        File docs = text(new File(tmp.getRoot(), "docs/sub/two.txt"), "2").getParentFile().getParentFile();
        // Both paths go into one answer line, joined by the path separator, and that answer is
        // read by the panel the menu click opens.
        Host.answer(one.getPath() + File.pathSeparator + docs.getPath() + "\n");
        assertTrue(Host.clickMenu("Add to Archive..."));
        Host.waitForStatus(document);
        assertTrue(entries(file).contains("one.txt"));
        assertTrue(entries(file).contains("docs/sub/two.txt"));
        // The column is not sorted: the added one.txt and docs come after the entries that were
        // already there, unlike the sorted list from entries().
        assertEquals("[META-INF, a, lib, one.txt, docs]", Host.column(w, "main").toString());

        // From here the window shows the nested lib/inner.jar, so the toolbar Add writes into that
        // inner archive.
        EntriesTest.doubleClickInnerJar(w);
        Host.answer(one.getPath() + "\n");
        Host.click(Host.toolbarItem(w, "Add"));
        Host.waitForStatus(document);
        assertEquals("/lib/inner.jar", w.getCurrentPath());
        // entryText reads through the outer archive into lib/inner.jar to reach the added file.
        assertEquals("1\n", EntriesTest.entryText(file, "lib/inner.jar/one.txt"));
        assertTrue(Host.column(w, "main").contains("one.txt"));
        // the outline still shows the whole archive
        assertEquals("/", ((OutlineNode) w.jarOutlineView.itemAtRow(0)).getPath());
    }

    @Test
    public void dropFilesFromTheFinder() throws Exception {
        JarDocument document = openSample("drop.jar");
        final JarDocumentWindowController w = Host.window(document);
        File dropped = text(new File(tmp.getRoot(), "dropped.txt"), "d");
        // Dropping at row 0 returns true once the drop is accepted. The save finishes later, so
        // the test waits for the column before reading the disk.
        assertTrue(w.contentTable.dropFiles(new String[]{dropped.getPath()}, 0));
        Host.runUntil(new Host.Condition() {
            public boolean holds() {
                return Host.column(w, "main").contains("dropped.txt");
            }
        });
        assertTrue(entries(new File(document.getFilePath())).contains("dropped.txt"));
    }

    @Test
    public void removeAsksFirstAndTakesEverythingBelow() throws Exception {
        JarDocument document = openSample("remove.jar");
        File file = new File(document.getFilePath());
        JarDocumentWindowController w = Host.window(document);
        List before = entries(file);
        NSMutableIndexSet rows = new NSMutableIndexSet();
        // Rows 1 and 2 of the root column [META-INF, a, lib] are a and lib.
        rows.addIndex(1);
        rows.addIndex(2);
        w.contentTable.selectRowIndexes(rows, false);
        // Cancel must leave the archive byte-for-byte the same list of entries.
        Host.answer("Cancel\n");
        deleteKey(w);
        assertEquals(before, entries(file));

        Host.answer("Delete\n");
        deleteKey(w);
        Host.waitForStatus(document);
        // Deleting the two folders removed every entry below them, so only the manifest and its
        // folder remain.
        assertEquals("[META-INF/, META-INF/MANIFEST.MF]", entries(file).toString());
        assertEquals("[META-INF]", Host.column(w, "main").toString());

        // Row 0 is META-INF; removing it empties the archive to "[]".
        Host.select(w.contentTable, 0);
        Host.answer("Delete\n");
        deleteKey(w);
        Host.waitForStatus(document);
        assertEquals("[]", entries(file).toString());
    }

    @Test
    public void removeAnEntryOfANestedArchiveWithTheToolbar() throws Exception {
        JarDocument document = openSample("remove-nested.jar");
        JarDocumentWindowController w = Host.window(document);
        EntriesTest.doubleClickInnerJar(w);
        // In a nested listing row 0 is the ".." parent row. Pressing delete on it only prints a
        // beep, which captureOut lets the test read.
        Host.select(w.contentTable, 0);
        Host.captureOut();
        deleteKey(w);
        assertTrue(Host.printed().indexOf("beep") != -1);

        // Row 2 of the inner listing [.., a, config.xml] is config.xml. After removal the column
        // shows "[.., a]", and the inner archive holds only a/B.class.
        Host.select(w.contentTable, 2);
        Host.answer("Delete\n");
        Host.click(Host.toolbarItem(w, "Remove"));
        Host.waitForStatus(document);
        assertEquals("[.., a]", Host.column(w, "main").toString());
        // The inner archive is copied out to a file so entries() can list it.
        File inner = com.cylelor.ji.util.JarUtils.extractEntry(new JarFile(document.getFilePath()), "lib/inner.jar");
        assertEquals("[a/B.class]", entries(inner).toString());
    }

    @Test
    public void extractTheArchiveIntoAValidFolderReplacingIt() throws Exception {
        JarDocument document = openSample("extract.jar");
        JarDocumentWindowController w = Host.window(document);
        File existing = tmp.newFile("existing");
        File out = new File(tmp.getRoot(), "out");
        // The answers are read in order. Cancel ends the first Extract click with nothing written.
        // The second click is given bad.name, then the existing file, then out, where extraction
        // runs.
        Host.answer("Cancel\nbad.name\n" + existing.getPath() + "\n" + out.getPath() + "\n");
        // The sheet in use before the click is kept, so waitForProgress waits for the sheet this
        // extraction opens.
        ProgressController before = ProgressController.getInstance();
        // The && chain makes the second click happen only after the first returned true and left
        // out uncreated.
        assertTrue(Host.clickMenu("Extract...") && !out.exists() && Host.clickMenu("Extract..."));
        assertEquals("Extraction failed: filename must not contain any \".\" characters",
                w.savePanelAccessoryViewLabel.stringValue());
        waitForProgress(before);
        assertEquals("line one\nline two\n", new String(Files.readAllBytes(new File(out, "a/b/notes.txt").toPath())));
        assertTrue(new File(out, "lib/inner.jar").isFile());

        // A file placed in out before extracting again must be gone afterwards, because extraction
        // replaces the folder rather than merging into it.
        File stray = text(new File(out, "stray.txt"), "s");
        before = ProgressController.getInstance();
        Host.answer(out.getPath() + "\n");
        Host.click(Host.toolbarItem(w, "Extract Jar"));
        waitForProgress(before);
        assertTrue(new File(out, "a/Main.class").isFile());
        assertFalse(stray.exists());
    }

    @Test
    public void extractAndDecompileWritesJavaSource() throws Exception {
        // Packs real class bytes under p/, so the menu item writes Java source to the matching
        // path p/AppSettings.java under out.
        File file = Archives.write(new File(tmp.getRoot(), "decompile.jar"), Archives.jar(new Object[]{
            "p/AppSettings.class", EntriesTest.classBytes(com.cylelor.ji.AppSettings.class)}));
        Host.open(file);
        File out = new File(tmp.getRoot(), "sources");
        Host.answer(out.getPath() + "\n");
        ProgressController before = ProgressController.getInstance();
        assertTrue(Host.clickMenu("Extract and Decompile..."));
        waitForProgress(before);
        String source = new String(Files.readAllBytes(new File(out, "p/AppSettings.java").toPath()));
        assertTrue(source.indexOf("public final class AppSettings") != -1);
    }

    @Test
    public void anEntryOutsideTheFolderStopsTheExtraction() throws Exception {
        // The nanoTime suffix gives a name no earlier run left behind. The entry "../" + evil
        // would resolve into the temporary root, beside the output folder.
        String evil = "evil-" + System.nanoTime() + ".txt";
        File file = Archives.write(new File(tmp.getRoot(), "evil.jar"), Archives.jar(new Object[]{
            "ok.txt", "ok", "../" + evil, "evil", "later.txt", "later"}));
        Host.open(file);
        final File out = new File(tmp.getRoot(), "guarded");
        Host.answer(out.getPath() + "\n");
        assertTrue(Host.clickMenu("Extract..."));
        // Waiting for ok.txt shows that extraction has started. Host.settle then lets the
        // remaining work run, so the two absence checks cannot pass only because extraction had
        // not reached those entries yet.
        Host.runUntil(new Host.Condition() {
            public boolean holds() {
                return new File(out, "ok.txt").exists();
            }
        });
        Host.settle();
        assertFalse(new File(tmp.getRoot(), evil).exists());
        // later.txt comes after the escaping entry, so its absence shows that the run stopped
        // there instead of skipping the entry.
        assertFalse(new File(out, "later.txt").exists());
    }

    @Test
    public void extractOneEntryAlsoFromANestedArchive() throws Exception {
        JarDocument document = openSample("one.jar");
        JarDocumentWindowController w = Host.window(document);
        // Row 1 is folder a. Extracting it writes a's contents straight into the chosen folder:
        // b/notes.txt and Main.class, without an a level.
        Host.select(w.contentTable, 1);
        File folder = new File(tmp.getRoot(), "a-out");
        Host.answer("Cancel\n" + folder.getPath() + "\n");
        assertTrue(Host.clickMenu("Extract Entry...") && !folder.exists() && Host.clickMenu("Extract Entry..."));
        assertTrue(new File(folder, "b/notes.txt").isFile());
        assertTrue(new File(folder, "Main.class").isFile());

        EntriesTest.doubleClickInnerJar(w);
        // Row 2 of the inner listing is config.xml. A single file entry is written to the chosen
        // file path itself.
        Host.select(w.contentTable, 2);
        File config = new File(tmp.getRoot(), "config.xml");
        Host.answer(config.getPath() + "\n");
        Host.click(Host.toolbarItem(w, "Extract"));
        assertEquals("<config/>\n", new String(Files.readAllBytes(config.toPath())));
    }

    @Test
    public void dragEntriesToTheFinderButNeverOutsideTheDropFolder() throws Exception {
        JarDocumentWindowController w = Host.window(openSample("drag.jar"));
        File drop = tmp.newFolder("drop");
        // dragRowsToFolder returns the names it wrote; row 1, folder a, lands as drop/a with its
        // whole subtree.
        assertEquals("a", w.contentTable.dragRowsToFolder(new int[]{1}, drop).objectAtIndex(0));
        assertTrue(new File(drop, "a/b/notes.txt").isFile());

        File outside = tmp.newFile("outside");
        File guarded = tmp.newFolder("guarded");
        // guarded holds a symbolic link named like the archive's only entry. Dragging that entry
        // there must not write through the link, so outside stays empty.
        Files.createSymbolicLink(new File(guarded, "link").toPath(), outside.toPath());
        JarDocumentWindowController linked = Host.window(Host.open(Archives.write(new File(tmp.getRoot(), "link.jar"),
                Archives.jar(new Object[]{"link", "through the link"}))));
        linked.contentTable.dragRowsToFolder(new int[]{0}, guarded);
        assertEquals(0, outside.length());
    }

    @Test
    public void anArchiveOverOneMegabyteLoadsWithTheProgressSheet() throws Exception {
        // 1200 KiB is 1,228,800 bytes, over the 1,048,576 of a megabyte. Random bytes barely
        // compress, so the archive file stays over that size, and seed 1 gives the same bytes on
        // every run.
        byte[] noise = new byte[1200 * 1024];
        new Random(1).nextBytes(noise);
        File file = Archives.write(new File(tmp.getRoot(), "big.jar"), Archives.jar(new Object[]{"big.bin", noise, "small.txt", "s"}));
        ProgressController before = ProgressController.getInstance();
        JarDocumentWindowController w = Host.window(Host.open(file));
        waitForProgress(before);
        // A new sheet instance shows that opening this archive went through the progress sheet.
        assertNotSame(before, ProgressController.getInstance());
        assertEquals("[big.bin, small.txt]", Host.column(w, "main").toString());
    }
}
