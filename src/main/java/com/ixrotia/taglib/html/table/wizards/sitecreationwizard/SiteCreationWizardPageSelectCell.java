/*
 * Renders the checkbox column for choosing pages in the site creation wizard. Each row gets a
 * checkbox named from the prefix and the row number, with the page's key or ID as its value. A row
 * is checked either by the default state or because its ID appears in the preselected list, and a
 * header cell adds a select-all box.
 */
package com.ixrotia.taglib.html.table.wizards.sitecreationwizard;

import com.ixrotia.common.website.wizards.sitecreationwizard.SiteCreationWizard;
import com.ixrotia.page.Page;
import com.ixrotia.taglib.html.table.SelectableTableCellAdapter;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SiteCreationWizardPageSelectCell extends SelectableTableCellAdapter
{
    
    /**
     * Holds the IDs, as Strings, of the rows to render checked; it may be null.
     */
    protected List selectedContent;
    private static final LogWrapper LOG = new LogWrapper(SiteCreationWizardPageSelectCell.cachedClass == null ? (SiteCreationWizardPageSelectCell.cachedClass = loadClass("com.ixrotia.taglib.html.table.wizards.sitecreationwizard.SiteCreationWizardPageSelectCell")) : SiteCreationWizardPageSelectCell.cachedClass, "com.ixrotia.taglib.html.table.wizards.sitecreationwizard");
    
    public SiteCreationWizardPageSelectCell(String checkboxPrefix, boolean isGroupSelectable, boolean defaultState)
    {
        super(checkboxPrefix, isGroupSelectable, defaultState);
        
        // Starts empty, so only defaultState can check rows.
        selectedContent = new LinkedList();
    
    }

    public SiteCreationWizardPageSelectCell(String checkboxPrefix, boolean isGroupSelectable, List preSelectedContent)
    {
        // defaultState is forced to false, so only the list decides which rows are checked.
        super(checkboxPrefix, isGroupSelectable, false);
        
        // Keeps the caller's own list rather than a copy, so later changes to that list affect
        // rows rendered afterwards.
        selectedContent = preSelectedContent;

    }

    
    public String getCellHtml(Map args)
    {
        Object page = args.get("cellData");
        // numDisplayed must be an Integer; it keeps the checkbox names unique per row.
        int row = ((Integer)args.get("numDisplayed")).intValue();
        String id = null;
        
        // Wizard pages are identified by getKey and Page objects by getID; any other cellData type
        // throws ClassCastException.
        if(page instanceof SiteCreationWizard.Page)
        {
             id =  ((SiteCreationWizard.Page)args.get("cellData")).getKey();
        }
        else
        {
            id =  ((Page)args.get("cellData")).getID();

        }
        
        StringBuffer buffer = new StringBuffer(150);
        
        String onClick = "";
        String name = cellPrefix;
        
        buffer.append("<td align=\"center\"><input type=\"checkbox\" name=\"");
        // With prefix "sel" and row 3, the name is sel_3.
        buffer.append(cellPrefix).append("_").append(row);
        buffer.append("\" value=\"");
        buffer.append(id);
        buffer.append("\"");
        // The onClick markup for this row comes from the superclass.
        buffer.append(getOnClickHtml(row));
        
        // defaultState takes precedence; the list is consulted only when defaultState is false.
        if(defaultState == true)
            buffer.append(" checked");
        else if(selectedContent != null)
        {
                for(Iterator selectedIter = selectedContent.iterator(); selectedIter.hasNext();)
                {
                    String selectedID = (String) selectedIter.next();
                    // Every matching entry appends " checked", so an ID listed twice adds it
                    // twice.
                    if(id.equals(selectedID))
                        buffer.append(" checked");
                
                }
        
        }
        
        
        buffer.append("></td>");
        
        return buffer.toString();
    }
   
    public String getSelectAllCellHtml(Map args)
    {
        StringBuffer buffer = new StringBuffer(150);

        buffer.append("<td align=\"center\" nowrap><input type=\"checkbox\" name=\"");
        buffer.append(getSelectAllCellName());
        // groupSelect receives cellPrefix, the same prefix that starts every row checkbox name.
        buffer.append("\" onClick=\"groupSelect(\'").append(cellPrefix).append("\')\"></td>");

        return buffer.toString();
    }

    
    static Class cachedClass;
    
    /**
     * Resolves the class for the logger; a missing class becomes NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
