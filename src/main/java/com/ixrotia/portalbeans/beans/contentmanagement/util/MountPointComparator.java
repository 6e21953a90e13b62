package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.contentmanagement.ContentUtils;

import java.text.Collator;
import java.util.Comparator;

/**
 * Implementation of <code>Comparator</code> that compares mount point names.
 */
public class MountPointComparator implements Comparator {
	private static final String ROOT_FOLDER_NAME = "root";
	
	/**
	 * Compares two <code>MountPoints.MountPoint</code> objects
	 * by name.  If one of the mount points represents the root
	 * folder and its name is hardcoded as default:  "root".
	 * 
	 * @param o1 one of the <code>MountPoints.MountPoint</code> objects to compare
	 * @param o2 the other <code>MountPoints.MountPoint</code> object to compare
	 */
	public int compare(Object o1, Object o2) {
		// Both arguments must be mount points; anything else, including null, throws
		// IllegalArgumentException.
		if (o1 instanceof MountPoints.MountPoint && o2 instanceof MountPoints.MountPoint) {				
			MountPoints.MountPoint m1 = (MountPoints.MountPoint) o1;
			MountPoints.MountPoint m2 = (MountPoints.MountPoint) o2;

			// look at mount point names first
			int compareVal = Collator.getInstance().compare(getMountPointName(m1), getMountPointName(m2));
			
			// Distinct paths can end in the same name, so the path breaks the tie.
			if (compareVal == 0) {
				// mount point names equal, so look at path
				compareVal = Collator.getInstance().compare(m1.path, m2.path);
			}
			
			return compareVal;
		}
		else {
			throw new IllegalArgumentException("Invalid arguments specified for MountPointComparator.");
		}	
	}

	/** Retrieves the default name of the root folder */
	protected String getDefaultRootFolderName() {
		return ROOT_FOLDER_NAME;	
	}

	/** Retrieves the mount point name */
	protected String getMountPointName(MountPoints.MountPoint mountPoint) {
		// The root path "/" has no last segment, so it is shown and sorted as "root".
		return "/".equals(mountPoint.path) ? getDefaultRootFolderName() : ContentUtils.getNameFromPath(mountPoint.path);
	}
	
}
