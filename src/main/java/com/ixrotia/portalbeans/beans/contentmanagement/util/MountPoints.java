package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class for storing mount points.
 *
 */
public class MountPoints implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/* The following collections store MountPoint objects.
	 * MountPoint objects each have a mount point folder path and associated properties.
	 */
	private HashMap mountPoints; // maps a unique ID to a MountPoint object
	/**
	 * Both maps hold the same mount points, one path per ID, and every method that changes one
	 * changes the other. The TreeMap keeps paths in String order, so a path sorts before any
	 * longer path that starts with it.
	 */
	private TreeMap mountPointPaths; // mapping of mount point folder paths to a unique ID
	private static final Comparator DEFAULT_COMP = new MountPointComparator();

	/** Default constructor */
	public MountPoints() {
		mountPoints = new HashMap();
		mountPointPaths = new TreeMap();
	}
	
	/**
	 * The iterator runs over a shallow copy, so later changes here do not disturb it, and its
	 * remove() changes only the copy.
	 */
	public Iterator getIDIterator() {
		// create and return a read-only iterator of the mount point IDs
		return ((Map) mountPoints.clone()).keySet().iterator();
	}
	
	public Iterator getPathIterator() {
		// create and return a read-only iterator of the mount point paths
		return ((Map) mountPointPaths.clone()).keySet().iterator();
	}

	public Iterator getMountPointIterator() {
		// create and return a read-only iterator of the mount point values
		return ((Map) mountPoints.clone()).values().iterator();
	}
	
	/**
	 * Get a list of sorted mount point paths.
	 * 
	 * @return A <code>List</code> of alphabetically sorted mount point paths
	 */
	public List getSortedPaths() {
		return getSortedPaths(DEFAULT_COMP);
	}
	
	public List getSortedPaths(final Comparator comp) {
		ArrayList sortedPaths = new ArrayList();
		
		// The TreeSet drops elements the comparator ranks equal; the default comparator breaks
		// name ties by path, which is unique per mount point.
		SortedSet sortedMountPoints = new TreeSet(comp);
		sortedMountPoints.addAll(mountPoints.values()); // sort by mount point name
		
		Iterator mountPointIter = sortedMountPoints.iterator();
 		while (mountPointIter.hasNext()) {
			sortedPaths.add(((MountPoint) mountPointIter.next()).path);	
		}
		return sortedPaths;
	}

	/**
	 * Update the mount point properties for a mount point.
	 * 
	 * @param mountPointID the unique mount point ID
	 * @param mountPointProperties the mount point properties to set for this object
	 */
	public void updateMountPointProperties(final String mountPointID, final MountPointProperties mountPointProperties) {
		// A null or unknown ID is ignored; null properties are stored as null.
		if (mountPointID != null && mountPoints.containsKey(mountPointID)) {
			MountPoint mp = (MountPoint) mountPoints.get(mountPointID);
			if (mp != null) {
				// Stored as a copy, so the caller's later edits to its object do not reach the
				// mount point.
				mp.properties = cloneMountPointProperties(mountPointProperties);
			}
		}
	}
	
	/**
	 * Add a mount point.
	 * 
	 * @param folderPath the mount point folder path
	 * @param mountPointProperties the mount point properties to set for this object
	 * @return the unique mount point ID
	 */
	public String addMountPoint(final String folderPath, final MountPointProperties mountPointProperties) {
		if (folderPath == null) {
			return null;
		}

		String id = null;
		// The normalized path is the key, so spellings that normalize alike share one mount point
		// and one ID.
		String normPath = ContentUtils.normalizePath(folderPath, false);
		// Re-adding a known path keeps its ID and only replaces the properties.
		if (mountPointPaths.containsKey(normPath)) {
			id = (String) mountPointPaths.get(normPath);
			updateMountPointProperties(id, mountPointProperties);
		}
		else {
			id = UniqueIDFactory.makeUID();
			MountPoint mp = new MountPoint(normPath, cloneMountPointProperties(mountPointProperties));
		
			mountPoints.put(id, mp);
			mountPointPaths.put(normPath, id);
		}
		return id;
	}

	/** 
	 * Sets the specified collection of <code>String</code>s as
	 * the mount point paths for the portal.  Mount point properties
	 * are set to the default, which is <code>null</code>.
	 * 
	 * @param folderPaths a <code>Collection</code> of <code>String</code> folder paths
	 */
	public void addMountPoints(final Collection folderPaths) {
		addMountPoints(folderPaths, null);
	}	
	
	/** 
	 * Sets the specified collection of <code>String</code>s as
	 * the mount point paths for the portal.
	 * 
	 * @param folderPaths a <code>Collection</code> of <code>String</code> folder paths
	 * @param mountPointProperties the mount point properties to set for each object
	 */
	public void addMountPoints(final Collection folderPaths, final MountPointProperties mountPointProperties) {
		if (folderPaths != null) {
			for (Iterator iter = folderPaths.iterator(); iter.hasNext(); ) {
				String folderPath = (String) iter.next();
				addMountPoint(folderPath, mountPointProperties);
			}
		}
	}

	/**
	 * Removes a mount point.
	 * 
	 * @param mountPointID the unique mount point ID to remove
	 */
	public void removeMountPoint(final String mountPointID) {
		if (mountPointID == null) {
			return;
		}
		
		// An unknown ID does nothing; the path entry is removed through the stored path so both
		// maps stay in step.
		MountPoint mp = (MountPoint) mountPoints.remove(mountPointID);
		if (mp != null) {
			mountPointPaths.remove(mp.path);
		}
	}
	
	/**
	 * Removes all the mount points.
	 */
	public void clearMountPoints() {
		mountPoints.clear();
		mountPointPaths.clear();
	}
	
	/** 
	 * Checks to see whether a given folder represents a mount point.
	 * 
	 * @param folderPath the folder path to check
	 * @return true if this folder is a mount point, false otherwise
	 */
	public boolean isMountPoint(final String folderPath) {
		return mountPointPaths.containsKey(ContentUtils.normalizePath(folderPath, false));
	}

	/**
	 * Checks to see whether there is a mount point with the given ID.
	 * 
	 * @param mountPointID the mount point ID to check
	 * @return true if a mount point has this ID, false otherwise
	 */
	public boolean isMountPointID(final String mountPointID) {
		return mountPoints.containsKey(mountPointID);
	}


	/** 
	 * Checks to see whether a given folder is below a mount point.
	 * 
	 * @param folderPath the folder path to check
	 * @return true if this folder is below a mount point, false otherwise
	 */
	public boolean isBelowMountPoint(final String folderPath) {
		return null != getParentMountPointID(folderPath);
	}
	
	/**
	 * Get the ID of the farthest mount point above a folder.
	 * 
	 * @param folderPath a folder path
	 * @return the ID of the farthest mount point above this folder, 
	 * or <code>null</code> if there is no such mount point
	 */
	public String getParentMountPointID(final String folderPath) {
		return getParentMountPointID(folderPath, false);
	}
	
	/**
	 * Get the ID of the closest or farthest mount point above a folder.
	 * For example, for folder <code>/foo/bar/baz</code> with a mount point 
	 * under <code>/foo</code> and another under <code>/foo/bar</code>, 
	 * setting <code>closest</code> to <code>true</code> would mean 
	 * the ID of the mount point at <code>/foo/bar/</code> would get returned.
	 * The ID of the mount point at <code>/foo/</code> would get returned 
	 * if <code>closest</code> were set to <code>false</code>.
	 * 
	 * @param folderPath a folder path
	 * @param closest if <code>true</code>, find the mount point
	 * closest to the folder; else, find the mount point farthest
	 * from the folder
	 * @return the ID of the closest or farthest mount point above 
	 * this folder, or <code>null</code> if there is no such mount point
	 */
	public synchronized String getParentMountPointID(final String folderPath, final boolean closest) {
		String normalizedPath = ContentUtils.normalizePath(folderPath, false);
		// Copied to a list so it can be re-sorted without touching the map.
		List paths = new ArrayList(mountPointPaths.keySet());

		// if closest is true, sort so that shortest paths are at end, else keep path order
		if (closest) {
			// This sorts the longest paths first, so the first prefix match below is the closest
			// mount point.
			Collections.sort(paths, new Comparator() {
				public int compare(Object o1, Object o2) {
					if (o1 instanceof String && o2 instanceof String) {
						return ((String) o2).length() - ((String)o1).length();
					}
					throw new IllegalArgumentException();
				}		
			});
		}
		
		// look for shortest matches at end if closest is true, else first
		for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
			String mountPointPath = (String) iter.next();
			if (normalizedPath.startsWith(mountPointPath)) {
				return (String) mountPointPaths.get(mountPointPath);
			}
		}
		return null;
	}

	
	/**
	 * Gets the mount point properties of a mount point.
	 * 
	 * @param mountPointID the unique mount point ID
	 * @return the mount point's properties
	 */
	public MountPointProperties getMountPointProperties(final String mountPointID) {
		// The ID must be known; for an unknown ID get returns null and this line throws
		// NullPointerException.
		return ((MountPoint) mountPoints.get(mountPointID)).properties;
	}	
	
	/**
	 * Gets the folder path of a mount point by its ID.
	 * 
	 * @param mountPointID the unique mount point ID
	 * @return the mount point's folder path
	 */
	public String getMountPointPath(final String mountPointID) {
		// Same precondition: the ID must be known.
		return ((MountPoint) mountPoints.get(mountPointID)).path;
	}

	/**
	 * Gets the ID associated with a mount point path.
	 * 
	 * @param folderPath the mount point folder path
	 * @return the unique mount point ID associated with the folder path, 
	 * or <code>null</code> if there isn't one
	 */
	public String getMountPointID(final String folderPath) {
		return (String) mountPointPaths.get(ContentUtils.normalizePath(folderPath, false));
	}
	
	/**
	 * Gets the number of mount points.
	 * 
	 * @return the number of mount points
	 */
	public int getMountPointCount() {
		return mountPoints.size();
	}
	
	/**
	 * Given a mount point ID and a relative path within that mount point,
	 * get the full path.
	 * 
	 * @param mountPointID the ID of the mount point
	 * @param relativePath the relative path within that mount point
	 * @return the full path
	 */
	public String resolvePath(final String mountPointID, final String relativePath) {
		// Same precondition: the ID must be known.
		String result = ((MountPoint) mountPoints.get(mountPointID)).path;

		if (!StringUtils.isEmpty(relativePath)) {
			// A leading slash is dropped before joining, e.g. mount path "/a/" with "/b/c" gives
			// "/a/b/c" before normalizing; an empty relative path yields the mount path itself.
			if (relativePath.charAt(0) == '/') {
				// skip starting slash for relative path
				result += relativePath.substring(1);			
			}
			else {
				result += relativePath;
			}
		}
		return ContentUtils.normalizePath(result, false);
	}

	/**
	 * Given a mount point ID and the full path of a file, get the relative path.
	 * The relative file path is the path relative to the mount point.
	 * 
	 * @param mountPointID the ID of the mount point
	 * @param absolutePath the full path of the file / folder 
	 * @return the relative path that falls under the mount point,
	 * or <code>null</code> if the full path is outside of the mount point
	 */
	public String getRelativePath(String mountPointID, String absolutePath) {
		// A missing leading slash is added so the prefix test can match, e.g. "a/b/c" under mount
		// path "/a/" gives "b/c".
		String normPath = (absolutePath.startsWith("/") ? "" : "/") + absolutePath;
		
		String mountPointPath = ((MountPoint) mountPoints.get(mountPointID)).path;
		if (mountPointPath != null && normPath.startsWith(mountPointPath)) {
			return normPath.substring(mountPointPath.length());
		}
		return null;
	}
	
	/**
	 * Simple class for storing mount point info.
	 */
	public class MountPoint implements Serializable {
		/**
		 * As an inner class, each instance holds a reference to its MountPoints, which is
		 * serialized along with it.
		 */
		private static final long serialVersionUID = 6298724681267446557L;

		MountPoint(final String path, final MountPointProperties properties) {
			this.path = path;
			this.properties = properties;
		}
		
		public String path;
		public MountPointProperties properties;
	}

	private MountPointProperties cloneMountPointProperties(MountPointProperties mountPointProperties) {
		MountPointProperties clonedProperties = null;
		if (mountPointProperties != null) {
			// Null properties stay null rather than being cloned.
			clonedProperties = (MountPointProperties)mountPointProperties.clone();
		}
		return clonedProperties;
	}
	
	/**
	 * Implementation of <code>clone</code> that copies the mount point
	 * maps of the <code>MountPoints</code> object.
	 * 
	 * @return A clone of the <code>MountPoints</code> object
	 */
	public Object clone() {
		try {
			MountPoints clone = (MountPoints) super.clone();
			// The maps are new, but their MountPoint values are shared, so properties set through
			// one copy appear in the other.
			clone.mountPoints = (HashMap) mountPoints.clone();
			clone.mountPointPaths = (TreeMap) mountPointPaths.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			// Object.clone throws this only for classes that are not Cloneable, and this class is.
			throw new RuntimeException("CloneNotSupportedException: " + e.toString());
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Mount Points:\n=============\n");
		sb.append("# in mountPoints: ").append(mountPoints.size()).append(", # in mountPointPaths: ").append(mountPointPaths.size()).append("\n");
		sb.append("iterating over IDs:\n");
		Iterator iter = mountPoints.keySet().iterator();
		String ID;		
		while (iter.hasNext()) {
			ID = (String) iter.next();	
			MountPoint mp = (MountPoint) mountPoints.get(ID);
			sb.append("- ID: ").append(ID).append("; Path: ").append(mp.path).append("; Properties: ").append(mp.properties).append("\n");
		}
		
		sb.append("iterating over paths:\n");
		iter = mountPointPaths.keySet().iterator();
		while (iter.hasNext()) {
			String path = (String) iter.next();
			ID = (String) mountPointPaths.get(path);
			MountPoint mp = (MountPoint) mountPoints.get(ID);
			sb.append("- Path: ").append(path).append("; ID: ").append(ID).append("; Properties: ").append(mp.properties).append("\n");
		}
		return sb.toString();
	}
	
}
