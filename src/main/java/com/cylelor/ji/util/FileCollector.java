/*
 * Gathers all regular files below a directory, depth first, into one Vector, and can list their
 * paths with a base prefix cut off. Files from repeated collect calls accumulate in the same
 * Vector.
 */
package com.cylelor.ji.util;

import java.io.File;
import java.util.Vector;

public final class FileCollector {
    String root;
    File directory;

    Vector files = new Vector();

    public FileCollector() {
    }

    private FileCollector(String dir) {
    }

    /**
     * Recurses into each subdirectory; only non-directory entries are stored.
     */
    public final void collect(File directory) {
        File[] list = directory.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                collect(list[i]);
            } else {
                files.addElement(list[i]);
            }
        }
    }

    public final Vector getFiles() {
        return files;
    }

    /**
     * Cuts baseDir.length() characters from each path without checking the prefix, so "/tmp/x" and
     * "/tmp/x/a/B.class" give "/a/B.class". A null baseDir keeps paths whole.
     */
    public final String[] getRelativePaths(String baseDir) {
        String[] list = new String[files.size()];

        for (int i = 0; i < files.size(); i++) {
            String path = ((File)files.get(i)).getPath();
            if (baseDir != null) {
                path = path.substring(baseDir.length(), path.length());
            }
            list[i] = path;
        }
        return list;
    }

    private void printFiles() {
        for (int i = 0; i < files.size(); i++) {
            System.out.println(((File)files.elementAt(i)).getPath());
        }
    }

}
