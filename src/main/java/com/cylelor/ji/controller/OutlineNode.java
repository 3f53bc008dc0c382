/*
 * Holds one item of the window controller's archive outline: a display name, an entry path that
 * serves as its lookup key, and a child list filled by addChild while the tree is built. The type
 * "PACKAGE" marks a package; any other type counts as an archive.
 */
package com.cylelor.ji.controller;

import java.util.ArrayList;
import java.util.List;

final class OutlineNode {
	private String path;

	private String name;

	private List children;

	boolean isPackage;
	private JarDocumentWindowController controller;

	public OutlineNode(JarDocumentWindowController controller,  String name, String path, String type) {
		this.name = name;
		this.path = path;
		isPackage = "PACKAGE".equals(type);
		children = new ArrayList();
	}

	
	//~--- methods --------------------------------------------------------

	public final void addChild(OutlineNode child) {
		children.add(child);
	}

	//~--- get methods ----------------------------------------------------
	
	public final List getChildren() {
		return children;
	}

	public final String getPath() {
		return path;
	}
	
	public final String getName() {
		return name;
	}

	public final boolean isPackageNode() {
		return isPackage;
	}

	public final boolean isArchive() {
		return !isPackage;
	}
}
