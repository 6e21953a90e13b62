package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This class provides logic to display a column of checkboxes
 */
public class SubmitSelectCell extends SelectCell {
    private static final LogWrapper LOG = new LogWrapper(SubmitSelectCell.class, "com.ixrotia.taglib.html.table");

	/**
	 * Instantiates new SubmitSelectCell
	 * 
	 * @param submitPrefix
	 *                The prefix of the checkbox names
	 * @param defaultState
	 *                Default state of all checkboxes in this cell
	 */
	public SubmitSelectCell(String submitPrefix, boolean defaultState) {
		// Group selection is always off here, and each checkbox submits the form when clicked.
		super(submitPrefix, false, defaultState);
	}

	/**
	 * Returns HTML required to render a checkbox for this cell
	 * 
	 * @return HTML required to render a checkbox for this cell
	 */
	public String getCellHtml(Map args) {

		// args must hold isReadOnly as a Boolean; a missing entry throws before any HTML is
		// written.
		StringBuffer buffer = new StringBuffer(150);

		/* If it is defined readOnly, then only display a soft checkbox */
		boolean isReadOnly = ((Boolean) args.get("isReadOnly")).booleanValue();

		buffer.append("<td align=\"center\">");

		/* If we are in ViewOnly Mode */
		if (isReadOnly) {
			String imagePath = HtmlUtils.getPath("portal.admin.image.path");
			buffer.append("<img src=\"").append(imagePath).append("/icons/");

			/* If it is checked, then allow icon that represents that state */
			if (defaultState) {
				buffer.append("icon_soft_check_yes.gif");
			} else {
				buffer.append("icon_soft_check_no.gif");
			}

			// The img tag is left open and closed by the shared > below, as is the input tag.
			buffer.append("\" alt=\"\"");

		} else {
			buffer.append("<input type=\"checkbox\" onClick=\"submit()\"");
			// Every row uses the bare prefix as its name with value true, so the checked state is
			// all the form reports.
			buffer.append(" name=\"").append(cellPrefix);
			buffer.append("\" value=\"true\"");
			if (defaultState) {
				buffer.append(" checked");
			}
		}
		buffer.append("></td>");
		return buffer.toString();
	}
}
