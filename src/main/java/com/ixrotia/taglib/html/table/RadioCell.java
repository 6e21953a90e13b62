package com.ixrotia.taglib.html.table;

import com.ixrotia.authentication.Realm;
import com.ixrotia.common.StringUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * Displays radio buttons in each cell for selection.
 */
public class RadioCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG;
    String selectedID;
    Class dataClass;
    
    /**
     * These Class objects are loaded on first use and cached in the static fields.
     */
    static Class radioCellClass;
    static Class uniquelyIdentifiableClass;
    static Class stringClass;
    static Class realmClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        LOG = new LogWrapper(radioCellClass == null ? (radioCellClass = loadClass("com.ixrotia.taglib.html.table.RadioCell")) : radioCellClass, "com.ixrotia.taglib.html.table");
    }        
    
    /**
     * Same as calling RadioCell(radioPrefix, initialSelectionUID, UniquelyIdentifiable.class).
     */
    public RadioCell(String radioPrefix, String initialSelectionUID) {
        // Defaults the data class to UniquelyIdentifiable.
        this(radioPrefix, initialSelectionUID, uniquelyIdentifiableClass == null ? (uniquelyIdentifiableClass = loadClass("com.ixrotia.uid.UniquelyIdentifiable")) : uniquelyIdentifiableClass);
    }
    
    /**
     * Creates a <code>RadioCell</code>.
     *
     * @param radioPrefix The name space prefix for the radio button controls within
     * this cell.
     * @param initialSelectionUID The <code>String</code> identifying the radio button 
     * initial state.  It is compared with the ID derived from the cell data.
     * @param dataClass The class of the data to populate the cells with.
     * Currently Strings, UniquelyIdentifiables and Realms are supported.
     */
    public RadioCell(String radioPrefix, String initialSelectionUID, Class dataClass) {
        // Radio buttons allow a single selection, so the cell is neither group-selectable nor
        // checked by default.
        super(radioPrefix, false, false);
        
        this.selectedID = initialSelectionUID;
        this.dataClass = dataClass;
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getCellHtml(java.util.Map)
     */
    public String getCellHtml(Map cellContext) {
        // "topCells" must be a Boolean and marks the first displayed row.
        int row = ((Integer)cellContext.get("numDisplayed")).intValue();
        String id = null;
        boolean isTopCell = ((Boolean)cellContext.get("topCells")).booleanValue();
        
        // This is an exact class match: dataClass must be one of the three classes itself, not a
        // subtype, and any other class gives an empty value.
        if (dataClass.equals(uniquelyIdentifiableClass == null ? (uniquelyIdentifiableClass = loadClass("com.ixrotia.uid.UniquelyIdentifiable")) : uniquelyIdentifiableClass)) {
            UniquelyIdentifiable ui = (UniquelyIdentifiable)cellContext.get("cellData");
            id = ui.getUID();
        } else if (dataClass.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
            // String data goes through toString, so any non-null object is accepted here.
            String s = cellContext.get("cellData").toString();
            id = s;            
        } else if (dataClass.equals(realmClass == null ? (realmClass = loadClass("com.ixrotia.authentication.Realm")) : realmClass)) {
            id = ((Realm)cellContext.get("cellData")).getID();
        } else {
            id = "";
        }
            
        StringBuffer buffer = new StringBuffer(150);
        String onClick = "";
        String name = cellPrefix; 
            
        buffer.append("<td align=\"center\"><input type=\"radio\" name=\"");
        buffer.append(cellPrefix);
        buffer.append("\" value=\"");
        buffer.append(id);
        buffer.append("\"");
        buffer.append(getOnClickHtml(row));
        // A null or empty initial selection checks the top row, so the group starts with a choice
        // made.
        if (id.equals(selectedID) || (StringUtils.isEmpty(selectedID) && isTopCell)) {
            buffer.append(" checked");
        }
        buffer.append("></td>");
        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see com.ixrotia.taglib.html.table.TableCell#getSelectAllCellHtml(java.util.Map)
     */
    public String getSelectAllCellHtml(Map cellContext) {
        // Radio buttons have no select-all control.
        return null;
    }

}
