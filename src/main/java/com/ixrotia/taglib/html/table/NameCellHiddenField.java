/*
 * Extends NameCell with a hidden input carrying the row's UID under one fixed field name. When the
 * form is submitted, each listed row adds one value under that name. It always writes the
 * "font-list-item-bold" class rather than cellCss. When args "topCells" is true, the cell content
 * is wrapped in an alert-coloured span.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class NameCellHiddenField extends NameCell {
	private final static LogWrapper LOG = new LogWrapper(NameCellHiddenField.class, "com.ixrotia.taglib.html.table");

	String hiddenFieldName;

	public NameCellHiddenField(final String baseDetailsLink, final String baseDetailsTarget, final boolean detailable, final String hiddenFieldName) {
		super(baseDetailsLink, baseDetailsTarget, detailable);
		this.hiddenFieldName = hiddenFieldName;
	}

	public String getCellHtml(Map args) {
		UniquelyIdentifiable ui = (UniquelyIdentifiable) args.get("cellData");
		StringBuffer html = new StringBuffer(150);
		// args must hold a Boolean under "topCells", or unboxing fails.
		boolean topCell = ((Boolean) args.get("topCells")).booleanValue();
		html.append("<td class=\"font-list-item-bold\" nowrap>&nbsp;");
		// The span opened here encloses the link, title and hidden field, and is closed at the end
		// under the same test.
		if (topCell) {
			html.append("<span class=\"color-alert-rows\">");
		}
		if (baseDetailsLink != null && detailable) {
			html.append("<a href=\"");
			html.append(HtmlUtils.replaceParameterValue(baseDetailsLink, "epi_itemUID", ui.getUID()));
			html.append("\" class=\"list\"");
			if (baseDetailsTarget != null)
				html.append(" target=\"").append(baseDetailsTarget).append("\"");
			html.append(">");
		}
		// Encoding keeps markup characters in titles shown as text.
		html.append(StringUtils.encodeXMLText(ObjectUtils.getTitle(ui)));
		if (baseDetailsLink != null && detailable) {
			html.append("</a>");
		}
		// add the hidden field as well
		html.append("<input type=\"hidden\" name=\"").append(hiddenFieldName).append("\" value=\"").append(ui.getUID()).append("\">");
		if (topCell) {
			html.append("</span>");
		}
		html.append(" &nbsp;</td>");

		return html.toString();
	}
}
