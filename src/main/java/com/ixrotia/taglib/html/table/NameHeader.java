/*
 * Renders the th for a name column. A non-empty title becomes a sort link through
 * SortableHeader.buildCellContent with sort type "sort_by_title" when sortable is set, and stays
 * plain text otherwise. An empty or null title leaves only a non-breaking space.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class NameHeader extends SortableHeader {
	private final static LogWrapper LOG = new LogWrapper(NameHeader.class, "com.ixrotia.taglib.html.table");
	String title;
	String colWidth;
	boolean sortable;

	public NameHeader(final String title, final String colWidth, final boolean sortable, final String columnName, final int horizontalAlignment) {
		super(columnName, horizontalAlignment);
		this.title = title;
		this.colWidth = colWidth;
		this.sortable = sortable;
	}

	/**
	 * Form HTML for column header
	 */
	public String getHeaderHtml(Map args) {
		StringBuffer html = new StringBuffer(250);

		html.append("<th nowrap class=\"font-list-header\" valign=\"middle\" scope=\"col\" ").append(getAlignmentHtml());
		html.append(" rowspan='").append(rowSpan).append("' colspan='").append(colSpan).append("'");
		// A width attribute is written only for a non-empty colWidth.
		if (!com.ixrotia.common.StringUtils.isEmpty(colWidth)) html.append(" width=\"").append(colWidth).append("\"");
		html.append(">&nbsp;");
		if ((!com.ixrotia.common.StringUtils.isEmpty(title)) && sortable) {
			// The current sort field and direction from args are passed so buildCellContent can
			// reflect the active sort.
			html.append(buildCellContent("sort_by_title", (String) args.get("epi_sort_field"), (String) args.get("epi_sort_direction"), title, true));
		} else if (!com.ixrotia.common.StringUtils.isEmpty(title)) {
			html.append(title);
		}

		html.append("</th>");

		return html.toString();
	}
}
