package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This class is used to create table cells containing Object type information
 * 
 * 
 * 
 */
public class TypeCell extends NonSelectableTableCellAdapter {

    /** Cached class reference used for the logger. */
    static Class typeCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((typeCellClass == null) ? (typeCellClass = classForName("com.ixrotia.taglib.html.table.TypeCell")) : typeCellClass, "com.ixrotia.taglib.html.table");

    /** Whether the text of this cell should be bolded. */
    boolean bold;

    /** The alignment. */
    int alignment;

    /** Truncate long text */
    boolean truncate;

    /**
     * Instantiates a new type cell.
     * 
     * @param bold the bold
     * @param alignment the alignment
     * @param truncate the truncate
     */
    public TypeCell(boolean bold, int alignment, boolean truncate) {
	this.bold = bold;
	this.alignment = alignment;
	this.truncate = truncate;
    }

    public String getCellHtml(Map cellData) {
	Object cellDataObj = cellData.get("cellData");
	String type = "--";
	StringBuffer html;

	if (cellDataObj instanceof PortalBean) {
	    PortalBeanDescriptor pbd = PortalBeanDescriptor.getDescriptor((PortalBean) cellDataObj);
	    if (pbd != null) {
		type = pbd.getTitle();
	    }
	} else if (cellDataObj instanceof PortalBeanDescriptor) {
	    type = ((PortalBeanDescriptor) cellDataObj).getTitle();
	} else if (cellDataObj instanceof Style) {
	    Style style = (Style) cellDataObj;
	    Template template = TemplateManager.getInstance().getTemplateByID(style.getTemplateUID());
	    type = template.getTitle();
	}

	// TRUNCATE LONG TEXT
	if (truncate) {
	    int origLen = type.length();

	    type = StringUtils.truncate(type, 15, false);
	    type += (origLen > type.length()) ? "..." : "";
	}

	html = new StringBuffer(150);
	html.append("<td");
	if (bold) {
	    html.append(" class=\"font-list-item-bold\"");
	}

	switch (alignment) {
	case 0:
	    html.append(" align=\"center\"");
	    break;

	case 1:
	    html.append(" align=\"right\"");
	    break;

	default:
	    html.append(" align=\"left\"");
	    break;
	}

	html.append(">").append(StringUtils.encodeXMLText(type)).append("</td>");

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
