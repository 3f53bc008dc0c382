package com.cylelor.ji;

import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.foundation.NSBundle;
import com.cylelor.ji.controller.ClassDocumentWindowController;
import com.cylelor.ji.controller.JarDocumentWindowController;
import com.cylelor.ji.util.ClassDecompiler;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Vector;

public class ClassDocument extends NSDocument {
  private String path;
  private String source;
  private ClassDocumentWindowController windowController;
  private Vector jarControllers = new Vector();

  private final static short MODE_REFRESH = 0;

  public void makeWindowControllers() {
    windowController = new ClassDocumentWindowController();
    // Closing this window closes the document too; window() loads the window before load() fills
    // it.
    windowController.setShouldCloseDocument(true);
    windowController.setFileName(path);
    windowController.window();
    windowController.load(source,path);
    windowController.showSource();
    addWindowController(windowController);
  }

  public boolean readFromURLOfType(final URL url, final String type) {
    boolean valid = true;
    try {
      // Percent escapes in the URL's file part are decoded as UTF-8 to give a plain file system
      // path.
      path = URLDecoder.decode(url.getFile(),"UTF-8");
      showClass(path);
    }catch (final Exception ex) {
      // Any failure returns false, so the document system treats the open as failed.
      valid = false;
      System.err.println("path " + path + " unreadable " + ex.getMessage());
    }
    return valid;
  }

  public final void showClass(final String path) {
    ClassDocumentWindowController c = findWindowController(path);
    // Source is produced only when no open controller already shows this path, and the file read
    // is the one at the stored path field.
    if (c == null) {
        try {
          final File file = new File(this.path);
          final String jadPath = NSBundle.mainBundle().pathForResource("jad",
              null);
          final ClassDecompiler decompiler = new ClassDecompiler();
          source = decompiler.decompileClass(file.getPath(), jadPath);
        }catch (Exception ex) {
          // On failure the stack trace is printed and source keeps its earlier value.
          ex.printStackTrace();
        }
    }

    if (c != null) {
      c.window().makeKeyAndOrderFront(this);
    }
  }

  private static String stripLeadingSlash(final String s) {
    String rs = s;
    // A lone "/" is kept, so "/" stays "/" while "/a/b" becomes "a/b".
    if (s != null && s.startsWith("/") && s.length() > 1) {
      rs = s.substring(1, s.length());
    }
    return rs;
  }

  private ClassDocumentWindowController findWindowController(final String path) {
    ClassDocumentWindowController rv = null;
    for (int i = 0; i < windowControllers().count(); i++) {
      final Object o = windowControllers().objectAtIndex(i);
      if (o instanceof ClassDocumentWindowController) {
        final ClassDocumentWindowController c = (ClassDocumentWindowController)
            o;
        // The first controller whose file name equals the path is returned.
        if (c.getFileName().equals(path)) {
          rv = c;
          break;
        }
      }
    }
    return rv;
  }


  public final String getPath() {
    return this.path;
  }

  public final long getFileSize() {
    // Returns -1 when the file does not exist.
    long size = -1;
    final File f = new File(path);
    if (f.exists()) {
      size = f.length();
    }
    return size;
  }

  public final void addJarController(final JarDocumentWindowController jarDocumentWindowController) {
    // indexOf compares with equals, so a controller already present is not added twice.
    if (jarControllers.indexOf(jarDocumentWindowController) == -1) {
      jarControllers.add(jarDocumentWindowController);
    }
  }

  private void runOnJarControllers(final int mode) {
    final Iterator iterator = jarControllers.iterator();
    while (iterator.hasNext()) {
      final JarDocumentWindowController controller = (JarDocumentWindowController)
          iterator.next();
      switch (mode) {
        case MODE_REFRESH:
          try{
            controller.refresh();
          }catch(final Throwable t){
            System.out.println("problem " + t.getMessage());
          }
          break;
      }
    }
  }
}
