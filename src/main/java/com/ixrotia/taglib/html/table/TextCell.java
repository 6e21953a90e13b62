package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This class is used to create static text table cells
 * 
 * 
 * 
 */
public class TextCell extends NonSelectableTableCellAdapter {

    /** Cached class reference used for the logger. */
    static Class textCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((textCellClass == null) ? (textCellClass = classForName("com.ixrotia.taglib.html.table.TextCell")) : textCellClass, "com.ixrotia.taglib.html.table");

    /** Contents of this cell. */
    String note;

    /** The width. */
    String width;

    /** nowrap value. */
    boolean nowrap;

    /** List item CSS class. */
    String cellCss;

    /** Alert (error) CSS class. */
    String alertCss;

    /** The alignment. */
    int alignment;

    /** Prepend column list items with spaces. */
    boolean padLeft;

    /** Prepended amount in spaces. */
    int padding;

    /**
     * Instantiates a new text cell.
     */
    public TextCell() {
	this(null, null, false, null, null, -1, false, 0);
    }

    /**
     * Instantiates a new text cell.
     * 
     * @param width the width
     * @param nowrap the nowrap
     * @param cellCss the cell css
     * @param alertCss the alert css
     */
    public TextCell(String width, boolean nowrap, String cellCss, String alertCss) {
	this(null, width, nowrap, cellCss, alertCss, -1, false, 0);
    }

    /**
     * Creates a new <code>TextCell</code> instance.
     * 
     * @param note Contents of this cell.
     * @param width The width.
     * @param nowrap Whether to include the nowrap HTML attribute in the
     *        cell.
     * @param cellCss The CSS class.
     * @param alertCss The alert CSS class.
     * @param alignment The alignment.
     */
    public TextCell(String note, String width, boolean nowrap, String cellCss, String alertCss, int alignment) {
	this(note, width, nowrap, cellCss, alertCss, alignment, false, 0);
    }

    /**
     * Creates a new <code>TextCell</code> instance.
     * 
     * @param note The static text for this cell.
     * @param width The width of the cell.
     * @param nowrap Text wrapping for the cell.
     * @param cellCss The CSS class for the cell.
     * @param alertCss The alert css.
     * @param alignment The alignment for the text.
     * @param padLeft If <code>true</code> prepend a number of spaces.
     * @param padding The number of spaces to prepend if
     *        <code>padLeft</code> is <code>true</code>.
     */
    public TextCell(String note, String width, boolean nowrap, String cellCss, String alertCss, int alignment, boolean padLeft, int padding) {
	this.note = note;
	this.width = width;
	this.nowrap = nowrap;
	this.cellCss = cellCss;
	this.alertCss = alertCss;
	this.alignment = alignment;
	this.padLeft = padLeft;
	this.padding = padding;
    }

    public String getCellHtml(Map cellData) {

	StringBuffer html = new StringBuffer(150);
	boolean topCells = ((Boolean) cellData.get("topCells")).booleanValue();
	String cellText = (note != null) ? note : cellData.get("cellData").toString();

	// BEGIN CELL
	html.append("<td");

	// NOWRAP
	if (nowrap) {
	    html.append(" nowrap");
	}

	// WIDTH
	if (width != null) {
	    html.append(" width=\"").append(width).append("\"");
	}

	// CSS
	if (cellCss != null) {
	    html.append(" class=\"").append(cellCss).append("\"");
	}

	// ALIGN
	switch (alignment) {
	case 1:
	    html.append(" align=\"right\"");
	    break;

	case 0:
	    html.append(" align=\"center\"");
	    break;

	default:
	    html.append(" align=\"left\"");
	    break;
	}

	html.append(">");

	// PAD CELL
	if (padLeft) {
	    for (int i = 0; i < padding; i++) {
		html.append("&nbsp;");
	    }
	}

	if (alertCss != null) {
	    html.append("<span class=\"").append(alertCss).append("\">");
	}
	if (StringUtils.isEmpty(cellText)) {
	    html.append("&nbsp;");
	} else {
	    html.append(cellText);
	}
	if (alertCss != null) {
	    html.append("</span>");
	}
	// END CELL
	html.append("</td>");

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
