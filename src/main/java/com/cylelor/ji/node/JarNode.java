package com.cylelor.ji.node;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Node in the tree built from a jar file's entries. Serializable so a whole tree can be copied
 * through serialization.
 */
public interface JarNode extends Serializable {

    public String getName();

    public String getPath();

    public JarNodeImpl getParent();

    public void addChild(JarNodeImpl child);

    public List getChildren();

    public boolean hasChildren();

    public void setEntry(ZipEntry entry);

    public ZipEntry getEntry();

    public void setModifiedTime(long modifiedTime);

    public void setSize(long size);

    public byte[] getContents();

    public long getModifiedTime();

    public long getSize();

    public boolean isArchive();

    public boolean isContainer();

    public boolean isDirectory();

    public List getAllNodes();

    public HashMap getNodeMap();

    /**
     * Adds all descendants of this node to the given list.
     * @param list list to add to, a new list is created when null
     * @return the list holding the descendants
     */
    public List collectDescendants(List list);

    public List collectEntries(List list);

    public void removePrefix(String prefix);

    /**
     * Looks a path up in the tree's path-to-node map, returning null when absent.
     */
    public JarNodeImpl findNode(String path);

    public JarNodeImpl deepCopy() throws Exception;

}
