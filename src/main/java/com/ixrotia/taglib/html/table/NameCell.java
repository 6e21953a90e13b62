/*
 * Renders the name cell of a list row: the title of the row's UniquelyIdentifiable, XML-encoded,
 * inside a td, optionally wrapped in a link to a details page. The constructors chain to the
 * four-argument one. The no-argument form gives no link, and the three-argument form uses the CSS
 * class "font-list-item-bold".
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class NameCell extends NonSelectableTableCellAdapter {
	private final static LogWrapper LOG = new LogWrapper(NameCell.class, "com.ixrotia.taglib.html.table");

	protected String baseDetailsLink;
	protected String baseDetailsTarget;
	protected boolean detailable;
	protected String cellCss;

	public NameCell() {
		this(null, null, false);
	}

	public NameCell(final String baseDetailsLink, final String baseDetailsTarget, final boolean detailable) {
		this(baseDetailsLink, baseDetailsTarget, detailable, "font-list-item-bold");
	}

	public NameCell(final String baseDetailsLink, final String baseDetailsTarget, final boolean detailable, String cellCss) {
		this.baseDetailsLink = baseDetailsLink;
		this.baseDetailsTarget = baseDetailsTarget;
		this.detailable = detailable;
		this.cellCss = cellCss;
	}

	public String getCellHtml(Map args) {
		UniquelyIdentifiable ui = (UniquelyIdentifiable) args.get("cellData");
		StringBuffer html = new StringBuffer(150);
		boolean topCell = ((Boolean) args.get("topCells")).booleanValue();
		html.append("<td");
		// A null cellCss leaves the td without a class attribute.
		if (cellCss != null) {
			html.append(" class=\"").append(cellCss).append("\"");
		}
		html.append(" nowrap>&nbsp;");

		//see if it's detailable
		if (baseDetailsLink != null && detailable) {
			html.append("<a href=\"");
			// The row's UID replaces the epi_itemUID parameter in the base link, so each row links
			// to its own item.
			html.append(HtmlUtils.replaceParameterValue(baseDetailsLink, "epi_itemUID", ui.getUID()));
			html.append("\" class=\"list\"");
			if (baseDetailsTarget != null) {
				html.append(" target=\"").append(baseDetailsTarget).append("\"");
			}
			html.append(">");
		}

		// Encoding keeps markup characters in titles shown as text.
		html.append(StringUtils.encodeXMLText(ObjectUtils.getTitle(ui)));

		// Same test as the opening tag, so an anchor is closed only when one was opened.
		if (baseDetailsLink != null && detailable) {
			html.append("</a>");
		}

		html.append(" &nbsp;</td>");

		return html.toString();
	}
}
