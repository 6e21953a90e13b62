/*
 * Orders PropertyDescriptor objects by display name, ignoring case; any other type makes the casts
 * throw ClassCastException.
 */
package com.nortafen.hef.html;

import java.beans.PropertyDescriptor;
import java.util.Comparator;

public class PropertyDescriptorComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((PropertyDescriptor) o1).getDisplayName().compareToIgnoreCase(((PropertyDescriptor) o2).getDisplayName());
	}
	public boolean equals(Object o) {
		return false;
	}

}
