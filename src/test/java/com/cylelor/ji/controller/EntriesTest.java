/*
 * Tests for opening archive entries in their own windows. They cover editing text entries and
 * saving them back into the archive, also inside a nested archive, and the save prompt on close.
 * They also cover the read-only coloured source view for class files, the alert when that view
 * cannot be built, and image entries written to /tmp. The static helpers find an entry's editor,
 * read saved entries and walk the sample archive by row number. The add and nested-remove tests in
 * ChangesTest reuse doubleClickInnerJar and entryText.
 */
package com.cylelor.ji.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.foundation.NSRange;
import com.cylelor.ji.Archives;
import com.cylelor.ji.ClassDocument;
import com.cylelor.ji.Host;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.util.JarUtils;

public class EntriesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeDocuments() {
        Host.closeAll();
    }

    /**
     * Searches the document's window controllers for the entry editor with exactly this entry
     * name, and returns null when none is open. Names differ by kind: text entries are looked up
     * as "a/b/notes.txt", class entries with a leading slash as "/AppSettings.class".
     */
    static EntryDocumentWindowController editor(JarDocument document, String entryName) {
        for (int i = 0; i < document.windowControllers().count(); i++) {
            Object c = document.windowControllers().objectAtIndex(i);
            if (c instanceof EntryDocumentWindowController && entryName.equals(((EntryDocumentWindowController) c).getEntryName())) {
                return (EntryDocumentWindowController) c;
            }
        }
        return null;
    }

    /**
     * The text of an entry of the archive on disk, also of an entry of a nested archive.
     */
    static String entryText(File archive, String entryName) throws Exception {
        return JarUtils.readFileText(JarUtils.extractEntry(new JarFile(archive), entryName));
    }

    /**
     * Builds the absolute resource path from the class name, for example
     * com.cylelor.ji.AppSettings becomes "/com/cylelor/ji/AppSettings.class". The leading slash
     * resolves it from the classpath root rather than the class's package.
     */
    static byte[] classBytes(Class c) throws Exception {
        InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class");
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /**
     * Double-clicks the way down to the sample's a/b/notes.txt.
     */
    static void doubleClickNotes(JarDocumentWindowController w) {
        // Below the root, row 0 is the ".." parent row, so row 1 is the first child at each step:
        // a at the root, then b, then notes.txt.
        Host.doubleClick(w.contentTable, 1);
        Host.doubleClick(w.contentTable, 1);
        Host.doubleClick(w.contentTable, 1);
    }

    /**
     * Double-clicks the way into the sample's nested archive, lib/inner.jar.
     */
    static void doubleClickInnerJar(JarDocumentWindowController w) {
        // Row 2 of the root is lib, and row 1 inside lib is inner.jar.
        Host.doubleClick(w.contentTable, 2);
        Host.doubleClick(w.contentTable, 1);
    }

    /**
     * Compares syntax colours by their red channel alone, at the first occurrence of the text.
     */
    private static float redAt(NSTextView view, String text) {
        return view.textColorAtIndex(view.string().indexOf(text)).redComponent();
    }

    private JarDocument openSample(String name) throws Exception {
        return (JarDocument) Host.open(Archives.sample(new File(tmp.getRoot(), name)));
    }

    @Test
    public void editAndSaveATextEntry() throws Exception {
        JarDocument document = openSample("edit.jar");
        JarDocumentWindowController w = Host.window(document);
        doubleClickNotes(w);
        EntryDocumentWindowController editor = editor(document, "a/b/notes.txt");
        assertEquals("line one\nline two\n", editor.textView.string());
        // The text has two newlines, and the empty line after the last one is counted, which gives
        // 3.
        assertEquals("3 lines", editor.linesField.stringValue());
        assertEquals("notes.txt", editor.window().title());
        editor.textView.setSelectedRange(new NSRange(12, 0));
        assertEquals("4:2", editor.positionField.stringValue());

        editor.textView.setSelectedRange(new NSRange(0, 0));
        editor.textView.insertText("new ");
        assertTrue(document.isDocumentEdited());
        assertTrue(editor.window().isDocumentEdited());
        assertTrue(Host.clickMenu("Save"));
        assertEquals("new line one\nline two\n", entryText(new File(document.getFilePath()), "a/b/notes.txt"));
        assertFalse(document.isDocumentEdited());
        // With no unsaved change left, the Save menu item reports false.
        assertFalse(Host.clickMenu("Save"));
    }

    @Test
    public void editAndSaveAnEntryOfANestedArchive() throws Exception {
        JarDocument document = openSample("nested.jar");
        JarDocumentWindowController w = Host.window(document);
        doubleClickInnerJar(w);
        Host.doubleClick(w.contentTable, 2);
        EntryDocumentWindowController editor = editor(document, "lib/inner.jar/config.xml");
        assertEquals("<config/>\n", editor.textView.string());
        editor.textView.insertText("<!-- x -->");
        assertTrue(Host.clickMenu("Save"));
        assertEquals("<!-- x --><config/>\n", entryText(new File(document.getFilePath()), "lib/inner.jar/config.xml"));
    }

    @Test
    public void editToolbarItemAndEntryMenuItemsOpenTheEditor() throws Exception {
        JarDocument document = openSample("items.jar");
        JarDocumentWindowController w = Host.window(document);
        // Inside a, row 2 is Main.class, for which Edit is disabled. Inside b, row 1 is notes.txt,
        // for which it is enabled.
        Host.doubleClick(w.contentTable, 1);
        Host.select(w.contentTable, 2);
        assertFalse(Host.toolbarItem(w, "Edit").isEnabled());
        Host.doubleClick(w.contentTable, 1);
        Host.select(w.contentTable, 1);
        NSToolbarItem edit = Host.toolbarItem(w, "Edit");
        assertTrue(edit.isEnabled());
        Host.click(edit);
        assertNotNull(editor(document, "a/b/notes.txt"));

        // The sample has no web.xml, so that item reports false while the manifest one opens an
        // editor.
        assertFalse(Host.clickMenu("Edit web.xml"));
        assertTrue(Host.clickMenu("Edit MANIFEST.MF"));
        assertTrue(editor(document, "META-INF/MANIFEST.MF").textView.string().indexOf("Main-Class: a.Main") != -1);
    }

    @Test
    public void closingAnEditedEntryAsksToSave() throws Exception {
        JarDocument document = openSample("close.jar");
        File file = new File(document.getFilePath());
        JarDocumentWindowController w = Host.window(document);
        doubleClickNotes(w);
        EntryDocumentWindowController editor = editor(document, "a/b/notes.txt");
        editor.textView.insertText("x");

        // Cancel keeps the window open with the edit in place. Don't Save hides it and reverts the
        // text to the saved entry. Save writes to the archive before hiding.
        Host.answer("Cancel\n");
        editor.window().performClose(null);
        assertTrue(editor.window().isVisible());
        assertEquals("xline one\nline two\n", editor.textView.string());

        Host.answer("Don't Save\n");
        editor.window().performClose(null);
        assertFalse(editor.window().isVisible());
        assertEquals("line one\nline two\n", editor.textView.string());

        Host.doubleClick(w.contentTable, 1);
        // Reopening the entry reuses the same editor object instead of creating another.
        assertSame(editor, editor(document, "a/b/notes.txt"));
        assertTrue(editor.window().isVisible());
        editor.textView.setSelectedRange(new NSRange(0, 0));
        editor.textView.insertText("y");
        Host.answer("Save\n");
        editor.window().performClose(null);
        assertFalse(editor.window().isVisible());
        assertEquals("yline one\nline two\n", entryText(file, "a/b/notes.txt"));
    }

    @Test
    public void decompiledClassesAreColouredAlsoInNestedArchives() throws Exception {
        byte[] settings = classBytes(com.cylelor.ji.AppSettings.class);
        File file = Archives.write(new File(tmp.getRoot(), "classes.jar"), Archives.jar(new Object[]{
            "AppSettings.class", settings,
            "lib/inner.jar", Archives.jar(new Object[]{"p/AppSettings.class", settings})}));
        JarDocument document = (JarDocument) Host.open(file);
        JarDocumentWindowController w = Host.window(document);
        Host.doubleClick(w.contentTable, 0);
        NSTextView source = editor(document, "/AppSettings.class").textView;
        assertTrue(source.string().indexOf("public final class AppSettings") != -1);
        // Keywords, string literals and comments each get their own colour, checked by red channel
        // within 0.001 for float rounding. The class view is not editable.
        assertEquals(0.459f, redAt(source, "public"), 0.001);
        assertEquals(NSColor.redColor(), source.textColorAtIndex(source.string().indexOf("\"version.xml\"")));
        assertEquals(0.137f, redAt(source, "/*"), 0.001);
        assertFalse(source.isEditable());

        // Goes down lib, inner.jar and p, then selects AppSettings.class and opens it from the
        // toolbar instead of by double-click.
        Host.doubleClick(w.contentTable, 1);
        Host.doubleClick(w.contentTable, 1);
        Host.doubleClick(w.contentTable, 1);
        Host.select(w.contentTable, 1);
        Host.click(Host.toolbarItem(w, "Decompile"));
        source = editor(document, "/lib/inner.jar/p/AppSettings.class").textView;
        assertTrue(source.string().indexOf("public final class AppSettings") != -1);
    }

    @Test
    public void failedDecompilationOffersABugReport() throws Exception {
        File file = Archives.write(new File(tmp.getRoot(), "gone.jar"), Archives.jar(new Object[]{
            "AppSettings.class", classBytes(com.cylelor.ji.AppSettings.class)}));
        JarDocument document = (JarDocument) Host.open(file);
        // the archive changes on disk under the open document
        Files.write(file.toPath(), new byte[(int) file.length()]);
        // The empty answer accepts the alert's default button. The printed output must show the
        // failure alert and the opened mail link, and no editor may remain.
        Host.answer("\n");
        Host.captureOut();
        Host.doubleClick(Host.window(document).contentTable, 0);
        String printed = Host.printed();
        assertTrue(printed, printed.indexOf("alert: Decompilation failed") != -1);
        assertTrue(printed, printed.indexOf("open mailto:bugs@support.example?subject=JarInspector+version+1.0+bug") != -1);
        assertNull(editor(document, "/AppSettings.class"));
    }

    @Test
    public void aClassFileOpensAsItsOwnColouredDocument() throws Exception {
        File file = new File(tmp.getRoot(), "AppSettings.class");
        Files.write(file.toPath(), classBytes(com.cylelor.ji.AppSettings.class));
        ClassDocument document = (ClassDocument) Host.open(file);
        final ClassDocumentWindowController window = (ClassDocumentWindowController) document.windowControllers().objectAtIndex(0);
        assertTrue(window.window().isVisible());
        assertTrue(window.textView.string().indexOf("public final class AppSettings") != -1);
        assertTrue(window.linesField.stringValue().matches("\\d+ lines"));
        // Colours are applied after the window opens, so the test runs the loop until the text at
        // "public" has one.
        Host.runUntil(new Host.Condition() {
            public boolean holds() {
                return window.textView.textColorAtIndex(window.textView.string().indexOf("public")) != null;
            }
        });
        assertEquals(0.459f, redAt(window.textView, "public"), 0.001);
    }

    @Test
    public void imageEntriesOpenFromTmpButNeverOutsideIt() throws Exception {
        // The nanoTime suffix keeps the names unique across runs. The link in /tmp points at a
        // file in /var/tmp and carries the name of the archive's second image entry.
        String name = "pic-" + System.nanoTime() + ".png";
        File outside = new File("/var/tmp/outside-" + name);
        outside.createNewFile();
        File link = new File("/tmp/link-" + name);
        Files.createSymbolicLink(link.toPath(), outside.toPath());
        File file = Archives.write(new File(tmp.getRoot(), "images.jar"), Archives.jar(new Object[]{
            "img/" + name, "PNG bytes", "img/" + link.getName(), "other bytes"}));
        JarDocumentWindowController w = Host.window(Host.open(file));
        // Rows 1 and 2 are the two image entries in the order they were written. Opening one
        // writes it to /tmp under its entry name, and opening the second must not write through
        // the link into outside.
        Host.doubleClick(w.contentTable, 0);
        Host.doubleClick(w.contentTable, 1);
        Host.doubleClick(w.contentTable, 2);
        File shown = new File("/tmp/" + name);
        try {
            assertEquals("PNG bytes", new String(Files.readAllBytes(shown.toPath())));
            assertEquals(0, outside.length());
        } finally {
            shown.delete();
            link.delete();
            outside.delete();
        }
    }
}
