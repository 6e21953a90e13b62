package com.nortafen.hef.html;

import java.util.Iterator;

/**
 * An ordered list of view columns, indexed by view position. HtmlTable caches renderers and model
 * indexes by that position on first use, so columns added or removed later are not reflected in
 * its caches.
 */
public interface HtmlTableColumnModel {

	/**
	 * Appends <code>tableColumn</code> to the end of the array of columns held by this model.
	 * <p>
	 * @param   tableColumn          the <code>HtmlTableColumn</code> to be added
	 * @see #removeColumn
	 */
	void addColumn(HtmlTableColumn tableColumn);


	/**
	 * Removes <code>tableColumn</code> from this model.
	 * This method will do nothing if the column is not in the table's column model.
	 *
	 * @param   tableColumn     the <code>HtmlTableColumn</code> to be removed
	 * @see #addColumn
	 */
	void removeColumn(HtmlTableColumn tableColumn);


	/**
	 * Returns an <code>Iterator</code> of the Model's columns.
	 */
	Iterator getColumns();


	/**
	 * Returns the index of the first column whose identifier is equal to <code>identifier</code>, when compared using <code>equals</code>.
	 *
	 * @param   identifier  the identifier object
	 * @return  the index of the first column whose identifier is
	 *          equal to <code>identifier</code>
	 * @exception       IllegalArgumentException if <code>identifier</code>
	 *                          is <code>null</code> or no <code>HtmlTableColumn</code>
	 *                          has this <code>identifier</code>
	 * @see #getColumn
	 * @see #getColumns
	 */
	int getColumnIndex(Object identifier);


	/**
	 * Returns the <code>HtmlTableColumn</code> object for the column
	 * at <code>column_index</code>.
	 *
	 * @param   columnIndex     the index of the column desired
	 * @return  the <code>HtmlTableColumn</code> object for the column
	 *          at <code>columnIndex</code>
	 */
	HtmlTableColumn getColumn(int columnIndex);


	/**
	 * Returns the number of <code>HtmlTableColumn</code>s in this model.
	 *
	 * @return  the number of <code>HtmlTableColumn</code> in the model
	 */
	int getColumnCount();
}
