/*
 * Renders a single-choice select for each cell, reusing one instance. It names the field from the
 * model row, wires its change handler to the namespace's updateSelect function with the model row
 * and column, and picks option 1 when the cell value's text equals the configured selected value,
 * else option 0.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortTableModel;

import org.apache.ecs.html.Select;

public class HtmlSelectionCellRenderer
    extends Select
    implements HtmlTableCellRenderer {

	protected String NULL_VALUE = "&nbsp;";

    static final String VALUE_HASHCODE =
        HtmlSelectionCellRenderer.class.getName() + "VALUE_HASHCODE";

    protected TDAttributes mTableCellAttributes;
    
    private String name;
    private String selectedValue;
    
    public HtmlSelectionCellRenderer() {
    	mTableCellAttributes = new TDAttributes();
    }
    
    public void setFieldName(String nm) {
    	name = nm;
    }
        
    public void setSelectedValue(String s) {
    	selectedValue = s;
    }
    

    public Object getTableCellElement(
        HtmlTable table,
        Object value,
        int row,
        int column) {
            
		SortTableModel tblmdl = (SortTableModel) table.getModel();
		
		int mIdx = tblmdl.getModelRow(row);
		
		// With a field name, both name and id become that name plus the model row, e.g. status7;
		// otherwise only the name is set and the id keeps its last value.
		if( name != null ) {
			setName(name + Integer.toString(mIdx));
			setID(name + Integer.toString(mIdx));
		} else {
			setName(table.getNamespace() + "row" + mIdx + "col" + column);
		}
		
		setOnChange("javascript:"+table.getNamespace()+"updateSelect("+mIdx+", "+column+")");

		setMultiple(false);

		if ((value != null) && (selectedValue!=null) && (value.toString().equals(selectedValue)))
			selectOption(1);
        else
			selectOption(0);
                                
		return this;
		
    }

	public TDAttributes getTableCellAttributes(
        HtmlTable table,
        Object value,
        int row,
        int column) {
        return mTableCellAttributes;
	}

}
