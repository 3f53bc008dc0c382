/*
 * Turns an open jar file into a node tree by handing it straight to JarNodeImpl.buildTree.
 */
package com.cylelor.ji.node;

import com.cylelor.ji.util.ProgressListener;

import java.util.jar.JarFile;

/**
 * Provides access to load jar files
 */
public final class JarNodeFactory {

    /**
     * The listener may be null; buildTree then skips all progress reporting.
     */
    public static JarNodeImpl load(JarFile jarFile, ProgressListener listener) {
        return JarNodeImpl.buildTree(jarFile, listener);
    }
}
