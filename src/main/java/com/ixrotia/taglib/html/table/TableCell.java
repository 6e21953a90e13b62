package com.ixrotia.taglib.html.table;

import java.util.List;
import java.util.Map;

/**
 * Interface for cell objects used in PortalTable instances
 */
public interface TableCell {

	/**
	 * Returns HTML required to display this cell
	 * 
	 * @return HTML required to display this cell
	 */
	public abstract String getCellHtml(Map args);
	
	/**
	 * Returns HTML required to display the select-all cell
	 * 
	 * @return HTML required to display the select-all cell
	 */
	public abstract String getSelectAllCellHtml(Map args);
        
        /**
	 * Returns HTML spacer used for layout
	 * @return HTML spacer used for layout
	 */
	public abstract String getEmptyCellHtml();
        
        /**
         * Is this TableCell able to be selected ?
         * @return true if this TableCell is selectable
         */
        public abstract boolean isSelectable();
        
	/**
	 * Indicates whether the checkboxes can be toggled individually or as a group
	 * @return true if these checkboxes are toggleable as a group, false otherwise
	 */
	public abstract boolean isGroupSelectable();
	
	/**
	 * Return the name of the checkbox
	 * @return the name of the checkbox
	 */
	public abstract String getSelectAllCellName();
	
	/**
	 * Return the typical part of the name of each checkbox in this cell
	 * @return the typical part of the name of each checkbox in this cell
	 */
	public abstract String getCellPrefix();
	
	/**
	 * Returns the part of the HTML's onClick attribute for checkboxes so that either groupSelect 
	 * or singularSelect javascript can be evaluated
	 * @return the part of the HTML's onClick attribute for checkboxes so that either groupSelect 
	 * or singularSelect javascript can be evaluated
	 */
	public abstract String getOnClickHtml(int row);
	
	/**
	 * Add a SelectionGroup to this cell
	 * @param selGroup SelectionGroup to add to this cell
	 */
	public abstract void addSelectionGroup(SelectionGroup selGroup);
	
	/**
	 * Return a list of SelectionGroups associated with this cell
	 * @return a list of SelectionGroups associated with this cell
	 */
	public abstract List getSelectionGroups();
}
