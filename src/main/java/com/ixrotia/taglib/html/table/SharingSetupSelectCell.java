/*
 * Renders the checkbox cell of the sharing setup table and picks its markup from the type of the
 * row's "cellData". A Site gets a checkbox named with the cell prefix plus the row number. The
 * server console entry gets a highlighted checkbox named by the prefix alone. Anything else gets a
 * blank cell. The checked state comes only from defaultState, never from a list of selected items.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 This is a modification of a SelectCell specific to the Sharing Setup Page which adds a special
 item "Server Console" to a list.
 */
public class SharingSetupSelectCell extends SelectCell {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SharingSetupSelectCell"), "com.ixrotia.taglib.html.table");
	 
	/**
	 * Defaults to group selectable and unchecked.
	 */
	public SharingSetupSelectCell(String cellPrefix) {
        this(cellPrefix, true, false);
    }
	
    public SharingSetupSelectCell(String cellPrefix, boolean isGroupSelectable, boolean defaultState) {
        super(cellPrefix, isGroupSelectable, defaultState);
    }

    public String getCellHtml(Map parameters) {
        int rowNum = ((Integer)parameters.get("numDisplayed")).intValue();
        Object cellData = parameters.get("cellData");
        StringBuffer html = new StringBuffer(150);
        
        html.append("<td align=\"center\" nowrap");
        if (cellData instanceof Site) {
	    	html.append("><input type=\"checkbox\"");
            html.append(" name=\"").append(cellPrefix).append("_").append(rowNum);
            html.append("\" class=\"font-form-item\" value=\"").append(((Site)cellData).getUID()).append("\"");
        	if (defaultState) { html.append(" checked "); }
      	    html.append("/>");
        }
        else if (cellData == AuthorizationDictionary.SYSTEM_PERMISSIONABLE) {
        	// The console entry is matched by reference identity. Its checkbox name has no row
        	// suffix, so it stays distinct from the prefix_row names given to site rows.
        	html.append(" class=\"color-row-special\"><input type=\"checkbox\"");
            html.append(" name=\"").append(cellPrefix)
                                   .append("\"" +
                                           " class=\"font-form-item\"" +
                                           " value=\"").append(AuthorizationDictionary.SYSTEM_PERMISSIONABLE.getUID()).append("\"");
            if (defaultState) { html.append(" checked "); }
        	html.append("/>");
        	// Rendering this row switches group selection off on the cell object itself. The
        	// change persists for every later call and row.
        	setGroupSelectable(false);
        }
        else {
            html.append(">&nbsp;");
        }
        html.append("</td>");
        return html.toString();
    }
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
