package com.cylelor.ji.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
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
}
