package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

/**
 * This TableCell is intended mainly to be extended by subclasses which would rather deal with the getCellHtml method only. It defaults some of methods of the TableCell interface as well as sets up some variables that would be handy to have access to in subclass implementations. 
 */
public abstract class SelectableTableCellAdapter extends AbstractTableCell {

	private static final LogWrapper LOG = new LogWrapper(loadClass("com.ixrotia.taglib.html.table.SelectableTableCellAdapter"), "com.ixrotia.taglib.html.table");
	
    /**
     * defaultState is the checked state a row gets when nothing else selects it.
     */
    protected boolean isGroupSelectable, isSelectable, defaultState;

    /**
     * In addition to handing the string cellPrefix to its super class, this constructor also sets up some of the variables that are common to subclasses. Lastly it asks the isGroupSelectable boolean whether you want it to be allowed to be group selected or not.
     */
    public SelectableTableCellAdapter(String cellPrefix, boolean isGroupSelectable, boolean defaultState) {
        super(cellPrefix);
        this.isGroupSelectable = isGroupSelectable;
        this.defaultState = defaultState;
        // Every cell starts out selectable. Only setSelectable changes that.
        isSelectable = true;
    }
    
    public boolean getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(boolean isDefault) {
        this.defaultState = isDefault;
    }  
    public boolean isSelectable() {
        return isSelectable;
    }
    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }
    public boolean isGroupSelectable() {
        return isGroupSelectable;
    }
    public void setGroupSelectable(boolean isGroupSelectable) {
        this.isGroupSelectable = isGroupSelectable;
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the static LOG field can be
     * initialized without a try block. Class.forName also runs the named class's static
     * initializers.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
