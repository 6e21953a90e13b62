package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This TableCell handles the select checkboxes of a row in a table. When a page loads it checks to see if each row should have its checkbox checked. When a table is 'read only' it displays image icons instead of checkboxes. 
 */
public class SelectCell extends SelectableTableCellAdapter {

    private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SelectCell"), "com.ixrotia.taglib.html.table");
    
    /**
     * Holds String UIDs or UniquelyIdentifiable objects, matched against each row's UID. When
     * null, only defaultState decides whether a row is checked.
     */
    protected List selectedContent;
    
    /**
     * When constructing the SelectCell, you are handed a cell prefix (ends up being used as the name of the checkbox fields), a boolean for whether or not it is allowed to be group selectable, and a default state which determines whether the cell is checked or not checked by default.
     */
    public SelectCell(String cellPrefix, boolean isGroupSelectable, boolean defaultState) {
        super(cellPrefix, isGroupSelectable, defaultState);
        this.selectedContent = new LinkedList();
    }
    
    /**
     * The list reference is stored as given, so changes the caller makes to it later affect
     * rendering. Rows start unchecked unless their UID is in the list.
     */
    public SelectCell(String cellPrefix, boolean isGroupSelectable, List preSelectedContent) {
        super(cellPrefix, isGroupSelectable, false);
        this.selectedContent = preSelectedContent;
    }

    public String getCellHtml(Map parameters) {
        // The parameters map must hold an Integer "numDisplayed", a UniquelyIdentifiable
        // "cellData" and a Boolean "isReadOnly". A missing key throws NullPointerException when it
        // is unboxed or used.
        int rowNum = ((Integer)parameters.get("numDisplayed")).intValue();
   
        String myId = ((UniquelyIdentifiable)parameters.get("cellData")).getUID();
        StringBuffer html = new StringBuffer(150);
        String onClickHtml = "";
        String myUID = cellPrefix;
        
        boolean isReadOnly = ((Boolean)parameters.get("isReadOnly")).booleanValue();
        // The list can only turn selection on. A true defaultState therefore checks every row.
        boolean isSelected = defaultState;
        if ( selectedContent != null ) { 
            Iterator i = selectedContent.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                String selectedIterID = null;
                // An element that is neither a String nor a UniquelyIdentifiable throws
                // ClassCastException.
                if ( o instanceof String ) { selectedIterID = (String) o; }
                else { selectedIterID = ((UniquelyIdentifiable) o).getUID(); }
                if ( myId.equals(selectedIterID) ) { isSelected = true; }
            }
        }
        
        html.append("<td align=\"center\">");
        if (isReadOnly) {
            String iconPath = HtmlUtils.getPath("portal.admin.image.path");
            html.append("<img src=\"").append(iconPath).append("/icons/");
            if (isSelected) { html.append("icon_soft_check_yes.gif"); }
            else { html.append("icon_soft_check_no.gif"); }
            // The img tag is left open here and closed by the shared "></td>" append below.
            html.append("\" alt=\"\"");
        } else {
            html.append("<input type=\"checkbox\" name=\"");
            // Each row gets its own field name. For example, prefix "sel" on row 3 gives "sel_3".
            html.append(cellPrefix).append("_").append(rowNum);
            html.append("\" value=\"").append(myId).append("\"");
            html.append(getOnClickHtml(rowNum));

            if(isSelected){
                html.append(" checked");
            }
        }
        html.append("></td>");
        return html.toString();
    }
    
    /**
     * The SelectCell is able to create its own 'Select All' row cell so it does this here.
     */
     public String getSelectAllCellHtml(Map parameters) {
        StringBuffer html = new StringBuffer(150);
        html.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
        html.append(getSelectAllCellName());
        // The click passes this cell's prefix to the page's groupSelect function, which pairs it
        // with the per-row names built in getCellHtml.
        html.append("\" onClick=\"groupSelect('").append(cellPrefix).append("')\"></td>");
        return html.toString();
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the static LOG initializer can call
     * this without a checked exception.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
