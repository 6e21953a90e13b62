package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 *  The cell is constructed with the note that will be displayed in the cell as well
 *  as a flag that determins if the not will be displayed in red.
 *  There is no custom logic. Every time we are called we just produce a cell that is
 *  as wide as the column and wraps text as necessary.
 *  Also, this class is non-selectable so we derive from NonSelectableTableCellAdapter.
 */
public class NoteCell extends NonSelectableTableCellAdapter {
	private final static LogWrapper LOG = new LogWrapper(NoteCell.class, "com.ixrotia.taglib.html.table");
	String note;
	boolean isRed;

	/**
	 * Just a standard constructor for the cell. It does no validation.
	 */
	public NoteCell(final String _note, final boolean _isRed) {
		this.note = _note;
		this.isRed = _isRed;
	}

	/**
	 * Produce HTML for the cell
	 */
	public String getCellHtml(Map args) {
		StringBuffer html = new StringBuffer(150);

		// Takes the full column width so long notes wrap instead of widening the cell.
		html.append("<td width=\"100%\">");
		if (isRed) html.append("<span class=\"color-alert-notes\">");
		else html.append("<span class=\"font-note\">");
		// A null or empty note writes a non-breaking space so the cell is not left empty. The red
		// flag only switches the span class.
		if (note != null && !note.equals("")) html.append(note);
		else html.append("&nbsp;");
		html.append("</span>");
		html.append("</td>");

		return html.toString();
	}
}
