/*
 * Drives the window for one open JAR document: it is the data source and delegate for the entry
 * table, both outline views and the toolbar, and it turns user actions into calls on JarDocument.
 * The table lists the children of currentNode, and when currentNode has a parent, row 0 is a ".."
 * row, so every row-to-child lookup subtracts an offset of 1. reloadDocument runs on the main
 * thread and rebuilds the table entries, the outline tree, the path-to-item map nodeItems, the
 * search index and the manifest view from the document. The archive outline (tag 1) and the
 * manifest outline (any other tag) share the same delegate methods and are told apart by tag.
 * Dragging rows out promises files, and the nodes are extracted only when the destination asks for
 * their names.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageCell;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSSearchField;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSToolbar;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDate;
import com.apple.cocoa.foundation.NSGregorianDate;
import com.apple.cocoa.foundation.NSGregorianDateFormatter;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;
import com.apple.cocoa.foundation.NSUserDefaults;
import com.cylelor.ji.JarDocument;
import com.cylelor.ji.Refreshable;
import com.cylelor.ji.node.JarNodeImpl;
import com.cylelor.ji.util.JarUtils;
import com.cylelor.ji.util.MainThreadRunner;
import com.cylelor.ji.util.SuggestionFinder;
import com.cylelor.ji.util.jar.JarEntryInfo;
import com.cylelor.ji.view.IconTextFieldCell;
import com.cylelor.ji.view.KeyView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JarDocumentWindowController extends NSWindowController implements Refreshable {

	public NSTableView contentTable;
	public NSTextField statusField;
	public NSTextField sizeField;
	public NSTextField modeField;
	public NSTextField entryField;
	public NSTextView textView;
	public NSImageView indicatorView;
	public NSDrawer drawer;
	public NSDrawer outlineDrawer;
 	public NSOutlineView manifestOutlineView;
	public NSOutlineView jarOutlineView;
	public NSView savePanelAccessoryView;
	public NSTextField savePanelAccessoryViewLabel;
	public NSView searchView;
	public NSSearchField searchField;
	public KeyView keyView;

	/**
	 * Folder whose children the table shows; it is null until the first reloadDocument, and most
	 * row methods read its children without a null check.
	 */
	private JarNodeImpl currentNode;
	private JarNodeImpl fallbackNode;
	/**
	 * Node that an empty search returns to; reloadDocument sets it to whatever currentNode is at
	 * that moment.
	 */
	private JarNodeImpl rootNode;

	/**
	 * Single top-level item of the archive outline, named after the JAR file; it is null until
	 * buildOutlineTree runs, and then the outline reports no rows.
	 */
	private OutlineNode rootOutlineItem;
	private NSImage folderIcon;
	private NSImage archiveIcon;
	private NSImage eyeIcon;
	private NSImage editIcon;
	private IconTextFieldCell textCell;
	private NSToolbar toolbar;
	private JarEntryInfo manifestInfo;
	/**
	 * Maps an entry path to its OutlineNode, so table navigation can select the matching outline
	 * row; rebuilt by each buildOutlineTree call.
	 */
	private HashMap nodeItems;

	/**
	 * The sizes stay within int: GIGABYTE is 1024 * 1024 * 1024 = 1073741824, below
	 * Integer.MAX_VALUE.
	 */
	private static final int KILOBYTE = 1024;
	private static final int MEGABYTE = KILOBYTE * KILOBYTE;
	private static final int GIGABYTE = MEGABYTE * KILOBYTE;
	private static final String MANIFEST_KEY = "Manifest";
	private static final String EMPTY = "";

	/**
	 * Read and written only under the controller's monitor, so another thread calling
	 * isWindowReady sees the value set at the end of windowDidLoad.
	 */
	private boolean windowReady = false;

	/**
	 * Nodes from the current outgoing drag; set in tableViewWriteRowsToPasteboard, read when the
	 * destination asks for file names, cleared when the drag image finishes.
	 */
	private JarNodeImpl[] draggedNodes;

	private String currentPath;

	/**
	 * Receives the current folder's children through setEntries on each navigation.
	 */
	private SuggestionFinder entryList = new SuggestionFinder();

	/**
	 * Name index over the entries collected in reloadDocument; find asks it for the node that
	 * matches the typed text.
	 */
	private SuggestionFinder searchIndex = new SuggestionFinder();

	private static final String ADD_LABEL = "Add";

	private static final String EXTRACT_LABEL = "Extract";

	private static final String EDIT_LABEL = "Edit";

	private static final String DELETE_LABEL = "Delete";

	private static final String DECOMPILE_LABEL = "Decompile";

	private static final String OUTLINE_LABEL = "Outline";

	private static final String SEARCH_LABEL = "Search";

	private static final String GET_INFO_LABEL = "Get Info";

	
	/**
	 * Loads the window from the nib named "JarDocument"; the public outlet fields are connected
	 * from it before windowDidLoad runs.
	 */
	public JarDocumentWindowController() {
			super("JarDocument");
	}
   
	
	//~--- methods ------------------------------------------------------------
	
	public void windowDidLoad() {


		// Configure the toolbar.
		toolbar = new NSToolbar("JarDocument Toolbar");

		// With this controller as delegate, the toolbar asks toolbarItemForItemIdentifier and the
		// two identifier-list methods for its items, and the saved layout is restored by
		// identifier.
		toolbar.setDelegate(this);
		toolbar.setAllowsUserCustomization(true);
		toolbar.setAutosavesConfiguration(true);
		window().setToolbar(toolbar);


		// The icon column needs an image cell because tableViewObjectValueForLocation returns
		// NSImage values for it.
		NSTableColumn tc = contentTable.tableColumnWithIdentifier("icon");

		tc.setDataCell(new NSImageCell());
		contentTable.setTarget(this);
		// A double-click calls doubleClickedTable with the table, which opens folders or entries.
		contentTable.setDoubleAction(new NSSelector(
				"doubleClickedTable",
				new Class[] { NSTableView.class }));
		// tableViewValidateDrop only accepts the file-name type, so the other registered types
		// produce no drop operation.
		contentTable.registerForDraggedTypes(new NSArray(
				new Object[] {
					"NodePboardType", "NSFilenamesPboardType",
					"Apple files promise pasteboard type" }));
		textCell = new IconTextFieldCell();
		textCell.setDrawsBackground(true);
		textCell.setTextColor(NSColor.blackColor());

		// The first archive-outline column draws with the shared IconTextFieldCell;
		// outlineViewWillDisplayCell gives it an icon and row style before each draw.
		NSTableColumn column = (NSTableColumn)jarOutlineView.tableColumns().objectAtIndex(0);

		column.setDataCell(textCell);

		NSBundle mainBundle = NSBundle.mainBundle();
		String path;

		// The key view gets a back reference to this controller, and tabbing out of it moves focus
		// to the search field.
		keyView.setWindowController(this);
		keyView.setNextKeyView(searchField);

		// Load some icons.
		path = mainBundle.pathForResource("folder", "png");

		folderIcon = new NSImage(path, false);
		folderIcon.setScalesWhenResized(true);

		path = mainBundle.pathForResource("edit", "tiff");
		editIcon = new NSImage(path, false);
		path = mainBundle.pathForResource("eyeball16", "tiff");
		eyeIcon = new NSImage(path, false);
		// The placeholder status stays until reloadDocument calls updateStatusBar.
		statusField.setStringValue("Loading...");
		clearIndicator();
		textView = new NSTextView();
		textView.setDrawsBackground(false);
		textView.setEditable(false);
		textView.setAutoresizingMask(8);

		// The window is centered only when no frame autosave name is set yet; once "jarwindow" is
		// set below, later windows take the saved frame instead.
		if ((window().frameAutosaveName() == null)
				|| EMPTY.equals(window().frameAutosaveName())) {
			window().center();
		}

		window().setFrameAutosaveName("jarwindow");

		// This is the last step, so isWindowReady turns true only after the toolbar, cells and
		// icons are set up.
		synchronized (this) {
			this.windowReady = true;
		}
	}

	public final synchronized boolean isWindowReady() {
		return this.windowReady;
	}

	/**
	 * Runs on the main thread because it touches views. If a folder was already shown, that folder
	 * is looked up again by path in the new root, so the user stays in the same place after the
	 * archive is rewritten.
	 */
	public final void reloadDocument() {
		MainThreadRunner.runOnMainThread(new Runnable() {
			public final void run() {
				JarDocument d = (JarDocument)document();
				
				if (d != null) {
						if (currentNode != null) {
							currentNode = d.getRootNode().findNode(getCurrentPath());

							// This assumes the path still exists after the reload; findNode's
							// result is used without a null check.
							setEntries(currentNode.getChildren());
						} else {
							currentNode = d.getRootNode();

							setEntries(d.getRootNode().getChildren());
						}

						// Initialize the outlineView.
						try {
							// An outline failure is only printed; the table and status bar still
							// update.
							buildOutlineTree();
							jarOutlineView.reloadData();
							jarOutlineView.expandItem(rootOutlineItem);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The search index covers the entries under the folder being shown, and
						// rootNode becomes that folder, so clearing the search field returns here.
						searchIndex.setNames(currentNode.collectEntries(null), currentNode.getNodeMap());
						rootNode = currentNode;

						updateStatusBar(d);

						contentTable.reloadData();
						// The manifest view is reloaded and expanded only when the document has a
						// manifest; otherwise it keeps reporting zero rows.
						manifestInfo = getManifest();
	
						if (manifestInfo != null) {
							manifestOutlineView.reloadData();
							manifestOutlineView.expandItem(manifestInfo);
						}

					} else {
						System.out.println("document is null!");
					}
			}
		});
	}

	/**
	 * Tags 10/11 drive the outline drawer and tags 4/5 drive the manifest drawer. For the outline,
	 * the new title and tag follow the drawer's actual state; for the manifest, tag 4 always
	 * becomes 5 and 5 always becomes 4, whatever the drawer state.
	 */
	public final void toggleDrawerForMenuItem(NSMenuItem menuItem) {

		// Toggle the drawer.
		if ((menuItem.tag() == 10) || (menuItem.tag() == 11)) {
			// A closing drawer counts as closed and an opening drawer counts as open, so a click
			// during the animation reverses it.
			if ((outlineDrawer.state() == NSDrawer.ClosedState)
					|| (outlineDrawer.state() == NSDrawer.ClosingState)) {
				outlineDrawer.openOnEdge(0);
				menuItem.setTitle("Hide Outline");
				menuItem.setTag(11);
			} else {
				if ((outlineDrawer.state() == NSDrawer.OpenState)
						|| (outlineDrawer.state() == NSDrawer.OpeningState)) {
					outlineDrawer.close();
					menuItem.setTitle("Show Outline");
					menuItem.setTag(10);
				}
			}

			// The outline is reloaded after every toggle, whether the drawer opened or closed.
			jarOutlineView.reloadData();
		} else {
			if ((menuItem.tag() == 4) || (menuItem.tag() == 5)) {
				if ((drawer.state() == NSDrawer.ClosedState)
						|| (drawer.state() == NSDrawer.ClosingState)) {
					drawer.openOnEdge(1);
				} else {
					if ((drawer.state() == NSDrawer.OpenState)
							|| (drawer.state() == NSDrawer.OpeningState)) {
						drawer.close();
					}
				}

				if (menuItem.tag() == 4) {
					menuItem.setTag(5);
					menuItem.setTitle("Hide Manifest");
				} else {
					menuItem.setTag(4);
					menuItem.setTitle("Show Manifest");
				}

				manifestOutlineView.reloadData();
			}
		}
	}

	public final void activateSelection() {
		doubleClickedTable(contentTable);
	}

	/**
	 * Acts only on a single selection. Row 0 below the root goes up a level. A child with children
	 * is entered. A leaf is opened by its kind: text files in the editor, ".class" entries through
	 * the document's handler for class entries, and images extracted and opened. Any other leaf
	 * does nothing.
	 */
	public void doubleClickedTable(NSTableView table) {
		if (table.numberOfSelectedRows() == 1) {
			if ((table.selectedRow() == 0) && (currentNode.getParent() != null)) {

				// Go up one level.
				currentNode = currentNode.getParent();
				setEntries(currentNode.getChildren());
				// After any navigation, the first row is selected and the outline selection moves
				// to the item stored in nodeItems under the new folder's path.
				table.selectRowIndexes(new NSIndexSet(0), false);
				jarOutlineView.selectRowIndexes(new NSIndexSet(
						jarOutlineView.rowForItem(
								nodeItems.get(currentNode.getPath()))), false);
			} else {
				// Example: in a subfolder with 3 children the table has 4 rows, and row 2 maps to
				// child index 1.
				int offset = (currentNode.getParent() == null) ? 0 : 1;
				JarNodeImpl node = (JarNodeImpl)currentNode.getChildren().get(
						table.selectedRow() - offset);

				if (node.getChildren().size() > 0) {
					currentNode = node;

					setEntries(currentNode.getChildren());
					table.selectRowIndexes(new NSIndexSet(0), false);
					jarOutlineView.selectRowIndexes(new NSIndexSet(
							jarOutlineView.rowForItem(nodeItems.get(currentNode
									.getPath()))), false);
				} else {
					if (JarUtils.isTextFile(node.getName())) {
						((JarDocument)document()).editEntry(node.getPath(),
								false);
					} else if (node.getName().endsWith(".class")) {
						try {
							((JarDocument)document()).decompileEntry(node.getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (JarUtils.isImageFile(node.getName())) {
						try {
							// The image is written under the temporary directory path through
							// resolveInside, which throws before extracting if the entry name
							// leads out of that directory; the error is only printed.
							File output = JarUtils.extractNode(getJarDocument().getJarFile(), node, resolveInside("/tmp", node.getName()));
							JarUtils.openFile(output.getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The table is reloaded even when only a leaf was opened and currentNode is unchanged.
			table.reloadData();
		}
	}

	/**
	 * Directories and files can both be chosen. On OK, the chosen URLs go to JarDocument.addFiles;
	 * on cancel nothing changes.
	 */
	public final void addFilesToArchive() {
		NSOpenPanel panel = NSOpenPanel.openPanel();

		panel.setCanChooseDirectories(true);
		panel.setCanChooseFiles(true);
		panel.setAllowsMultipleSelection(true);

		// The panel runs modally for this window, and its return code decides whether anything is
		// added.
		int returnCode = panel.runModalInDirectory(null, null, null, window());

		if (returnCode == NSPanel.OKButton) {
			NSArray files = panel.URLs();
			URL[] fileArray = new URL[files.count()];

			files.getObjects(fileArray);
			setStatus("Adding to archive...");
			((JarDocument)document()).addFiles(fileArray);
		}
	}

	/**
	 * Asks for confirmation through a critical alert, then passes the selected nodes to
	 * JarDocument.removeEntries.
	 */
	public void removeSelectedEntry() {
		int offset = (currentNode.getParent() == null) ? 0 : 1;
		// An empty selection, or row 0 below the root (".."), never starts a removal; the user gets a
		// beep instead.
		if (contentTable.selectedRow() >= offset) {
			String plural = (contentTable.numberOfSelectedRows() > 1)
					? "entries"
					: "entry";
			int returnCode = NSAlertPanel.runCriticalAlert(
					"Removing " + plural + " from archive",
							"Do you want to delete the selected "
							+ plural
							+ "?",
							DELETE_LABEL,
							"Cancel",
							null);

			// Only the default button, labelled Delete, proceeds; Cancel leaves the archive as it
			// is.
			if (returnCode == NSAlertPanel.DefaultReturn) {
				JarNodeImpl[] nodes = new JarNodeImpl[contentTable.numberOfSelectedRows()];
				int i = 0;
				int itemIdx;
				NSIndexSet indexSet;

				// Walks the selection from the highest row down. The loop ends when the index set
				// returns Integer.MAX_VALUE, its not-found value here, so the nodes come out in
				// descending row order.
				itemIdx = (indexSet = contentTable.selectedRowIndexes())
				.lastIndex();

				while (itemIdx != Integer.MAX_VALUE) {
					nodes[i++] = (JarNodeImpl)currentNode.getChildren().get(itemIdx
							- offset);
					itemIdx = indexSet.indexLessThanIndex(itemIdx);
				}

				// The status text is drawn before the rebuild starts, because setStatus forces a
				// redraw.
				setStatus("Rebuilding archive...");
				((JarDocument)document()).removeEntries(nodes);
			}
		} else {
			NSApplication.beep();
		}
	}

	/**
	 * Same descending walk as removeSelectedEntry, without any confirmation; an empty selection
	 * gives an empty array.
	 */
	public final JarNodeImpl[] getSelectedNodes() {
		JarNodeImpl[] nodes = new JarNodeImpl[contentTable.numberOfSelectedRows()];
		int i = 0;
		int offset = (currentNode.getParent() == null) ? 0 : 1;
		int itemIdx;
		NSIndexSet indexSet;

		itemIdx = (indexSet = contentTable.selectedRowIndexes()).lastIndex();

		while (itemIdx != Integer.MAX_VALUE) {
			nodes[i++] = (JarNodeImpl)currentNode.getChildren().get(itemIdx
					- offset);
			itemIdx = indexSet.indexLessThanIndex(itemIdx);
		}

		return nodes;
	}

	/**
	 * Returns an empty string before any folder is shown; reloadDocument looks this path up in the
	 * new root.
	 */
	public final String getCurrentPath() {
		String path = EMPTY;
						
		if (currentNode != null) {
			path = currentNode.getPath();
		}
	
		return path;
	}

	public final NSView getSavePanelAccessory() {
		return savePanelAccessoryView;
	}

	public final void setAccessoryLabel(String label) {
		savePanelAccessoryViewLabel.setStringValue(label);
	}

	/**
	 * Rereads the manifest from the document on the calling thread and redraws the manifest view
	 * on the main thread. With no manifest, the view keeps its old content.
	 */
	public final void refresh() {
		manifestInfo = getManifest();

		if (manifestInfo != null) {
			MainThreadRunner.runOnMainThread(new Runnable() {
				public final void run() {
					try {
						manifestOutlineView.reloadData();
						manifestOutlineView.expandItem(manifestInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void noOp() {
	}

	public final void showAlert(String msg) {
		NSAlertPanel.runInformationalAlert("Alert", msg, "Okay", null,
				null, this.window());
	}

	/**
	 * Feeds the folder's children to entryList; the table itself reads currentNode directly.
	 */
	private void setEntries(List entries) {
		entryList.setNames(entries);
	}

	/**
	 * Called from the search field. Empty text restores rootNode; any other text replaces
	 * currentNode with the node the search index suggests.
	 */
	public void find(com.apple.cocoa.application.NSSearchField field) {
		currentNode = ("".equals(field.stringValue()) ? rootNode
				: searchIndex.suggest(field.stringValue()));
		contentTable.reloadData();
	}

	/**
	 * Accepts a drop only when the pasteboard carries file names with data behind them, and then
	 * only as a copy; everything else is refused.
	 */
	public int tableViewValidateDrop(NSTableView aTableView,
			NSDraggingInfo info,
			int row, int op) {
		int mask = NSDraggingInfo.DragOperationNone;

		if (info.draggingPasteboard().availableTypeFromArray(new NSArray(
				"NSFilenamesPboardType")) != null) {
			if (info.draggingPasteboard().propertyListForType(
					"NSFilenamesPboardType") != null) {
				mask = NSDraggingInfo.DragOperationCopy;
			}
		}

		return mask;
	}

	/**
	 * Converts each dropped path to a URL and adds all of them through the document on the main
	 * thread. Returns true even when the pasteboard held no file names.
	 */
	public boolean tableViewAcceptDrop(NSTableView aTableView,
			NSDraggingInfo info, final int row, int op) {
		if (info.draggingPasteboard().availableTypeFromArray(new NSArray(
				"NSFilenamesPboardType")) != null) {
			NSArray fileList = (NSArray)info.draggingPasteboard().propertyListForType(
					"NSFilenamesPboardType");
			URL[] urls = new URL[fileList.count()];

			for (int i = 0; i < fileList.count(); i++) {
				String filePath = (String)fileList.objectAtIndex(i);
				File dropped = new File(filePath);

				try {
					// The URL is built from the dropped file, so its path comes out whole. If it
					// fails, that slot stays null and the error is printed.
					urls[i] = dropped.toURI().toURL();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}

			// The array is copied to a final local so the anonymous Runnable can capture it.
			final URL[] finalUrlArray = urls;

			MainThreadRunner.runOnMainThread(new Runnable() {
				public final void run() {
					setStatus("Adding to archive...");
					getJarDocument().addFiles(finalUrlArray);
				}
			});
		}

		return true;
	}

	/**
	 * Starts a promised-files drag. The dragged nodes are kept in draggedNodes because extraction
	 * happens later, in namesOfPromisedFilesDroppedAtDestination. Rows holding ".." start no drag.
	 */
	public boolean tableViewWriteRowsToPasteboard(NSTableView tableview,
			NSArray arraylist,
			NSPasteboard pboard) {
		if (arraylist.count() > 0) {
			// Remember which nodes were dragged so they can be extracted later.
			draggedNodes = new JarNodeImpl[arraylist.count()];

			NSMutableArray fileTypesArray = new NSMutableArray();

			// Each selected row is resolved through getNodeAtRow; the ".." row resolves to null
			// and cancels the whole drag.
			for (int i = 0; i < arraylist.count(); i++) {
				draggedNodes[i] = getNodeAtRow(((Integer)arraylist.objectAtIndex(i)).intValue());
				if (draggedNodes[i] == null) {
					return false;
				}

				// Leaves are promised with their file extension, or as a regular file when there
				// is none; nodes with children are promised as folders.
				if (!draggedNodes[i].hasChildren()) {
					if (JarUtils.getExtension(draggedNodes[i].getName()) != null) {
						fileTypesArray.addObject(JarUtils.getExtension(draggedNodes[i].getName()));
					} else {
						fileTypesArray.addObject("NSFileTypeRegular");
					}
				} else if (draggedNodes[i].hasChildren()) {
					fileTypesArray.addObject("'fldr'");
				} else {
					fileTypesArray.addObject("NSFileTypeUnknown");
				}
			}

			NSPasteboard nodePboard = NSPasteboard.pasteboardWithName(
					"NodePBoard");

			nodePboard.declareTypes(new NSArray("NodePBoardType"), null);

			NSEvent event = NSApplication.sharedApplication().currentEvent();
			NSPoint clickPoint = tableview.convertPointFromView(event.locationInWindow(),
					null);
			// The drag image is a 32x32 square centered on the click; a click at (100, 50) gives
			// the origin (84, 34).
			NSRect iconRect = new NSRect(new NSPoint(clickPoint.x() - 16,
					clickPoint.y() - 16), new NSSize(32, 32));
			tableview.dragPromisedFilesOfTypes(
					fileTypesArray,
					iconRect,
					this,
					true,
					event);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the promised file names and then extracts each dragged node into the destination
	 * folder. A failed extraction, including a name that resolveInside rejects for leading outside
	 * the folder, is printed and the remaining nodes still extract.
	 */
	public NSArray namesOfPromisedFilesDroppedAtDestination(
			URL destination) {
		NSMutableArray names = new NSMutableArray();

		if (null != destination) {
			for (int i = 0; i < draggedNodes.length; i++) {
				names.addObject(draggedNodes[i].getName());
			}
		}

		String output = destination.getPath();

		for (int i = 0; i < draggedNodes.length; i++) {
			try {
				JarUtils.extractNode(getJarDocument().getJarFile(),
						draggedNodes[i], resolveInside(output, draggedNodes[i].getName()));
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
		}

		return names;
	}

	/**
	 * Clears the dragged nodes once the drag image is finished, so a later drag starts without
	 * stale nodes.
	 */
	public void finishedDraggingImage(NSImage image,
			NSPoint point,
			int operation) {
		draggedNodes = null;
	}

	/**
	 * Outgoing drags offer only a copy, both inside and outside the application.
	 */
	public int draggingSourceOperationMaskForLocal(boolean flag) {
		return NSDraggingInfo.DragOperationCopy;
	}

	/**
	 * The row count is the child count plus the ".." row; it is zero before any folder is shown.
	 */
	public int numberOfRowsInTableView(NSTableView table) {
		int rowCount = 0;

		if (currentNode != null) {
			int offset = (currentNode.getParent() == null) ? 0 : 1;

			rowCount = currentNode.getChildren().size() + offset;
		}

		return rowCount;
	}

	/**
	 * Column identifiers pick the value: "main" gives names, "icon" gives images, "date" gives
	 * formatted times and "size" gives sizes. The ".." row only has a name and an icon, and date
	 * and size are blank for it.
	 */
	public Object tableViewObjectValueForLocation(NSTableView table,
			NSTableColumn tableColumn,
			int row) {
		Object obj = null;
		int offset = (currentNode.getParent() == null) ? 0 : 1;

		if ("main".equals(tableColumn.identifier())) {
			if ((row == 0) && (currentNode.getParent() != null)) {
				obj = "..";
			} else {
				obj = ((JarNodeImpl)currentNode.getChildren().get(row - offset)).getName();
			}
		} else {
			if ("icon".equals(tableColumn.identifier())) {
				if ((row == 0) && (currentNode.getParent() != null)) {
					obj = folderIcon;
				} else {
					JarNodeImpl node = (JarNodeImpl)currentNode.getChildren().get(row
							- offset);

					// An archive with children gets its file-type icon rather than the folder
					// icon.
					if (node.hasChildren() && !JarUtils.isArchive(node.getName())) {
						obj = folderIcon;
					} else {
						obj = JarUtils.getFileIcon(JarUtils.getExtension(node.getName()));
					}
				}
			} else {
				if ("date".equals(tableColumn.identifier())) {
					if (row >= offset) {
						JarNodeImpl node = (JarNodeImpl)currentNode.getChildren().get(row
								- offset);

						// The modified time is in milliseconds, and a negative value means it is
						// unknown and leaves the cell blank. Dividing by 1000.0 gives seconds
						// since 1970, which is the reference that NSGregorianDate takes here.
						long m = node.getModifiedTime();

						if (m > -1) {
							NSGregorianDateFormatter formatter = new NSGregorianDateFormatter(
									(String)NSUserDefaults.standardUserDefaults()
									.objectForKey(
											"NSShortTimeDateFormatString"),
											false);

							try {
								obj = formatter.stringForObjectValue(
										new NSGregorianDate(m / 1000.0d,
												NSDate.DateFor1970));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					if ("size".equals(tableColumn.identifier())) {
						if (row >= offset) {
							JarNodeImpl node = (JarNodeImpl)currentNode.getChildren().get(row
									- offset);

							// Containers show "--"; other entries with a negative size leave the
							// cell blank.
							if (node.isContainer()) {
								obj = "--";
							} else {
								long len = node.getSize();

								if (len > -1) {
									obj = formatSize(len);
								}
							}
						}
					}
				}
			}
		}

		return obj;
	}

	/**
	 * Chooses the indicator image: the eye icon for "..", folders and ".class" entries, the edit
	 * icon for text files, and nothing for other files or an empty selection (row -1).
	 */
	public void tableViewSelectionDidChange(NSNotification notification) {
		NSTableView table = (NSTableView)notification.object();

		if (currentNode != null) {
			if ((table.selectedRow() == 0) && (currentNode.getParent() != null)) {
				showViewIndicator();
			} else if (table.selectedRow() == -1) {
				clearIndicator();
			} else {
				int offset = (currentNode.getParent() == null) ? 0 : 1;
				JarNodeImpl node = (JarNodeImpl)currentNode.getChildren().get(
						table.selectedRow() - offset);

				if (node.getChildren().size() > 0) {
					showViewIndicator();
				} else if (JarUtils.isTextFile(node.getName())) {
					showEditIndicator();
				} else if (node.getName().endsWith(".class")) {
					showViewIndicator();
				} else {
					clearIndicator();
				}
			}
		}
	}

	/**
	 * Moves the table to the folder selected in the outline by looking up that item's path; the
	 * outline items store the same paths as the nodes.
	 */
	public void outlineViewSelectionDidChange(NSNotification notification) {
		NSOutlineView outlineView = (NSOutlineView)notification.object();
		
		if (currentNode != null) {
			OutlineNode item = (OutlineNode)outlineView.itemAtRow(outlineView.selectedRow());
			currentNode = currentNode.findNode(item.getPath());
			setEntries(currentNode.getChildren());
			contentTable.reloadData();
		}
	}

	/**
	 * Tag 1 is the archive outline, whose single root item holds the nested OutlineNodes. Any
	 * other tag is the manifest outline, with manifestInfo as its root and the manifest's entries
	 * as children.
	 */
	public Object outlineViewChildOfItem(NSOutlineView outlineView, int index,
			Object item) {
		Object object = null;

		if (outlineView.tag() == 1) {
			// Use the jarOutlineView.
			if (rootOutlineItem == null) {
				return object;
			}

			if (item == null) {
				object = rootOutlineItem;
			} else if (item instanceof OutlineNode) {
				OutlineNode parentItem = (OutlineNode)item;
								
				object = parentItem.getChildren().get(index);
			}
		} else {
			// Use the manifestOutlineView.
			if (manifestInfo == null) {
				return object;
			}

			if (item == null) {
				object = manifestInfo;
			} else if (item instanceof JarEntryInfo) {
				List children = manifestInfo.getEntries();

				object = children.get(index);
			}
		}

		return object;
	}

	/**
	 * An archive-outline item is expandable when it has children. In the manifest view only the
	 * JarEntryInfo root is expandable, so entry rows never show a disclosure.
	 */
	public boolean outlineViewIsItemExpandable(NSOutlineView outlineView,
			Object item) {
		if (outlineView.tag() == 1) {

			// Do jarOutline view.
			if (item instanceof OutlineNode) {
				OutlineNode outlineNode = (OutlineNode)item;
				return outlineNode.getChildren().size() > 0;
			} else {
				return false;
			}
		} else {

			// Do the manifest view.
			return (item instanceof JarEntryInfo);
		}
	}

	/**
	 * The null item is the invisible top level, and each outline has at most one visible root. The
	 * archive outline has none before buildOutlineTree runs, and the manifest outline has none
	 * when there is no manifest.
	 */
	public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView,
			Object item) {
		int numChildren = 0;

		if (outlineView.tag() == 1) {

			// Use the jarOutlineView.
			if (item instanceof OutlineNode) {
				OutlineNode node = (OutlineNode)item;
								
				numChildren = node.getChildren().size();
			} else {
				if (item == null) {

					// Root node.
					if (rootOutlineItem != null) {
						numChildren = 1;
					} else {
						numChildren = 0;
					}
				}
			}
		} else {

			// Use the manifestOutlineView.
			if (manifestInfo == null) {
				numChildren = 0;
			} else {
				if (item == null) {
					numChildren = 1;
				} else if (item instanceof JarEntryInfo) {
					numChildren = manifestInfo.getEntries().size();
				} else if (item instanceof Map.Entry) {
					numChildren = 1;
				}
			}
		}

		return numChildren;
	}

	/**
	 * Archive-outline items return their name for every column except "main". Manifest rows show
	 * "Manifest" and an empty value for the root, and key and value for each Map.Entry.
	 */
	public Object outlineViewObjectValueForItem(NSOutlineView outlineView,
			NSTableColumn column,
			Object item) {
		Object object = null;

		if (outlineView.tag() == 1) {
			if (item instanceof OutlineNode) {
				OutlineNode outlineNode = (OutlineNode)item;
								
				if (!"main".equals(column.identifier())) {
					object = outlineNode.getName();
				}
			}
		} else {
			if ("key".equals(column.identifier())) {
				if (item instanceof JarEntryInfo) {
					object = MANIFEST_KEY;
				} else if (item instanceof Map.Entry) {
					object = ((Map.Entry)item).getKey();
				}
			} else if ("value".equals(column.identifier())) {
				if (item instanceof Map.Entry) {
					object = ((Map.Entry)item).getValue();
				} else if (item instanceof JarEntryInfo) {
					object = EMPTY;
				}
			}
		}

		return object;
	}

	/**
	 * For the archive outline, chooses one icon per row: the folder icon for archive and package
	 * items, or the file-type icon by extension otherwise. Three cell types are handled separately
	 * because each takes its image through a different setter.
	 */
	public void outlineViewWillDisplayCell(NSOutlineView outlineView,
			Object aCell,
			NSTableColumn column, Object item) {
		if ((outlineView.tag() == 1) && aCell instanceof NSBrowserCell) {
			NSBrowserCell cell = (NSBrowserCell)aCell;
			OutlineNode outlineNode = (OutlineNode)item;
			NSImage icon = null;

			if (outlineNode.isArchive()
					|| outlineNode.isPackageNode()) {
				icon = folderIcon;
			} else {
				icon = JarUtils.getFileIcon(JarUtils.getExtension(outlineNode.getName()));
			}

			cell.setImage(icon);
		}

		if ((outlineView.tag() == 1) && aCell instanceof NSImageCell) {
			NSImageCell cell = (NSImageCell)aCell;
			OutlineNode outlineNode = (OutlineNode)item;
			NSImage icon = null;

			if (outlineNode.isArchive() || outlineNode.isPackageNode()) {
				icon = folderIcon;
			} else {
				icon = JarUtils.getFileIcon(JarUtils.getExtension(outlineNode.getName()));
			}

			cell.setImage(icon);
		}

		if ((outlineView.tag() == 1) && (aCell instanceof IconTextFieldCell)) {
			IconTextFieldCell cell = (IconTextFieldCell)aCell;
			OutlineNode outlineNode = (OutlineNode)item;
			NSImage icon = null;

			if (outlineNode.isArchive() || outlineNode.isPackageNode()) {
				icon = folderIcon;
			} else {
				icon = JarUtils.getFileIcon(JarUtils.getExtension(outlineNode.getName()));
			}

			cell.setIcon(icon);
			// The row index is passed so that the cell can style that row itself.
			cell.styleRow(outlineView.rowForItem(item));
		}
	}

	/**
	 * Enables toolbar items by their action name. Names ending in ":" belong to one-argument
	 * actions, while the remove action takes no argument. An exception while reading the selection
	 * leaves Edit disabled.
	 */
	public boolean validateToolbarItem(NSToolbarItem toolbarItem) {
		boolean result = true;
		String action = toolbarItem.action().name();

		if (action.equals("editSelectedItemFromToolbar:")) {
			result = false;

			try {
				JarNodeImpl node = getSelectedNode();
				boolean canEdit = (node != null)
				&& JarUtils.isTextFile(node.getName());
				// Edit is enabled only for a single text file that is not itself an archive.
				result = canEdit && !JarUtils.isArchive(node.getName());
			} catch (Exception e) {
			}
		} else if ("extractThisEntryFromToolbar:".equals(action)) {
			result = false;

			// Extract changes meaning with the selection: none selected offers "Extract Jar" for
			// the whole archive, one selected offers that entry, and two or more disable it.
			if (contentTable.numberOfSelectedRows() == 0) {
				toolbarItem.setLabel("Extract Jar");

				result = true;
			} else if (contentTable.numberOfSelectedRows() == 1) {
				toolbarItem.setLabel(EXTRACT_LABEL);
				result = true;
			}
		} else if ("decompileSelectedItemFromToolbar:".equals(action)) {
			JarNodeImpl node = getSelectedNode();

			result = (contentTable.numberOfSelectedRows() != 0)
					&& (contentTable.numberOfSelectedRows() == 1)
					&& (node != null)
					&& node.getName().endsWith(".class");
		} else if ("removeSelectedEntry".equals(action)) {
			JarNodeImpl node = getSelectedNode();

			// The first test is implied by the second; together they require exactly one selected
			// row holding a real node, so ".." does not count.
			result = (contentTable.numberOfSelectedRows() != 0)
					&& (contentTable.numberOfSelectedRows() == 1)
					&& (node != null);
		}

		return result;
	}

	/**
	 * Item identifiers are the label constants. The Delete identifier is shown as "Remove" and
	 * calls removeSelectedEntry, which takes no argument. The Search item hosts searchView and is
	 * limited to between 40x32 and 135x135 points.
	 */
	public NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar,
			String itemIdentifier, boolean flag) {
		NSToolbarItem item = new NSToolbarItem(itemIdentifier);

		if (itemIdentifier.equals(EXTRACT_LABEL)) {
			item.setLabel(EXTRACT_LABEL);
			item.setPaletteLabel(EXTRACT_LABEL);
			item.setToolTip("Extract jar");
			item.setImage(NSImage.imageNamed("extract.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("extractThisEntryFromToolbar",
					new Class[] { Object.class }));

			return item;
		} else if (itemIdentifier.equals(ADD_LABEL)) {
			item.setLabel(ADD_LABEL);
			item.setPaletteLabel(ADD_LABEL);
			item.setToolTip("Add a new file to the archive");
			item.setImage(NSImage.imageNamed("add.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("addToArchiveFromToolbar",
					new Class[] { Object.class }));

			return item;
		} else if (itemIdentifier.equals(DELETE_LABEL)) {
			item.setLabel("Remove");
			item.setPaletteLabel("Remove");
			item.setToolTip("Remove selected entry from JAR file");
			item.setImage(NSImage.imageNamed("remove.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("removeSelectedEntry",
					new Class[] {}));

			return item;
		} else if (itemIdentifier.equals(EDIT_LABEL)) {
			item.setLabel(EDIT_LABEL);
			item.setPaletteLabel(EDIT_LABEL);
			item.setToolTip("Edit selected entry");
			item.setImage(NSImage.imageNamed("edit.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("editSelectedItemFromToolbar",
					new Class[] { Object.class }));

			return item;
		} else if (itemIdentifier.equals(DECOMPILE_LABEL)) {
			item.setLabel(DECOMPILE_LABEL);
			item.setPaletteLabel(DECOMPILE_LABEL);
			item.setToolTip("Decompile selected entry");
			item.setImage(NSImage.imageNamed("decompile.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("decompileSelectedItemFromToolbar",
					new Class[] { Object.class }));

			return item;
		} else if (itemIdentifier.equals(OUTLINE_LABEL)) {
			item.setLabel(OUTLINE_LABEL);
			item.setPaletteLabel(OUTLINE_LABEL);
			item.setToolTip("Show outline view");
			item.setImage(NSImage.imageNamed("tree.png"));
			item.setTarget(this);
			item.setAction(new NSSelector("openOutline",
					new Class[] { Object.class }));

			return item;
		} else if (itemIdentifier.equals(SEARCH_LABEL)) {
			item.setView(searchView);
			item.setLabel("Find");
			item.setTarget(this);
			item.setPaletteLabel("Find");
			item.setImage(NSImage.imageNamed("tree.png"));
			item.setAction(new NSSelector("openOutline",
					new Class[] { Object.class }));
			item.setMinSize(new NSSize(40, 32));
			item.setMaxSize(new NSSize(135, 135));

			return item;
		}

		// Returning null tells the toolbar that this kind of item is not
		// supported.
		return null;
	}

	/**
	 * Toggles the outline drawer like toggleDrawerForMenuItem does, but leaves menu titles and
	 * tags untouched.
	 */
	public void openOutline(Object o) {
		if ((outlineDrawer.state() == NSDrawer.ClosedState)
				|| (outlineDrawer.state() == NSDrawer.ClosingState)) {
			outlineDrawer.openOnEdge(0);
		} else {
			if ((outlineDrawer.state() == NSDrawer.OpenState)
					|| (outlineDrawer.state() == NSDrawer.OpeningState)) {
				outlineDrawer.close();
			}
		}
	}

	public void addToArchiveFromToolbar(Object o) {
		addFilesToArchive();
	}

	/**
	 * Opens the selected entry for editing only when it is a text file; validateToolbarItem keeps
	 * the button disabled otherwise.
	 */
	public void editSelectedItemFromToolbar(Object o) {
		JarNodeImpl node = getSelectedNode();

		if (JarUtils.isTextFile(node.getName())) {
			((JarDocument)document()).editEntry(node.getPath(), false);
		}
	}

	/**
	 * Hands the selected node's path to the document's handler for class entries; the toolbar
	 * enables this only for a single ".class" entry.
	 */
	public void decompileSelectedItemFromToolbar(Object o) {
		JarNodeImpl node = getSelectedNode();

		((JarDocument)document()).decompileEntry(node.getPath());
	}

	/**
	 * No selection opens the panel that extracts the whole archive, one selection opens the
	 * single-entry panel, and larger selections do nothing.
	 */
	public void extractThisEntryFromToolbar(Object o) {
		if (contentTable.numberOfSelectedRows() == 1) {
			((JarDocument)document()).showExtractEntryPanel();
		} else if (contentTable.numberOfSelectedRows() == 0) {
			((JarDocument)document()).showExtractPanel(false);
		}
	}

	public NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar) {
		return new NSArray(
				new Object[] {
						ADD_LABEL, NSToolbarItem.SeparatorItemIdentifier,
						EXTRACT_LABEL, DELETE_LABEL, EDIT_LABEL, DECOMPILE_LABEL,
						NSToolbarItem.CustomizeToolbarItemIdentifier,
						NSToolbarItem.FlexibleSpaceItemIdentifier,
						SEARCH_LABEL, OUTLINE_LABEL });
	}

	public NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar) {
		return new NSArray(
				new Object[] {
						ADD_LABEL, EXTRACT_LABEL, DELETE_LABEL, GET_INFO_LABEL,
						EDIT_LABEL, DECOMPILE_LABEL, OUTLINE_LABEL,
						SEARCH_LABEL,
						NSToolbarItem.CustomizeToolbarItemIdentifier,
						NSToolbarItem.SpaceItemIdentifier,
						NSToolbarItem.SeparatorItemIdentifier,
						NSToolbarItem.FlexibleSpaceItemIdentifier });
	}

	/**
	 * Uses integer division and strict comparisons: 1536 gives "1 K", 1024 itself gives "1024 B",
	 * and 3 * 1048576 + 1 gives "3 MB".
	 */
	private static String formatSize(long size) {
		if (size > GIGABYTE) {
			return size / GIGABYTE + " GB";
		}

		if (size > MEGABYTE) {
			return size / MEGABYTE + " MB";
		}

		if (size > KILOBYTE) {
			return size / KILOBYTE + " K";
		}

		return size + " B";
	}

	/**
	 * Joins the name to the base and requires the canonical result to lie under the base's
	 * canonical path plus a separator. Example: base "/out" with name "../etc/x" resolves to
	 * "/etc/x", which does not start with "/out/", so an IOException is thrown. The returned path
	 * is the joined, non-canonical one.
	 */
	private static String resolveInside(String base, String name) throws IOException {
		File dir = new File(base);
		File target = new File(dir, name);
		String dirPath = dir.getCanonicalPath();
		// The separator is appended so that a sibling such as "/outside" cannot pass as lying
		// inside "/out".
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;

		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Entry name points outside of " + base + ": " + name);
		}

		return target.getPath();
	}

	/**
	 * Formats milliseconds since 1970 with the user's short time-date format, and falls back to
	 * "--" if formatting throws.
	 */
	private static String formatDate(long time) {
		String date = "--";
		NSGregorianDateFormatter formatter = new NSGregorianDateFormatter(
				(String)NSUserDefaults.standardUserDefaults().objectForKey(
						"NSShortTimeDateFormatString"),
						false);

		try {
			date = formatter.stringForObjectValue(new NSGregorianDate(time
					/ 1000.0d, NSDate.DateFor1970));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Returns the node for a single selected row. Row 0 maps to child 0 only at the root, where no
	 * ".." row exists, so a selected ".." gives null, as do empty and multiple selections.
	 */
	private JarNodeImpl getSelectedNode() {
		JarNodeImpl node = null;
		int offset;
		List children;
		int row;

		if ((contentTable.numberOfSelectedRows() == 1)
				&& (contentTable.selectedRow() > 0)) {
			offset = (currentNode.getParent() == null) ? 0 : 1;
			children = currentNode.getChildren();
			row = contentTable.selectedRow() - offset;
			node = (JarNodeImpl)children.get(row);
		} else if ((contentTable.numberOfSelectedRows() == 1)
				&& (contentTable.selectedRow() == 0)
				&& (currentNode.getParent() == null)) {
			children = currentNode.getChildren();
			row = contentTable.selectedRow();
			node = (JarNodeImpl)children.get(row);
		}

		return node;
	}

	private void showViewIndicator() {
		indicatorView.setImage(eyeIcon);
	}

	private void showEditIndicator() {
		indicatorView.setImage(editIcon);
	}

	private void clearIndicator() {
		indicatorView.setImage(null);
	}

	/**
	 * Returns null when the window has no document yet, so callers can skip the manifest view.
	 */
	private JarEntryInfo getManifest() {
		if (getJarDocument() != null) {
			return getJarDocument().getManifest();
		} else {
			return null;
		}
	}

	private JarDocument getJarDocument() {
		return (JarDocument)document();
	}

	/**
	 * Schedules the runnable on a timer in the current run loop and runs the
	 * loop.
	 * 
	 * @param trd the runnable handed to the timer
	 */
	protected final synchronized void runOnTimer(Runnable trd) {
		NSRunLoop rl = NSRunLoop.currentRunLoop();

		// The timer fires once after 0.1 s and calls post with the runnable as user info. Because
		// the method is synchronized, the controller's monitor stays held while run() keeps the
		// loop going, so isWindowReady waits for the same lock.
		rl.addTimerForMode(new NSTimer(0.1f, this,
				new NSSelector("post",
						new Class[] { NSTimer.class }), trd, false),
				"NSDefaultRunLoopMode");
		rl.run();
	}

	/**
	 * Runs the timer's user info when it is a Runnable and ignores any other value.
	 */
	public void post(NSTimer nstimer) {
		Object o = nstimer.userInfo();

		if (o instanceof Runnable) {
			((Runnable)o).run();
		}
	}

	/**
	 * Forces an immediate redraw, so the message appears before the long add or rebuild call that
	 * follows it on the same thread.
	 */
	private void setStatus(String msg) {
		statusField.setStringValue(msg);
		statusField.displayIfNeeded();
	}

	/**
	 * The first pass creates one outline item per archive, directory or container, keyed by path.
	 * The second pass links each item to its parent, so parents are found whatever the list order.
	 * The root is keyed by the archive's root path, whichever folder the table shows.
	 */
	private void buildOutlineTree() {
		// The tree is built from the document's root, not from currentNode, so it always covers
		// the whole archive.
		JarNodeImpl root = getJarDocument().getRootNode();
		List nodes = root.getAllNodes();

		nodeItems = new HashMap();

		File jarFile = new File(getJarDocument().getFilePath());
		
		rootOutlineItem = new OutlineNode(this,
				jarFile.getName(), root.getPath(), "JAR");
		// The root is stored under its own path first so that the second pass can find it as a
		// parent.
		nodeItems.put(root.getPath(), rootOutlineItem);

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			JarNodeImpl node = (JarNodeImpl)iterator.next();

			// The root is skipped because it already has an item; plain files never get outline
			// items.
			if ((node == root)
					|| (!node.isArchive() && !node.isDirectory() && !node.isContainer())) {
				continue;
			}

			// Archive nodes keep the "JAR" type, directories become "DIRECTORY", and non-directory
			// containers become "PACKAGE".
			String nodeType = "JAR";

			if (node.isDirectory()) {
				nodeType = "DIRECTORY";
			} else {
				if (node.isContainer()) {
					nodeType = "PACKAGE";
				}
			}

			OutlineNode outNode = new OutlineNode(this,
					node.getName(), node.getPath(), nodeType);

			nodeItems.put(outNode.getPath(), outNode);
		}

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			JarNodeImpl node = (JarNodeImpl) iterator.next();

			if (!node.isArchive() && !node.isDirectory() && !node.isContainer()) {
				continue;
			}

			OutlineNode outNode = (OutlineNode)nodeItems.get(node.getPath());
			OutlineNode parentNode;

			// A parentless node other than the root is attached to the root item, and the root
			// item is never made anyone's child.
			if (node.getParent() != null) {
				parentNode = (OutlineNode)nodeItems.get(node.getParent().getPath());
			} else if (outNode == rootOutlineItem) {
				continue;
			} else {
				parentNode = rootOutlineItem;
			}

			parentNode.addChild(outNode);
		}
	}

	/**
	 * Maps a table row to its child through the ".." offset; returns null before any node is
	 * shown, and for the ".." row.
	 */
	private JarNodeImpl getNodeAtRow(int row) {
		JarNodeImpl returnNode = null;

		if (currentNode != null) {
			int offset = (currentNode.getParent() == null) ? 0 : 1;

			if (row >= offset) {
				returnNode = (JarNodeImpl)currentNode.getChildren().get(row
						- offset);
			}
		}

		return returnNode;
	}

	/**
	 * Builds a line like "app.jar loaded | size: 2 MB | entries: 40 | modified: …", with the date
	 * taken from the file on disk rather than from the archive entries.
	 */
	public final void updateStatusBar(JarDocument document) {
		String archiveNotifier = EMPTY;
		File jarFile = new File(document.getFilePath());

		archiveNotifier += jarFile.getName();
		archiveNotifier += " loaded";
		archiveNotifier += " | size: " + formatSize(document.getFileSize());
		archiveNotifier += " | entries: " + document.getEntryCount();
		archiveNotifier += " | modified: " + formatDate(jarFile.lastModified());
		statusField.setStringValue(archiveNotifier);
		statusField.displayIfNeeded();
	}
}
