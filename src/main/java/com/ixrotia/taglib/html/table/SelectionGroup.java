package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The SelectionGroup class defines the 'tie-ins' for checkbox SelectableTableCells. Each SelectionGroup in a table creates its own JavaScript function distinct from any other function. This allows separate SelectableTableCells to interact with each other thereby enforcing uniquely defined behavior of the group.
 */
public class SelectionGroup {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SelectionGroup"), "com.ixrotia.taglib.html.table");
	 
    private String masterCellPrefix;
    /**
     * Never null after construction. A null slaves array gives an empty list.
     */
    private List slaveCells; // type TableCell
    
    /**
     * The passed in master string is the prefix of the SelectableTableCell that controls the behavior of the other SelectableTableCells in the group. The slaves variable takes an array to the TableCells who are going to be slaves in the group
     */
    public SelectionGroup(String master, TableCell[] slaves) {
        this.masterCellPrefix = master;
        
        if (slaves != null) {
            // Arrays.asList is backed by the caller's array, so later writes to that array show
            // through. The list's size is fixed.
            this.slaveCells = Arrays.asList(slaves);
        } else {
            this.slaveCells = new LinkedList();
        }
    }
    
    /** 
     * This is the name of the JavaScript function that ties together the behavior of a particular SelectionGroup
     */
    public String getFunctionName(int numberSelected) {
        // Each selection count gets its own function name. For example, master "sel" with 2
        // selected gives "sel_2_selected".
        return new StringBuffer().append(masterCellPrefix).append("_").append(numberSelected).append("_selected").toString();
    }
    
    public List getSlaveCells() {
        // Callers get a read-only view. Writes through it throw UnsupportedOperationException.
        return Collections.unmodifiableList(slaveCells);
    }
    static Class loadClass(String className){
    	try{
    		return Class.forName(className);
    	} catch (ClassNotFoundException e){
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
