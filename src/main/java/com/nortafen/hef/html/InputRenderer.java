/*
 * Renders table cells as HTML input fields by reusing this single Input element for every cell.
 * Each call renames the element and resets its value, image element and disabled flag, then
 * returns itself. The element must therefore be serialized before the next call. Names and the
 * image and disabled lookups use the model row from the table's SortTableModel, not the displayed
 * row, so they follow the data when the table is sorted.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortTableModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.ecs.html.Input;

public class InputRenderer extends Input implements HtmlTableCellRenderer {
    public static final String DEFAULT_VALUE = "";

	/**
	 * Key of the image element added to the input, removed before each cell so an image never
	 * carries over from the previous cell.
	 */
	static final String VALUE_HASHCODE =
        InputRenderer.class.getName() + "VALUE_HASHCODE";

	private static DefaultHtmlTableCellRenderer defaultRenderer=new DefaultHtmlTableCellRenderer();
    private TDAttributes mTableCellAttributes;
    private String name;    
    private String imgName;
    private ArrayList imgIndexes;
    /**
     * -1 never matches a column index, so no image is attached until setImageColumn is called.
     */
    private int imgColumn = -1; // default to no image
    private ArrayList disabledList;
    
    /**
     * @param type the input type, also used as the initial field name
     */
    public InputRenderer(String type) {
        // The type is also used as the initial name; getTableCellElement overwrites the name on
        // every call.
        super(type, type, DEFAULT_VALUE);
    }
    
    public void setFieldName(String nm) {
    	name = nm;
    }
    
    public void setAttachedImage(String img) {
    	imgName = img;
    }
    
    public void setImageIndex(ArrayList indexes)	{
    	imgIndexes = indexes;
    }
    
    public void setImageColumn(int col) {
    	imgColumn = col;	
    }

	public void setDisabledList(ArrayList list) {
		disabledList = list;
	}
	
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
    	
        SortTableModel tblmdl = (SortTableModel) table.getModel();
		// Throws ClassCastException if the table's model is not a SortTableModel.
		int mIdx = tblmdl.getModelRow(row);

		// Example: namespace "ns_", field name "qty", model row 4 gives "ns_qty4"; without a field
		// name, column 2 gives "ns_row4col2".
		if( name != null && !name.trim().equals("") ) {
			super.setName(table.getNamespace() + name + mIdx);
		} else {
			super.setName(table.getNamespace() + "row" + mIdx + "col" + column);
		}		                                
		
		String stringValue = DEFAULT_VALUE;
		if(value instanceof Date)
		{
			SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy");
			stringValue = formater.format(value);
		}
        else
			stringValue = defaultRenderer.getTableCellElement(table, value, row, column).toString();

        removeElement(VALUE_HASHCODE);

		setValue(stringValue);
		
        // Image lists hold model row indexes as strings, so row 4 must appear as "4".
        if( (imgColumn == column) && (imgIndexes != null) &&(imgIndexes.contains(String.valueOf(mIdx))) && (imgName!= null)) {
        	stringValue = imgName;
			addElement(VALUE_HASHCODE,stringValue);	
        }
		
		// Reset on every call because the instance is shared, otherwise a disabled row would
		// disable the rows after it.
		if( (disabledList != null) && (disabledList.contains(String.valueOf(mIdx))) )
			setDisabled(true);
		else
			setDisabled(false);

        return this;
    }

    public TDAttributes getTableCellAttributes(
            HtmlTable table,
            Object value,
            int row,
            int column) {
            // The same attributes are returned for every cell, whatever its value or position.
            return mTableCellAttributes;
    }

    public TDAttributes getTableCellAttributes() {
        return mTableCellAttributes;
    }

    public void setTableCellAttributes(TDAttributes tableCellAttributes) {
        mTableCellAttributes = tableCellAttributes;
    }
}
