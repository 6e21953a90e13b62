package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.common.Log;
import com.ixrotia.common.StringUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.explorer.ExplorerCell;
import com.ixrotia.portalbeans.explorer.ExplorerCollection;

import java.text.Collator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <code>ExplorerCollection</code> implementation for displaying mount points as a tree folder view.
 * Unlike other explorers, this is not a wrapper for content manager <code>Folder</code>s.
 * The <code>ExplorerCell</code>s are simple structures, and do not link to <code>Folder</code>s
 * and <code>Container</code>s in the content store.
 */
public class MountPointExplorerCollection implements ExplorerCollection, Comparable {
	/**
	 * Null only for the root collection, whose children are built in its constructor, so init
	 * never reads this field there.
	 */
	private Folder folder; // if null, show root
	private String folderPath, folderName;
	private Set subFolderCollections;
	private static final String ROOT_FOLDER_NAME = "root";
	private static final Collator collator = Collator.getInstance();
	
	/** Constructor for root folder */
	private MountPointExplorerCollection(final PortalBeanView view, final ContentManager cManager) throws ContentException {
		folderPath = "/";
		folderName = "/";
		
		// initialize subfolders
		subFolderCollections = new TreeSet();
			
		MountPointExplorerCollection ec = null;
		Iterator iter = AvailableMountPointsCache.getAvailableMountPoints(cManager, view).iterator();
		while (iter.hasNext()) {
			String path = (String) iter.next();
			try {
				ec = new MountPointExplorerCollection(cManager.getFolder(path));
				subFolderCollections.add(ec);
			}
			catch (ContentException e) {
				Log.message(Log.kError, "ContentItemSorter.getSortedContentItems(): Folder not available: " + path);
				Log.message(Log.kDevDebug, "Warning: ContentException: " + e);
			}
		}
	}
	
	/** Constructor for subfolders */
	protected MountPointExplorerCollection(final Folder folder) {
		// subFolderCollections stays null here, so the subfolders are loaded by init on first use.
		this.folder = folder;
		folderPath=folder.getFullPath();
		folderName=folder.getName();
	}
	
	private void init() {
		// delay initializing the content until needed
		if (subFolderCollections==null) {
			// The TreeSet orders children by compareTo, i.e. by collated path; entries with the
			// same path keep only one.
			subFolderCollections = new TreeSet();
			
			MountPointExplorerCollection ec = null;
			Iterator iter = folder.getSubFolderNames().iterator();
			while (iter.hasNext()) {
				String subFolderName = (String) iter.next();
				try {
					ec = new MountPointExplorerCollection(folder.getSubFolder(subFolderName));
					subFolderCollections.add(ec);
				}
				catch (ContentException e) {
					Log.message(Log.kError, "ContentItemSorter.getSortedContentItems(): Folder not available: " + folderPath + subFolderName);
					Log.message(Log.kDevDebug, "Warning: ContentException: " + e);
				}
			}
		}
	}

	/** Get fully qualified filepath */
	public String getID() {
		return folderPath;
	}

	/** Get folder name */
	public String getDisplayName() {
		// Encoded because the name goes into XML output; the root shows as "root".
		return StringUtils.encodeXMLText("/".equals(folderPath) ? ROOT_FOLDER_NAME : folderName);
	}

	/** Get the array of ExplorerCells for the Folder */
	public ExplorerCell[] getCells() {
		ExplorerCell[] ec = new ExplorerCell[1];
		ec[0]=ExplorerCell.getCheckboxCellInstance(folderPath, "smallFont-start", "smallFont-end", 1);
		return ec;
	}

	/** Starting HTML to be included in front of name */
	public String getStyleStart() { return "smallFont-start"; }

	/** Ending HTML to be included after name */
	public String getStyleEnd() { return "smallFont-end"; }


	/**
	 * Iterate over the collections of the subfolders
	 */
	public Iterator getContents() {
		init();
		return subFolderCollections.iterator();
	}

	public boolean isExpandable() {
		// Asking whether a node can expand loads its children.
		init();
		return subFolderCollections.size() > 0;
	}
	
	/** Orders based on collated folder path */	
	public int compareTo(Object obj) {
       	if (!(obj instanceof MountPointExplorerCollection)) return -1;

		return collator.compare(getID(), ((MountPointExplorerCollection)obj).getID());
	}
		
	/**
	 * Builds the root node; the levels below it load lazily as nodes are opened.
	 */
	public static MountPointExplorerCollection generateTree(final PortalBeanView view, final ContentManager cManager) throws ContentException {
		return new MountPointExplorerCollection(view, cManager);
	}

}
