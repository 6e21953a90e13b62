package com.ixrotia.soap.utils;

import java.util.Comparator;

/**
 * A comparator for sorting classes and interfaces by name
 *
 */
public class ClassComparator implements Comparator
{

	/**
	 * Returning 0 for the same reference before casting means compare(null, null) gives 0; any
	 * other null or non-Class argument throws.
	 */
	public int compare(Object o1, Object o2) {

		if ( o1 == o2 )
			return 0;

		Class class1 = (Class )o1;
		Class class2 = (Class )o2;

		return class1.getName().compareTo(class2.getName());
	}

	/**
	 * The comparator holds no state, so every ClassComparator counts as equal to any other.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof ClassComparator);
	}
}
