package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.Entity;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * The Class TextFieldCell.
 * 
 * 
 */
public class TextFieldCell extends NonSelectableTableCellAdapter {

    /** Cached class reference used for the logger. */
    static Class textFieldCellClass;

    /** The log. */
    private static final LogWrapper LOG = new LogWrapper((textFieldCellClass == null) ? (textFieldCellClass = classForName("com.ixrotia.taglib.html.table.TextFieldCell")) : textFieldCellClass, "com.ixrotia.taglib.html.table");

    Map orderedUIDs;

    String textFieldSize;

    /**
     * Instantiates a new text field cell.
     * 
     * @param orderedUIDs the ordered uids
     * @param textFieldSize the text field size
     */
    public TextFieldCell(Map orderedUIDs, String textFieldSize) {
	this.orderedUIDs = orderedUIDs;
	this.textFieldSize = textFieldSize;
    }

    public String getCellHtml(Map cellData) {

	StringBuffer html = new StringBuffer(300);

	// BEGIN CELL
	html.append("<TD NOWRAP CLASS=\"font-list-item-bold\" ALIGN=\"center\">");

	// INPUT BOX
	html.append("<INPUT TYPE=\"text\" NAME=\"").append(getFieldName(cellData)).append("\" ").append("class=\"font-form-item\" size=\"").append(textFieldSize).append("\" ").append("value=\"").append(StringUtils.encodeXMLText(getFieldValue(cellData))).append("\" />");

	html.append("</TD>");

	return html.toString();
    }

    /**
     * Gets the field name.
     * 
     * @param cellData the cell data
     * @return the field name
     */
    private String getFieldName(Map cellData) {
	return new StringBuffer().append("textField_").append(getUID(cellData)).toString();
    }

    /**
     * Gets the field value.
     * 
     * @param cellData the cell data
     * @return the field value
     */
    private String getFieldValue(Map cellData) {
	String fieldValue = (String) orderedUIDs.get(getUID(cellData));
	if (fieldValue == null) {
	    fieldValue = "";
	}
	return fieldValue;
    }

    /**
     * Gets the uid.
     * 
     * @param cellData the cell data
     * @return the uid
     */
    private String getUID(Map cellData) {
	Entity bean = (Entity) cellData.get("cellData");
	return bean.getUID();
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
