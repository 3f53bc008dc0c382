package com.cylelor.ji.node;

import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A JarNode may represent a directory, jar file, or file
 */
public final class JarNodeImpl implements JarNode {
    private String name;
    private String path;
    private ZipEntry entry;
    private byte[] contents;
    private JarNodeImpl parent;
    private List children = new ArrayList();
    private long modifiedTime;
    private long size;
    /**
     * Shared by every node of one tree and keyed by normalized path, which has no trailing slash
     * except the root "/".
     */
    private HashMap nodesByPath;

    /**
     * Leaves the node map unset, so this node is registered in no tree.
     */
    public JarNodeImpl() {
        this.name = "";
        this.path = "/";
    }

    /**
     * Builds a node for the given path, creating its parent nodes when
     * they are missing, and registers it in the node map.
     */
    private JarNodeImpl(JarNodeImpl parent, String path, HashMap nodeMap) {
        // build node from path, parent is optional but helps
        this.path = normalizePath(path);
        // A node without a parent is named "/".
        this.name = JarNodeImpl.baseName(parent,this.path);
        this.nodesByPath = nodeMap;

        // fields that just need to be initialized to somthing
        this.size = -1;
        // -1 means unknown. addEntry overwrites both, but parents created implicitly keep -1
        // unless their own entry is added later.
        this.modifiedTime = -1;

        // get parent path
        String parentPath = JarNodeImpl.parentPathOf(parent,this.path);

        // Example: "/a/b/C.class" gives parent path "/a/b". If "/a/b" or "/a" is missing, it is
        // created recursively before this node is added to it.
        if (parentPath != null) {
            // look up the parent first
            this.parent = (JarNodeImpl)nodeMap.get(parentPath);
            if (this.parent == null) {
                // parent not already created, create it first
                this.parent = new JarNodeImpl(parent,parentPath,nodeMap);
            }

            // add this node as a child
            this.parent.addChild(this);
        } else if (parent != null && !parent.getName().equals(this.path)) {
            //add this top level node - to prevent add for itself
            if (parent != null) {
                parent.addChild(this);
            }
        }
        // always register this node in the node map by its path
        nodeMap.put(this.path,this);
    }


    /**
     * Convenience method for building a tree from a JarFile.
     */
    public static JarNodeImpl buildTree(JarFile jarFile, ProgressListener listener) {
        // read the entries of the jar file; addEntry descends into nested archives
        final List entries = Collections.list(jarFile.entries());
        final HashMap nodeMap = new HashMap();

        // The root is built and registered under "/" before any entry.
        JarNodeImpl root = new JarNodeImpl(null,"/",nodeMap);

        // The range counts only top-level entries. Entries inside nested archives do not advance
        // the listener.
        if(listener != null) {
            listener.setRange(0, entries.size());
        }
        for (int i = 0; i < entries.size(); i++) {
            ZipEntry e = (ZipEntry) entries.get(i);
        	if(listener != null) {
        	    listener.advance("Reading " + e.getName(), 1.0);
        	}
            // A repeated path reuses the existing node and only refreshes its time and size.
            JarNodeImpl.addEntry(jarFile, root, e, nodeMap);
        }
        if(listener != null) {
            listener.finish();
        }
        return root;
    }

    private static JarNodeImpl open(String path, ProgressListener listener) throws IOException {
        JarFile jf = new JarFile(path);
        return JarNodeImpl.buildTree(jf, listener);
    }

    /**
     * Adds the node for a zip entry below the given parent, reading
     * nested archives into the tree as well.
     *
     * This method can only add entries to a tree.
     */
    private static JarNodeImpl addEntry(JarFile file, JarNodeImpl parent, ZipEntry entry,
                                                     HashMap nodeMap) {
        String entryName = entry.getName();
        // Example: root "/" plus "a/B.class" gives "/a/B.class". Archive node "/lib/x.jar" plus
        // "a/B.class" gives "/lib/x.jar/a/B.class".
        if (parent != null && parent.getPath().endsWith("/")){
            entryName = parent.getPath() + entry.getName();
        } else if (parent != null && !parent.getPath().endsWith("/")) {
            entryName = parent.getPath() + "/" + entry.getName();
        }
        // Looked up normalized, so "dir/" finds a node already created as "dir", such as an
        // implicit parent.
        JarNodeImpl newNode = (JarNodeImpl)nodeMap.get(JarNodeImpl.normalizePath(entryName));

        if (newNode == null) {
            newNode = new JarNodeImpl(parent, entryName, nodeMap);
            // The nested archive is read twice: once copied to a temp file, once walked with
            // ZipInputStream for its entry list. Each entry is then resolved against one JarFile
            // on the temp copy and added below this node.
            if (JarUtils.isArchive(newNode.getName())) {
                // recursion here!!!!!
                ZipInputStream zis = null;
                File tmp = null;
                JarFile tmpJar = null;
                try {
                    zis = new ZipInputStream(file.getInputStream(entry));

                    // make a temp file here
                    tmp = File.createTempFile("jins",null);
                    // write this stream to it
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(tmp));
                    byte[] buffer = new byte[4096];
                    int read = 0;
                    BufferedInputStream bis = new BufferedInputStream(
                            file.getInputStream(entry));

                    while ((read = bis.read(buffer)) != -1) {
                        bos.write(buffer,0,read);
                    }
                    bis.close();
                    bos.close();
                    bos = null;

                    // read this temp file to create the jar object
                    tmpJar = new JarFile(tmp);
                    ZipEntry zipEntry = null;
                    while ((zipEntry = zis.getNextEntry()) != null) {
                        JarNodeImpl.addEntry(tmpJar,newNode,zipEntry,nodeMap);
                    }
                } catch (Exception exc) {
                    // A failing nested archive is reported and keeps whatever children were
                    // already added. The outer build continues.
                    exc.printStackTrace();
                } finally {
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // close and delete the temp file
                    if (tmpJar != null) {
                        try {
                            tmpJar.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (tmp != null) {
                        tmp.delete();
                    }
                }
            }
        }
        // since nodes can already be defined as the parent of another node
        // we still need to set this node's values here
        // (ie. already created as the parent of its child)
        newNode.setModifiedTime(entry.getTime());
        newNode.setSize(entry.getSize());
        return newNode;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public final JarNodeImpl getParent() {
        return this.parent;
    }

    public final void addChild(JarNodeImpl child) {
            children.add(child);
    }

    public final void setChildren(List children) {
        this.children = children;
    }

    public final List getChildren() {
        return this.children;
    }

    public final boolean hasChildren() {
        if (this.children.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setEntry(ZipEntry entry) {
        this.entry = entry;
    }

    public final ZipEntry getEntry() {
        return this.entry;
    }

    private void setContents(byte[] value) {
        this.contents = value;
    }

    public final byte[] getContents() {
        return this.contents;
    }

    public final void setModifiedTime(long modifyTime) {
        this.modifiedTime = modifyTime;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }


    public final long getSize() {
        return this.size;
    }

    /**
     * Decided by name, excluding directory entries.
     */
    public final boolean isArchive() {
        if (JarUtils.isArchive(this.name) &&
                !this.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * True for a node with children that is neither a directory nor an archive. isDirectory
     * depends on an entry having been set with setEntry.
     */
    public final boolean isContainer() {
        if (this.hasChildren() && !this.isDirectory() && !this.isArchive()) {
            return true;
        }
        return false;
    }

    public final boolean isDirectory() {
        if (this.entry != null && this.entry.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of every node in the tree, in HashMap order.
     */
    public final List getAllNodes() {
        return new ArrayList(nodesByPath.values());
    }

    /**
     * Appends all direct children before descending into each, so a node's children stay together
     * ahead of their own descendants.
     */
    public final List collectDescendants(List value) {
        // allow an incoming list to be used....
        if (value == null) {
            value = new ArrayList();
        }
        if (this.hasChildren()) {
            value.addAll(this.getChildren());
            for (Iterator i = this.getChildren().iterator();i.hasNext();) {
                JarNodeImpl child = (JarNodeImpl)i.next();
                if (child.hasChildren()) {
                    child.collectDescendants(value);
                }
            }
        }
        return value;
    }

    /**
     * Adds the Map.Entry pairs (path to node) of the whole tree's map, not only this node's
     * descendants.
     */
    public final List collectEntries(List value) {
        if (value == null) {
            value = new ArrayList();
        }
        value.addAll(this.nodesByPath.entrySet());
        return value;
    }

    public final HashMap getNodeMap() {
        return this.nodesByPath;
    }

    /**
     * Strips value from this node's path and recursively from matching descendants. A child
     * without the prefix ends recursion for its subtree. The node map keys are left unchanged.
     */
    public final void removePrefix(String value) {
        if (this.path.startsWith(value)) {
            this.path = this.path.substring(value.length(),this.path.length());
            System.out.println(" to " + this.path);
            if (this.hasChildren()) {
                for (Iterator i = this.getChildren().iterator();i.hasNext();) {
                    JarNodeImpl child = (JarNodeImpl)i.next();
                    child.removePrefix(value);
                }
            }
        }
    }
    /**
     * Finds the node with the given path in this tree's node map.
     * @param path - rightward slash delimited file path in the filesystem.
     */
    public final JarNodeImpl findNode(String path) {
        // Expects a normalized path and searches the whole tree's map, not only below this node.
        JarNodeImpl node = (JarNodeImpl)this.nodesByPath.get(path);
        return node;
    }

    /**
     * Serialization copies the whole reachable graph, including parent links, contents and the
     * node map. It throws NotSerializableException if a reachable node has an entry set, since
     * ZipEntry is not Serializable.
     */
    public final JarNodeImpl deepCopy()
            throws Exception{
        ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(arrayOut);
        oos.writeObject(this);
        oos.flush();

        ByteArrayInputStream arrayIn =
            new ByteArrayInputStream(arrayOut.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(arrayIn);
        JarNodeImpl copy = (JarNodeImpl)ois.readObject();

        return copy;
    }

    // return the name from the end of a path
    private static String baseName(JarNodeImpl parent,String path) {
        String name = null;
        if (parent == null) {
            name = "/";
        } else if (path.indexOf('/') != -1) {
            name = path.substring(path.lastIndexOf('/')+1,path.length());
        } else {
            name = path;
        }
        return name;
    }

    /**
     * Examples: "/a" gives "/", "/a/b" gives "/a", and "a" below parent "/" gives "/". A null
     * parent, or a path equal to the parent's path, gives null.
     */
    private static String parentPathOf(JarNodeImpl parent, String path) {
        String parentPath = null;
        if (path.indexOf('/') != -1 && parent != null && !parent.getPath().equals(path)) {
            if (path.startsWith("/") && path.indexOf('/') == path.lastIndexOf('/')) {
               parentPath = "/";
            } else {
                parentPath = path.substring(0,path.lastIndexOf('/'));
            }
        } else if (parent != null && parent.getPath().equals(path)) {
            parentPath = null;
        } else if (path.indexOf('/') == -1 &&  parent != null &&
            !parent.getPath().equals(path)) {
            parentPath = parent.getPath();
        }
        return parentPath;
    }

    /**
     * Since some jars will come in as /any/dir/ and other dirs could come in
     * as /any/dir, need a way to make the keyed hashmap always use the same
     * form. This method removes a trailing slash if it exists.
     */
    private static String normalizePath(String path) {
        String normalPath = path;
        // "/" is kept as is, and only one trailing slash is removed: "a//" becomes "a/". null
        // passes through.
        if (path != null && path.endsWith("/")&& !path.equals("/")) {
            normalPath = path.substring(0,path.length()-1);
        }
        return normalPath;

    }
}
