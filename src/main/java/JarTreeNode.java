/*
 * Builds a tree of nodes from a jar file's entries: each jar found inside it goes under a common
 * "/" node, and that jar's own entries go under the jar's node. The two private constructors work
 * together through the static nodeCache, which maps joined path strings to nodes. Each constructor
 * looks up its parent by key and, when it is missing, creates it with the string constructor,
 * which recurses upward until it reaches a cached node or a root. parseJar clears the shared cache
 * first, so keys from an earlier parse cannot link nodes into the new tree.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public final class JarTreeNode {

  private ZipEntry entry;
  private ArrayList children = new ArrayList();
  private JarTreeNode parent;
  private String name;
  private String path;
  /**
   * Keyed by joined path strings; static, and emptied at the start of each parse.
   */
  private static HashMap nodeCache = new HashMap();

  private static JarTreeNode parseJar(final JarFile jf) throws IOException{
    nodeCache.clear();
    // The "/" node is created and cached first, so jar nodes that look up "/" find it as their
    // parent.
    final JarTreeNode tree = new JarTreeNode("/", "/");
    final Enumeration entries = jf.entries();
    JarTreeNode root = null;
    while (entries.hasMoreElements()) {
      final ZipEntry entry = (ZipEntry) entries.nextElement();
      root = new JarTreeNode("/", entry);

      // Only names ending in lowercase ".jar" are opened, and their entries are read in stream
      // order.
      if (entry.getName().endsWith(".jar")){
        JarInputStream jar_is = null;
        try {
          jar_is = new JarInputStream(jf.getInputStream(entry));
          ZipEntry add_entry = null;
          while ( (add_entry = jar_is.getNextEntry()) != null) {
            // Deeper entries attach themselves below the jar's node; top-level files do not.
            final JarTreeNode node = new JarTreeNode(root.name, add_entry);
            if (node.parent == null && !add_entry.isDirectory()) {
              root.addChild(node);
            }
          }
        } finally {
          // The stream is closed in finally so it is released even when reading an entry throws.
          if (jar_is != null) {
            jar_is.close();
          }
        }
      }
    }
    // The "/" node holds the outer jars and the directory chains of outer files; top-level outer
    // files and directories get no parent and cannot be reached from it.
    return tree;
  }

  /**
   * Builds a node for a real entry; root is "/" for outer entries or the containing jar's name for
   * nested ones.
   */
  private JarTreeNode(final String root, final ZipEntry entry) {
    this.entry = entry;

    final String path = this.entry.getName();
    JarTreeNode parent;
    // Top-level names, directories and jars take this branch; only jars get past the early return,
    // so plain top-level files and directories end with a name and no parent.
    if (path.indexOf("/") == -1 || entry.isDirectory() || isJarEntry(entry)) {
      // top-level entries and directories that are not jars are skipped
      if(!isJarEntry(entry)) {
        this.name = path;
        return;
      }
      // For "lib/a.jar" under "/" this gives "/lib", and for "a.jar" it gives "/a.jar"; the jar
      // node is cached under that key.
      String new_root = joinPath(root, entry.getName());
      if (entry.getName().indexOf("/") != -1) {
        new_root = joinPath(root, path.substring(0, path.lastIndexOf("/")));
      }

      // Jars attach to the node cached under root, whatever directory they sit in, and that node
      // is created when absent.
      parent = (JarTreeNode) nodeCache.get(root);
      if (parent == null) {
        parent = new JarTreeNode(root, root);
        nodeCache.put(root, parent);
      }
      System.out.println("root="+root+" entry="+entry.getName());
      this.name = entry.getName();
      nodeCache.put(new_root, this);
      // The jar's own entries look their parent up under the jar's name.
      nodeCache.put(this.name, this);
    }else{
      // For "org/x/Foo.class" under "a.jar", the name is "Foo.class" and the parent key is
      // "a.jar/org/x".
      this.name = path.substring(path.lastIndexOf("/") + 1, path.length());
      final String new_root = joinPath(root, path.substring(0, path.lastIndexOf("/")));
      parent = (JarTreeNode)nodeCache.get(new_root);
      if (parent == null) {
        // A missing parent is built with the string constructor, which in turn creates and caches
        // each missing ancestor.
        parent = new JarTreeNode(root, new_root);
        nodeCache.put(new_root, parent);
      }
    }

    // Both branches that did not return reach here with a parent, so every such node is recorded
    // as its child.
    this.parent = parent;
    this.parent.addChild(this);
  }

  /**
   * Builds a directory node for a joined path key and links it upward through the cache.
   */
  private JarTreeNode(final String root, final String path) {
    // A path that is empty or equal to root becomes a parentless node named root and cached under
    // that name; this ends the upward recursion.
    if (path.equals("") || path.equals(root)) {
      this.name = root;
      nodeCache.put(this.name, this);
      return;
    }

    JarTreeNode parent = null;

    final String new_root;
    if (path.indexOf("/") != -1) {
      this.name = path.substring(path.lastIndexOf("/") + 1, path.length());
      final int pos;
      // With root "/" the slash stays part of the remainder, while any other root is cut off: for
      // root "a.jar" and path "a.jar/org/util", pos 5 gives "/org", so the parent key is
      // "a.jar/org".
      if (root.equals("/")) {
        pos = 0;
      }else{
        pos = root.length();
      }
      new_root = joinPath(root, path.substring(pos,
                                               path.lastIndexOf("/")));

    }else{
      // A single segment hangs directly under root.
      this.name = path;
      new_root = root;
    }
    // For root "/" and path "/org", the parent key is joinPath("/", "") = "/", the node created in
    // parseJar.
    final Object ob = nodeCache.get(new_root);
    if (ob == null) {
      parent = new JarTreeNode(root, new_root);
      if(new_root.equals("tomahawk.jar")&& this.name.equals("org")) System.out.println("parent="+parent.name);
      nodeCache.put(new_root, parent);
    }else{
     if(new_root.equals("tomahawk.jar")&& this.name.equals("org")) System.out.println("parent="+ ( (JarTreeNode) ob).name);
      parent = (JarTreeNode) ob;
    }

    this.parent = parent;
    parent.addChild(this);
  }

  private void addChild(final JarTreeNode child) {
    if (this.name == null || this.name.equals("")) {
      System.out.println("adding to no name object");
    }

    if("org".equals(child.name)) {
      System.out.println("name="+name+" parent="+parent);
    }
    children.add(child);
  }

  private List getChildren() {
    return this.children;
  }

  private String getName() {
    return this.name;
  }

  private String getEntryName() {
    return entry.getName();
  }

  /**
   * A directory counts as having content even when it has no children; a node without an entry
   * depends on its children alone.
   */
  private boolean hasContent() {
    boolean has_content = false;
    if (entry != null) {
      has_content = entry.isDirectory() || children.size() > 0;
    }else{
      has_content = children.size() > 0;
    }
    return has_content;
  }

  private JarTreeNode getParent() {
    return parent;
  }

  // climbs from the parent to the topmost node; null when this node has no parent
  private JarTreeNode getRoot() {
    JarTreeNode root = this.parent;
    while (this.parent != null && root.parent != null) {
      root = root.parent;
    }
    return root;
  }

  private static boolean isJarEntry(final ZipEntry entry) {
    return entry.getName().toLowerCase().endsWith( ".jar");
  }

  /**
   * Adds no slash when exactly one side has it at the join and drops one when both have it;
   * ("a.jar", "org") gives "a.jar/org", ("/", "/a") gives "/a", and an empty path gives root.
   */
  private static String joinPath(final String root, final String path) {
    String rv = null;

    if (root.endsWith("/") && path.startsWith("/")) {
      rv = root + path.substring(1);
    }else if (root.endsWith("/") && !path.startsWith("/")) {
      rv = root + path;
    }else if (path.startsWith("/") && !root.endsWith("/")) {
      rv = root + path;
    }else if(!"".equals(path)) {
      rv = root + "/" + path;
    }else{
      rv = root;
    }
    return rv;
  }
}
