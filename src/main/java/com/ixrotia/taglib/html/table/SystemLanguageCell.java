package com.ixrotia.taglib.html.table;

import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides logic to display a column of checkboxes
 */
public class SystemLanguageCell extends SelectCell {
	private static final LogWrapper LOG = new LogWrapper(SystemLanguageCell.class, "com.ixrotia.taglib.html.table");
	protected List selectedContent = new LinkedList();

	/**
	 * Instantiates new SystemLanguageCell
	 * 
	 * @param checkboxPrefix
	 *                The prefix of the checkbox names
	 * @param isGroupSelectable
	 *                Whether the checkboxes can be toggled as a group or not
	 * @param defaultState
	 *                Default state of all checkboxes in this cell
	 */
	public SystemLanguageCell(String checkboxPrefix, boolean isGroupSelectable, boolean defaultState) {
		super(checkboxPrefix, isGroupSelectable, defaultState);
	}

	/**
	 * Returns HTML required to render a checkbox for this cell
	 * 
	 * @return HTML required to render a checkbox for this cell
	 */
	public String getCellHtml(Map args) {

		LocaleWrapper localeWrap = (LocaleWrapper) args.get("cellData");
		Locale locale = localeWrap.getLocale();
		StringBuffer buffer = new StringBuffer(150);
		LocaleManager localeManager = LocaleManager.getInstance();
		Locale defLocale = localeManager.getSystemWideDefaultLocale();
		// The system-wide default locale gets an asterisk and no checkbox, so it can never be
		// selected here.
		if (locale.equals(defLocale))
		{
		buffer.append("<td align=\"center\">");
		buffer.append("<span class=\"font-attention\">*</span>");
		buffer.append("</td>");
		}
		else
		{

		int row = ((Integer) args.get("numDisplayed")).intValue();

		// cellData must be a LocaleWrapper that is also UniquelyIdentifiable; it is read a second
		// time here for its UID.
		String id = ((UniquelyIdentifiable) args.get("cellData")).getUID();
		String onClick = "";
		String name = cellPrefix;
                                                                                                               
		buffer.append("<td align=\"center\">").append(
				 "<input type=\"checkbox\" name=\"");
		
		// The name is prefix_row, e.g. lang_2 for row 2, and the value is the locale UID.
		buffer.append(cellPrefix).append("_").append(row);
		buffer.append("\" value=\"");
		buffer.append(id);
		buffer.append("\"");
		buffer.append(getOnClickHtml(row));

		// With defaultState false, a box is checked only if its UID matches an entry in
		// selectedContent, which starts empty.
		if (!defaultState) {
			Iterator selectedIter = selectedContent.iterator();
			while (selectedIter.hasNext()) {
				String selectedID = ((UniquelyIdentifiable) selectedIter.next())
						.getUID();
				if (id.equals(selectedID)) {
					buffer.append(" checked");
				}
			}
		} else {
			buffer.append(" checked");
		}

		buffer.append("></td>");
		}


		return buffer.toString();
	}
}
