package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Name cell which includes the name as well as a link to detail information
 * about the name-value object.
 * 
 * 
 * 
 */
public class URLNameCell extends NameCell {

    /** Cached class reference used for the logger. */
    static Class urlNameCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((urlNameCellClass == null) ? (urlNameCellClass = classForName("com.ixrotia.taglib.html.table.URLNameCell")) : urlNameCellClass, "com.ixrotia.taglib.html.table");

    /**
     * Instantiates a new uRL name cell.
     * 
     * @param detailsLink the details link
     * @param detailsTarget the details target
     * @param detailable the detailable
     */
    public URLNameCell(String detailsLink, String detailsTarget, boolean detailable) {
	super(detailsLink, detailsTarget, detailable, "font-list-item-bold");
    }

    /**
     * Instantiates a new uRL name cell.
     */
    public URLNameCell() {
	super(null, null, false, null);
    }

    public String getCellHtml(Map cellData) {
	Map.Entry rowEntry = (Map.Entry) cellData.get("cellData");

	StringBuffer html = new StringBuffer(150);

	boolean topCells = ((Boolean) cellData.get("topCells")).booleanValue();

	// BEGIN CELL
	html.append("<td");

	// CSS
	if (cellCss != null) {
	    html.append(" class=\"").append(cellCss).append("\"");
	}

	html.append(" nowrap>&nbsp;");

	if (baseDetailsLink != null && detailable) {
	    html.append("<a href=\"");
	    html.append(new StringBuffer().append(baseDetailsLink).append("&URLField=").append(StringUtils.encodeXMLText(WebUtils.encodeURL((String) rowEntry.getKey()))).toString());
	    html.append("\" class=\"list\"");

	    if (baseDetailsTarget != null) {
		html.append(" target=\"").append(baseDetailsTarget).append("\"");
	    }
	    html.append(">");
	}

	html.append(StringUtils.encodeXMLText((String) rowEntry.getKey()));

	if (baseDetailsLink != null && detailable) {
	    html.append("</a>");
	}

	// END CELL
	html.append(" &nbsp;</td>");

	return html.toString();
    }

    /**
     * Class for name.
     * 
     * @param className the class name
     * @return the class
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
