package com.cylelor.ji.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cylelor.ji.Archives;

public class JarNodeFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List names(JarNodeImpl node) {
        List names = new ArrayList();
        for (int i = 0; i < node.getChildren().size(); i++) {
            names.add(((JarNodeImpl) node.getChildren().get(i)).getName());
        }
        return names;
    }

    @Test
    public void loadBuildsTheTreeWithNestedArchives() throws Exception {
        File file = Archives.sample(new File(tmp.getRoot(), "sample.jar"));
        JarNodeImpl root = JarNodeFactory.load(new JarFile(file), null);

        assertEquals("/", root.getPath());
        assertNull(root.getParent());
        assertEquals("[META-INF, a, lib]", names(root).toString());
        assertEquals("[b, Main.class]", names(root.findNode("/a")).toString());

        JarNodeImpl inner = root.findNode("/lib/inner.jar");
        assertTrue(inner.isArchive());
        assertFalse(inner.isContainer());
        assertEquals("[a, config.xml]", names(inner).toString());

        JarNodeImpl nestedClass = root.findNode("/lib/inner.jar/a/B.class");
        assertEquals("B.class", nestedClass.getName());
        assertSame(inner, nestedClass.getParent().getParent());
        assertTrue(nestedClass.getModifiedTime() > 0);
        assertEquals("outer class".length(), root.findNode("/a/Main.class").getSize());

        // folders are containers: no ZipEntry is kept on a node, so none is a directory
        JarNodeImpl folder = root.findNode("/a/b");
        assertTrue(folder.isContainer());
        assertFalse(folder.isDirectory());
        assertFalse(folder.isArchive());
        assertFalse(root.findNode("/a/b/notes.txt").hasChildren());
        assertNull(root.findNode("/a/missing"));
    }

    /**
     * Temp copies of nested archives in the folder; in /proc/self/fd, those still open.
     */
    private static int tempCopies(File folder) throws Exception {
        File[] files = folder.listFiles();
        int count = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getCanonicalFile().getName().startsWith("jins")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void nestedArchivesLeaveNoTempCopyOpenOrOnDisk() throws Exception {
        JarFile sample = new JarFile(Archives.sample(new File(tmp.getRoot(), "sample.jar")));
        File temp = new File(System.getProperty("java.io.tmpdir"));
        int copies = tempCopies(temp);
        JarNodeFactory.load(sample, null);
        assertEquals(0, tempCopies(new File("/proc/self/fd")));

        // an inner archive cut before its central directory: its entries stream, but it does not open
        byte[] inner = Archives.jar(new Object[]{"a/B.class", "b"});
        int central = new String(inner, "ISO-8859-1").indexOf("PK\u0001\u0002");
        File file = Archives.write(new File(tmp.getRoot(), "cut.jar"),
                Archives.jar(new Object[]{"x.txt", "x", "cut.jar", Arrays.copyOf(inner, central)}));
        JarNodeImpl root = JarNodeFactory.load(new JarFile(file), null);
        assertEquals("[x.txt, cut.jar]", names(root).toString());
        assertEquals(copies, tempCopies(temp));
    }
}
