/*
 * Renders each header cell as a link calling the namespaced sortTable function with that column,
 * and appends an ascending or descending marker to the column the SortColumnModel reports as
 * sorted. One instance serves every header cell, so the marker is stored under a fixed key and
 * cleared on each call.
 */
package com.nortafen.hef.html;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;

public class SortHeaderRenderer extends LinkRenderer {

private SortColumnModel mColumnModel;

public SortHeaderRenderer(SortColumnModel aColumnModel) {
	super();
	mColumnModel = aColumnModel;
}

public void setSortIndicatorAscending(Element aElement) {
	mSortIndicatorAscending = aElement;
}

public void setSortIndicatorDescending(Element aElement) {
	mSortIndicatorDescending = aElement;
}

public Object getTableCellElement(HtmlTable aTable, Object aObject, int aRow, int aColumn) {
	super.getTableCellElement(aTable, aObject, aRow, aColumn);

	// Remove current SortIndicatorImg, if any
	removeElement(SORT_INDICATOR_IMG_HASHCODE);

	if (aColumn == mColumnModel.getSortColumn()) {
		// update sort indicator
		if (mColumnModel.isAscending()) {
			addElement(SORT_INDICATOR_IMG_HASHCODE, mSortIndicatorAscending);
		} else {
			addElement(SORT_INDICATOR_IMG_HASHCODE, mSortIndicatorDescending);
		}
	}

	// Set href, ignore existing href
	setHref("javascript:" + aTable.getNamespace() + "sortTable(" + aColumn + ");");

	return this;
}
static Class sortColumnModelClass;

static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
}


/**
 * The key is the SortColumnModel class name plus a suffix; static fields initialise in source
 * order, so sortColumnModelClass is still null here and gets filled.
 */
private static final String SORT_INDICATOR_IMG_HASHCODE = (sortColumnModelClass == null ? (sortColumnModelClass = classForName("com.nortafen.hef.html.SortColumnModel")) : sortColumnModelClass).getName() + "SORT_INDICATOR_IMG_HASHCODE";
private Element mSortIndicatorAscending = new StringElement(" (A)");
private Element mSortIndicatorDescending = new StringElement(" (D)");
}
