package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
  * The MapEntrySelectCell class extends SelectableTableCellAdapter.
  * Defining this custom cell creates a tripwire in the given List tag page.
  * Similar to the SelectCell class, but this is designed work with values in
  * a Map instead of with Entities.
  *
  */
public class MapEntrySelectCell extends SelectableTableCellAdapter {
    private static final LogWrapper LOG = new LogWrapper(MapEntrySelectCell.class, "com.ixrotia.taglib.html.table");

    /**
      * Stores the already selected content.
      */
    protected List selectedContent;
    
    /** Constructs a MapEntrySelectCell object
      *
      * @param checkboxPrefix String used to build the name of the tripwire
      * @param isGroupSelectable Is this cell group selectable
      * @param defaultState The default state of the tripwire
      */
    public MapEntrySelectCell(String checkboxPrefix, boolean isGroupSelectable, boolean defaultState) {
        super(checkboxPrefix, isGroupSelectable, defaultState);
        // An empty list means no preselection, so every box follows defaultState.
        this.selectedContent = new LinkedList();
    }
    
    /**
      * Constructor for the MapEntrySelectCell object
      *
      * @param checkboxPrefix String used to build the name of the tripwire
      * @param isGroupSelectable Is this cell group selectable
      * @param preSelectedContent The object for which selected content will be
      * checked against the content of the each cell as it's created
      */
    public MapEntrySelectCell(String checkboxPrefix, boolean isGroupSelectable, List preSelectedContent) {
        // defaultState is forced to false so that the preselected list alone decides which boxes
        // are checked.
        super(checkboxPrefix, isGroupSelectable, false);
        this.selectedContent = preSelectedContent;
    }

    /** Retrieves the html for the administration listing
      *
      * @param args a Map containing the following key-value pairs:
      *             "numDisplayed" - Integer
      *             "cellData" - a Map.Entry whose String key is the check box value
      * @return a String of HTML to represent the cell
      */
    public String getCellHtml(Map args) {
        int row = ((Integer)args.get("numDisplayed")).intValue();
        // cellData must be a Map.Entry with a String key; that key is both the box value and the
        // ID matched against selectedContent.
        String id = (String)((Map.Entry)args.get("cellData")).getKey();
        
        StringBuffer buffer = new StringBuffer(150);
        String onClick = "";
        String name = this.cellPrefix;

        buffer.append("<td align=\"center\"><input type=\"checkbox\" name=\"");
        buffer.append(this.cellPrefix).append("_").append(row);
        buffer.append("\" value=\"");
        // The value is XML-encoded for the attribute, but the comparison below uses the raw key.
        buffer.append(StringUtils.encodeXMLText(id));
        buffer.append("\"");
        buffer.append(getOnClickHtml(row));
        // A true defaultState checks every row and ignores selectedContent.
        if (defaultState) {
            buffer.append(" checked");
        } else if (selectedContent != null) {
            Iterator selectedIter = selectedContent.iterator();
            while (selectedIter.hasNext()) {
                String selectedID = (String)selectedIter.next();
                if (id.equals(selectedID)) {
                    buffer.append(" checked");
                }
            }
        }
        buffer.append("></td>");

        return buffer.toString();
    }
    
    /**
      * Retrieves the html for the select all check box
      *
      * @param args not used
      * @return a String of HTML to represent the cell
      */
    public String getSelectAllCellHtml(Map args) {
        StringBuffer buffer = new StringBuffer(150);
        
        buffer.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
        buffer.append(this.getSelectAllCellName());
        buffer.append("\" onClick=\"groupSelect('");
        buffer.append(this.cellPrefix).append("')\"></td>");
        
        return buffer.toString();
    }
}
