/*
 * Orders console menu items by sequence number, ascending unless built with ORDER_DESCENDING.
 */
package com.garderen.portal.website.admin.internal.consolemenu;

import java.util.Comparator;

public class ConsoleMenuItemComparator implements Comparator {

	public static final int ORDER_ASCEDING = 0;
	public static final int ORDER_DESCENDING = 1;
	private int order = ORDER_ASCEDING;

	/**
	 * Constructor
	 */
	public ConsoleMenuItemComparator() {
	}

	/**
	 * Constructor
	 */
	public ConsoleMenuItemComparator(int listingorder) {
		// Any value other than ORDER_DESCENDING keeps the ascending default.
		if (listingorder == ORDER_DESCENDING) {
			this.order = ORDER_DESCENDING;
		}
	}

	/**
	 * Implementation of compare method from Comparator
	 */
	public int compare(Object o1, Object o2) {
		ConsoleMenuItem item1 = (ConsoleMenuItem)o1;
		ConsoleMenuItem item2 = (ConsoleMenuItem)o2;

		// Sequences 3 and 5 give -1 ascending and 1 descending; equal sequences give 0, so a
		// stable sort keeps tied items in input order.
		if (order == ORDER_ASCEDING) {
			if (item1.getSequence() < item2.getSequence()) { return -1; }
			if (item1.getSequence() > item2.getSequence()) { return 1; }
		} else {
			if (item1.getSequence() < item2.getSequence()) { return 1; }
			if (item1.getSequence() > item2.getSequence()) { return -1; }
		}
		return 0;
	}
}
