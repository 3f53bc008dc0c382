package com.cylelor.ji.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Unpacks every entry of a jar below destDir. A non-null progress listener gets one step per entry
 * and a final finish(). The jar is closed again when the run ends or stops at an entry outside.
 */
public final class JarExtractor {

    public static void extract(String jarPath, String destDir, ProgressListener progressListener, String jadPath) throws IOException {
        JarFile jarFile = new JarFile(jarPath);
        List entries = Collections.list(jarFile.entries());

        // Canonical base with a trailing separator, so "/out" does not also accept "/out2/x" by
        // prefix.
        String basePath = new File(destDir + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }

        if (progressListener != null)
            progressListener.setRange(0, entries.size());

        for (int i = 0; i < entries.size(); i++) {
            ZipEntry zipEntry = (ZipEntry) entries.get(i);
            if (progressListener != null)
                progressListener.advance("Extracting " + zipEntry.getName(), 1.0d);

            // Example: destDir "/tmp/out" and entry "../x" resolve to "/tmp/x", which fails
            // isInside and ends the run with an IOException.
            File dst = new File(destDir + "/" + zipEntry.getName());
            if (!isInside(dst, basePath)) {
                jarFile.close();
                throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
            }
            File dstParent = dst.getParentFile();

            if (dstParent != null) {
                // Parents are created first because a jar need not list a directory entry before
                // the files inside it.
                dstParent.mkdirs();
            }

            if (zipEntry.isDirectory()) {
                dst.mkdirs();
            } else {
                FileOutputStream fos;

                byte[] buf = new byte[1024];
                int len;
                InputStream in = null;
                if (null != jadPath && zipEntry.getName().endsWith(".class")) {
                    File classFile = JarUtils.extractEntry(jarFile, zipEntry.getName());
                    ClassDecompiler d = new ClassDecompiler();
                    String decompiled = d.decompileClass(classFile.getPath(), jadPath);
                    in = new ByteArrayInputStream(decompiled.getBytes());
                    String dstPath = dst.getPath();
                    // Replaces the last extension, so "a/B.class" becomes "a/B.java".
                    dstPath = dstPath.substring(0, dstPath.lastIndexOf(".")) + ".java";
                    dst = new File(dstPath);

                    classFile.delete();
                } else {
                    in = jarFile.getInputStream(zipEntry);
                }
                fos = new FileOutputStream(dst);

                // Copies in 1024-byte chunks; both streams are closed even when the copy fails.
                try {
                    while ((len = in.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                    in.close();
                }
            }
        }
        if (progressListener != null)
            progressListener.finish();
        jarFile.close();
    }

    /**
     * Accepts paths below basePath and also the base directory itself, whose canonical form lacks
     * the trailing separator.
     */
    private static boolean isInside(File file, String basePath) throws IOException {
        String path = file.getCanonicalPath();
        return path.startsWith(basePath) || (path + File.separator).equals(basePath);
    }
}
