package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 *  Represents a cell that cannot be selectable.
 *  As such, it just implements all of the methods that are specifically supposed to be super-default implementations
 *  (ie. non-selectable cells)
 */
public abstract class NonSelectableTableCellAdapter extends AbstractTableCell {
	private final static LogWrapper LOG = new LogWrapper(NonSelectableTableCellAdapter.class, "com.ixrotia.taglib.html.table");

	public Map globalArgs;

	/**
	 * This constructor leaves globalArgs null; only the Map constructor replaces a null map with
	 * an empty HashMap.
	 */
	public NonSelectableTableCellAdapter() {
		super(null);
	}

	public NonSelectableTableCellAdapter(final Map _globalArgs) {
		super(null);
		this.globalArgs = (_globalArgs != null ? _globalArgs : new HashMap());
	}

	/**
	 * A null prefix and null select-all HTML mark a cell without a checkbox column.
	 */
	public String getCellPrefix() {
		return null;
	}

	public String getSelectAllCellHtml(Map args) {
		return null;
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean isGroupSelectable() {
		return false;
	}
}
