/*
 * Shows a manifest's main attributes in a drawer as a two-level outline: one root row titled
 * Manifest, with one child row per attribute holding its key and value. setManifest rebuilds the
 * attribute list and root, and enables the show menu item only when a manifest is present. It also
 * posts application-defined events carrying the manifest show action, once before and once after
 * the rebuild. reloadItems refreshes the outline view and expands the root. The outline data
 * source methods read rootItem and items, so a null root yields an empty view.
 */
package com.cylelor.ji.controller;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.foundation.NSPoint;
import com.cylelor.ji.JarInspectorApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

public class ManifestViewController {

	private ManifestViewController.DrawerMainEntry rootItem;
	private List items;
	private String rootTitle = "Manifest";
	
	public NSDrawer drawer;
	public NSMenuItem showMenuItem;
	public NSOutlineView manifestTable;

	private static ManifestViewController sharedInstance;
	
	public void awakeFromNib(){
		// getSharedInstance returns null until this runs, and a later nib instance replaces an
		// earlier one.
		sharedInstance = this;
	}

	public static ManifestViewController getSharedInstance(){
		return sharedInstance;
	}
	
	public final void setManifest(Manifest manifest){
		// A new list is made on each call, so rows from an earlier manifest never mix with the new
		// ones.
		items = new ArrayList(); //delete the objects
		// post an application-defined dummy event
		postRefreshEvent();
		if (manifest != null){
			rootItem = new DrawerMainEntry("Manifest", this);
			// Only main attributes are listed; per-entry sections of the manifest are not shown.
			// Each key is the attribute name's string form.
			for (final Iterator entries = manifest.getMainAttributes().entrySet().iterator(); entries.hasNext();) {
				Map.Entry object = (Map.Entry) entries.next();
				DrawerEntry entry = new DrawerEntry(object.getKey().toString(), object.getValue().toString(), this);
				items.add(entry);
			}
			showMenuItem.setEnabled(true);
		} else //no manifest
		{
			// A null manifest clears the root, which makes the data source methods report an empty
			// outline, and disables the menu item.
			rootItem = null;
			showMenuItem.setEnabled(false);
		}
		postRefreshEvent();
	}
	
	
	private static void postRefreshEvent(){
		// Appended to the application event queue; toggleDrawer posts ACTION_MANIFEST_HIDE. The
		// timestamp is in seconds.
		NSEvent evt = NSEvent.otherEvent(NSEvent.ApplicationDefined, new NSPoint(0,0), 0, System.currentTimeMillis() / 1000.0, 0, null, JarInspectorApplication.ACTION_MANIFEST_SHOW, 0, 0);
		NSApplication.sharedApplication().postEvent(evt, false);		
	}
	
	
	public final void reloadItems(){
		manifestTable.reloadData();		
		// The root is expanded after the reload so its attribute rows are visible without a click.
		if (rootItem != null)
			manifestTable.expandItem(rootItem);
	}
	
	public final void toggleDrawerState(){
		// Closing counts as closed and opening counts as open, so a toggle made during the
		// animation reverses it.
		if (drawer.state() == NSDrawer.ClosedState || drawer.state() == NSDrawer.ClosingState) {
			drawer.openOnEdge(1);
		} else if (drawer.state() == NSDrawer.OpenState || drawer.state() == NSDrawer.OpeningState) {
			drawer.close();
		}		
	}

	public void toggleDrawer(NSMenuItem menuItem) {
		// post an application-defined dummy event
		NSEvent evt = NSEvent.otherEvent(NSEvent.ApplicationDefined, new NSPoint(0,0), 0, System.currentTimeMillis() / 1000.0, 0, null, JarInspectorApplication.ACTION_MANIFEST_HIDE, 0, 0);
		NSApplication.sharedApplication().postEvent(evt, false);
		// The tag records which title the item shows: 0 for Show Manifest and 1 for Hide Manifest,
		// flipped on every call. The hide event above is posted in both cases.
		if (menuItem.tag() == 0) {
			menuItem.setTag(1);
			menuItem.setTitle("Hide Manifest");
		} else {
			menuItem.setTag(0);
			menuItem.setTitle("Show Manifest");
		}
	}
	
	public boolean validateMenuItem (Object menuItem) {
		if (menuItem == showMenuItem) {			
			// Any other item sent here is disabled.
			return rootItem != null;
		}
		return false;
	}
	
	
	public Object outlineViewChildOfItem(NSOutlineView outlineView, int childIndex, Object item) {
		Object result = null;
		if (rootItem != null){
			// A null item asks for the top level, whose only child is rootItem.
			if (item == null) { //asking for root
				result = rootItem;
			} else if(!(item instanceof ManifestViewController.DrawerMainEntry)) {
	            return null;
	        } else {
	           // Children of the root are the attribute entries in list order, so childIndex must
	           // be below items.size().
	           result = items.get(childIndex);
	        } 
		}
		return result;
	}


	public boolean outlineViewIsItemExpandable(NSOutlineView outlineView, Object item) {
		boolean result = false;
		if (item instanceof ManifestViewController.DrawerMainEntry)
			result = true;
		else if (item instanceof ManifestViewController.DrawerEntry)
			result = false;
		else
			return false;
		return result;
	}

	public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView, Object item) {
		int result = 0;
		if (rootItem == null) 
		{
			result = 0; //no items
		}
		else{
			if(item == null){
				result = 1;//just the top one
			}
			else{
				if (item instanceof ManifestViewController.DrawerMainEntry)
						result = items.size();
				else if (item instanceof ManifestViewController.DrawerEntry)
						result = 1;
				else
						return 0;
			}
		}
		return result;
	}

	public Object outlineViewObjectValueForItem(NSOutlineView outlineView, NSTableColumn tableColumn, Object item) {
		Object value = null;
		// Columns are chosen by identifier. The root shows rootTitle under key and nothing under
		// value, and unknown columns give null.
		if ("key".equals(tableColumn.identifier())){
			if (item instanceof ManifestViewController.DrawerMainEntry){
				value = rootTitle;
			}
			else if (item instanceof ManifestViewController.DrawerEntry){
				ManifestViewController.DrawerEntry entry = (ManifestViewController.DrawerEntry) item;
				value = entry.getKey();
			}
		}
		else if ("value".equals(tableColumn.identifier())){
			if (item instanceof ManifestViewController.DrawerEntry){
				ManifestViewController.DrawerEntry entry = (ManifestViewController.DrawerEntry) item;
				value = entry.getValue();
			} 			
		}
		return value;
	}

	/**
	 * Holds one attribute's key and value as setManifest builds them; the owner argument is not
	 * stored.
	 */
	static final class DrawerEntry implements java.util.Map.Entry{
		public DrawerEntry(Object key, Object value, ManifestViewController owner)
		{
			this.key = key;
			this.value = value;
		}

        public final Object getKey()
        {
            return key;
        }

        public final Object getValue()
        {
            return value;
        }

        public final Object setValue(Object obj)
        {
        	value = obj;
            return value;
        }

        private Object key;
        private Object value;
	}
	
	
	/**
	 * Marker object for the single root row, which the data source methods recognise by its type.
	 */
	private static class DrawerMainEntry{
		private DrawerMainEntry(String title, ManifestViewController owner){
			this.title = title;
			this.owner = owner;
		}
		
		private ManifestViewController owner;
		private String title = "Manifest";
		
		private String getTitle(){
			return title;
		}
	}
	
}
