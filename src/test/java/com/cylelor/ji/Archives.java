package com.cylelor.ji;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes the archives the tests open.
 */
public final class Archives {

    /**
     * A jar of name, content pairs; a content is a String or byte[], a name ending in "/" a folder.
     */
    public static byte[] jar(Object[] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new JarEntry((String) entries[i]));
            Object content = entries[i + 1];
            out.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    public static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /**
     * META-INF/ with MANIFEST.MF, folders a/ and a/b/, a text file, a class entry and lib/inner.jar, which
     * holds a/B.class and config.xml.
     */
    public static File sample(File file) throws IOException {
        byte[] inner = jar(new Object[]{"a/B.class", "inner class", "config.xml", "<config/>\n"});
        return write(file, jar(new Object[]{
            "META-INF/", "",
            "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nMain-Class: a.Main\n",
            "a/", "",
            "a/b/", "",
            "a/b/notes.txt", "line one\nline two\n",
            "a/Main.class", "outer class",
            "lib/inner.jar", inner}));
    }
}
