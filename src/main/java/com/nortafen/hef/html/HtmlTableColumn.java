package com.nortafen.hef.html;

/**
 * One view column: which model column it shows, plus an optional header value, identifier and
 * renderers. Null renderers make HtmlTable fall back to the class-based default or the default
 * header renderer.
 */
public class HtmlTableColumn {

	protected int mModelIndex;

	protected Object mHeaderValue;

	protected Object mIdentifier;

	protected HtmlTableCellRenderer mCellRenderer;
	protected HtmlTableCellRenderer mHeaderRenderer;

	/**
	 * Leaves the model index at 0 and everything else null.
	 */
	public HtmlTableColumn() {
	}

	/**
	 * The header value stays null, so HtmlTable shows the model's column name.
	 */
	public HtmlTableColumn(int modelIndex) {
		mModelIndex = modelIndex;
	}

	public HtmlTableColumn(int modelIndex, Object headerValue) {
		mModelIndex = modelIndex;
		mHeaderValue = headerValue;
		// The identifier is copied once; a later setHeaderValue does not change it.
		mIdentifier = headerValue;
	}

	/**
	 * Returns the model index for this column.
	 *
	 * @return the model index
	 * @see #setModelIndex
	 */
	public int getModelIndex() {
		return mModelIndex;
	}


	/**
	 * Sets the model index for this column.
	 *
	 * @param   index  the model index
	 * @see     #getModelIndex()
	 */
	public void setModelIndex(int index) {
		mModelIndex = index;
	}


	/**
	 * Returns the <code>HtmlTableCellRenderer</code> used to draw
	 * the cells in this column.
	 *
	 * @return  the render used to draw the cells in this column
	 * @see     #setCellRenderer
	 */
	public HtmlTableCellRenderer getCellRenderer() {
		return mCellRenderer;
	}

	/**
	 * Sets the <code>HtmlTableCellRenderer</code> to <code>renderer</code>.
	 * @see #getCellRenderer
	 */
	public void setCellRenderer(HtmlTableCellRenderer renderer) {
		mCellRenderer = renderer;
	}

	/**
	* Returns the <code>Object</code> used as the column headers
	* value.
	*
	* @return  the <code>Object</code> used as the column headers value
	* @see #setHeaderValue
	*/
	public Object getHeaderValue() {
		return mHeaderValue;
	}


	/**
	 * Sets the <code>Object</code> that will be used to populate the column header.
	 * The default value for this property is <code>null</code>.
	 *
	 * @param   headerValue    the new value; this can be <code>null</code>
	 */
	public void setHeaderValue(Object headerValue) {
		mHeaderValue = headerValue;
	}


	/**
	 * Returns the identifier of this column, falling back to the header value.
	 * When used in conjuction with the <code>HtmlTableColumnModel</code>
	 * this value can be used for fast access to the column.
	 *
	 * @return  the column identifier
	 */
	public Object getIdentifier() {
		// Falls back to the current header value, so this can be null.
		return (mIdentifier != null) ? mIdentifier : this.getHeaderValue();
	}


	/**
	 * Sets the <code>Object</code> used to identify this column. If this values isn't
	 * explicitly set it defaults to the <code>headerValue</code>.
	 * <p>
	 * Refer to <code>getIdentifer()</code> for a more complete definition of the
	 * term identifier.
	 *
	 * @param   identifier  the new identifier; this can be <code>null</code>
	 */
	public void setIdentifier(Object identifier) {
		mIdentifier = identifier;
	}

	public HtmlTableCellRenderer getHeaderRenderer() {
		return mHeaderRenderer;
	}

	public void setHeaderRenderer(HtmlTableCellRenderer renderer) {
		mHeaderRenderer = renderer;
	}



}
