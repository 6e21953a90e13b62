package com.nortafen.hef.shared;

import java.util.Comparator;

public class LookupComparator implements Comparator {

	public LookupComparator() {
	}

	/**
	 * Compares two Lookups by description, ignoring case.
	 * Anything that is not a Lookup compares as equal.
	 */
	public int compare(Object parm1, Object parm2) {
		int result = 0;
		if (parm1 instanceof Lookup && parm2 instanceof Lookup) {
			String desc1 = ((Lookup)parm1).getDescription();
			String desc2 = ((Lookup)parm2).getDescription();
			// Ordering ignores case, so "abc" and "ABC" compare equal; a null description throws
			// NullPointerException.
			result = desc1.compareToIgnoreCase(desc2);
		}
		return result;
	}

}
