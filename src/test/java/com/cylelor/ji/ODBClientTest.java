/*
 * Opens a sample archive while the environment holds an external editing client's request. It then
 * removes an entry, adds a file and saves an edited manifest, with standard output captured
 * throughout. Each change should reach the client as a modified event, and closing the document as
 * a closed event; the test counts those lines in the captured text.
 */
package com.cylelor.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cylelor.ji.controller.JarDocumentWindowController;

/**
 * Runs with an ODB client's request in the environment: ODB_SENDER=R*ch, ODB_TOKEN=tok-1 and
 * ODB_PATH=/client/file.txt (see pom.xml).
 */
public class ODBClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void changesAndClosingAreReportedToTheClient() throws Exception {
        Host.captureOut();
        JarDocument document = (JarDocument) Host.open(Archives.sample(new File(tmp.getRoot(), "client.jar")));
        JarDocumentWindowController w = Host.window(document);

        // Row 2 of the root listing is lib, and the answered line picks Delete in the dialog that
        // the Remove item raises.
        Host.select(w.contentTable, 2);
        Host.answer("Delete\n");
        Host.click(Host.toolbarItem(w, "Remove"));
        Host.waitForStatus(document);

        File added = new File(tmp.getRoot(), "added.txt");
        added.createNewFile();
        Host.answer(added.getPath() + "\n");
        Host.click(Host.toolbarItem(w, "Add"));
        Host.waitForStatus(document);

        assertTrue(Host.clickMenu("Edit MANIFEST.MF"));
        // The manifest editor is the document's second window controller; the archive window is at
        // index 0.
        com.cylelor.ji.controller.EntryDocumentWindowController editor = (com.cylelor.ji.controller.EntryDocumentWindowController)
                document.windowControllers().objectAtIndex(1);
        editor.textView.insertText("X-Edited: yes\n");
        assertTrue(Host.clickMenu("Save"));

        document.close();
        String printed = Host.printed();
        // one each for the removal and the addition; the save reports the entry written and itself
        assertEquals(4, printed.split("ODB modified event to R\\*ch: /client/file.txt \\(token tok-1\\)", -1).length - 1);
        assertTrue(printed.indexOf("ODB closed event to R*ch: /client/file.txt (token tok-1)") != -1);
    }
}
