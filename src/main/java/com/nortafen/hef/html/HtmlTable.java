/*
 * Turns a Swing TableModel into an ECS HTML table: a column model maps each view column to a model
 * column, and build() emits one header row followed by one TR per model row. Each cell is rendered
 * by its column's own renderer, or else by a default renderer looked up by the column's class and
 * then its superclasses. Header renderers, cell renderers and the view-to-model index array are
 * computed on first use and then cached. Column model changes made after that first use are not
 * reflected. Row CSS classes cycle through an optional style list.
 */
package com.nortafen.hef.html;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.TableModel;

import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * The ECS-derived swing JTable replacement component.
 * It wraps an ECS table object that represents a table in HTML page.
 * It uses a TableModel and an HtmlTableColumnModel to generate rows and cell values.
 */
public class HtmlTable extends Table {

	protected TableModel mTableModel;

	protected HtmlTableColumnModel mColumnModel;

	// Cached renderers, built lazily per column
	private HtmlTableCellRenderer[] mHeaderRenderers;
	private HtmlTableCellRenderer[] mCellRenderers;

	/**
	 * Cached mapping from view column position to model column index, filled by
	 * getModelColumnIndexes.
	 */
	private int[] mModelColumnIndexes;

    private String mNamespace = "";
    private String mHtmlFormName = "";

	private ArrayList mStyleList;

	private static final DefaultHtmlTableCellRenderer DEFAULT_HEADER_RENDERER =
		new DefaultHtmlTableCellRenderer();

	private static final DefaultHtmlTableCellRenderer DEFAULT_RENDERER =
		new DefaultHtmlTableCellRenderer();

	private static final HtmlTableCellRenderer DEFAULT_BOOLEAN_RENDERER = new BooleanRenderer();
	private static final DateRenderer DEFAULT_DATE_RENDERER = new DateRenderer();


	/**
	 * Maps a Class to its default renderer; getDefaultRenderer walks superclasses, so an Integer
	 * column falls back to the Number entry and a String column to the Object entry.
	 */
	protected transient HashMap mDefaultRenderers = new HashMap();

	private TR thTr = new TR();
	
	public HtmlTable(TableModel dm) {
		this(dm, null);
	}

	public HtmlTable(TableModel dm, HtmlTableColumnModel cm) {
		super();

		// Field initializers have already run after super(), so mDefaultRenderers exists here and
		// can be filled before the models are assigned.
		initializeLocalVars();

		// Must be assigned before createDefaultColumnModel, which reads the model through
		// getModel() to count its columns.
		mTableModel = dm;
		
		if (cm == null) {
			mColumnModel = createDefaultColumnModel();
		} else {
			mColumnModel = cm;
		}
	}

	public void setRowStyles(ArrayList list) {
		mStyleList = list;
	}

	protected int[] getModelColumnIndexes() {
		if (mModelColumnIndexes == null) {
			int columnCount = this.getColumnCount();
			mModelColumnIndexes = new int[columnCount];
			
			for (int col = 0; col < columnCount; col++) {
				if (mColumnModel != null) {
					mModelColumnIndexes[col] = convertColumnIndexToModel(col);
				} else {
					mModelColumnIndexes[col] = col;
				}
			}
		}
		return mModelColumnIndexes;
	}

	protected HtmlTableCellRenderer[] getHeaderRenderers() {
		if (mHeaderRenderers == null) {
			int columnCount = this.getColumnCount();
			mHeaderRenderers = new HtmlTableCellRenderer[columnCount];
			for (int col = 0; col < columnCount; col++) {
				if (mColumnModel != null) {
					mHeaderRenderers[col] = mColumnModel.getColumn(col).getHeaderRenderer();
				}
				// A column without its own header renderer shares the static default instance.
				if (mHeaderRenderers[col] == null) {
					mHeaderRenderers[col] = DEFAULT_HEADER_RENDERER;
				}
			}
		}
		return mHeaderRenderers;
	}

	public void build() {
        int columnCount = this.getColumnCount();
        HtmlTableCellRenderer[] headerRenderers = this.getHeaderRenderers();

		StringBuffer thBuff = new StringBuffer();
        	
    	for (int col = 0; col < columnCount; col++) {

	        Object headerValue = this.getColumnName(col);

	        thBuff.append("<th>");
            thBuff.append(headerRenderers[col].getTableCellElement(this, headerValue, 1, col).toString());
            thBuff.append("</th>");
	    }

	    // All header cells are joined into one string and added to the header row as a single
	    // element.
	    thTr.addElement(thBuff.toString());   	

	    // Add the Table Header first
        this.addElement(thTr);

        // Build the rest of the rows
		int rowCount = mTableModel.getRowCount();

		for (int row = 0; row < rowCount; row++) {
			TR tdTr = new TR();
						
			// With styles ["odd","even"], row 3 gives 3 % 2 = 1, so the row gets class "even";
			// with no styles the TR has no class attribute.
			String style = this.getClass(row);
			if (style != null) {
				tdTr.setClass(style);				
			}

			buildRow(row, tdTr);
			this.addElement(tdTr);
		}
	}

	protected void buildRow(int row, TR tr) {
		StringBuffer tdBuff = new StringBuffer();

		int columnCount = this.getColumnCount();
		int[] modelColumnIndexes = this.getModelColumnIndexes();

		for (int col = 0; col < columnCount; col++) {
			// The row index is used as is, but the column is translated to its model index so
			// reordered columns read the right data.
			Object cellValue = mTableModel.getValueAt(row, modelColumnIndexes[col]);
			HtmlTableCellRenderer cr = this.getCellRenderer(row, col);

            tdBuff.append("<td");
			TDAttributes attributes = cr.getTableCellAttributes(this, cellValue, row, col);
	        if (attributes != null) {
        	    tdBuff.append(attributes.toString());
            }
            tdBuff.append(">");

            // The returned element is appended at once, so renderers that reuse one mutable
            // element per call, such as InputRenderer, are serialized before the next cell changes
            // them.
            tdBuff.append(cr.getTableCellElement(this, cellValue, row, col));
            tdBuff.append("</td>");

	    }

	    tr.addElement(tdBuff.toString());

	}
	
	public int getColumnCount() {
		return this.getColumnModel().getColumnCount();
	}

	public String getColumnName(int col) {
		String columnName;
		// A header value set on the column takes precedence over the model's column name.
		if ( (mColumnModel != null) && (mColumnModel.getColumn(col).getHeaderValue() != null) ) {
			columnName = mColumnModel.getColumn(col).getHeaderValue().toString();
		} else {
			columnName = mTableModel.getColumnName(this.getModelColumnIndexes()[col]);
		}
		return columnName;
	}

	public Class getColumnClass(int column) {
		return getModel().getColumnClass(convertColumnIndexToModel(column));
	}

	public TableModel getModel() {
		return mTableModel;
	}

	public HtmlTableColumnModel getColumnModel() {
		return mColumnModel;
	}
	public TR getThTr() {
		return thTr;
	}

	public HtmlTableCellRenderer getCellRenderer(int row, int column) {
		// The row is ignored: every cell in a column uses the same renderer.
		return getCellRenderers()[column];
	}

	protected HtmlTableCellRenderer[] getCellRenderers() {
		if (mCellRenderers == null) {
			int columnCount = this.getColumnCount();
			mCellRenderers = new HtmlTableCellRenderer[columnCount];
			for (int col = 0; col < columnCount; col++) {
				HtmlTableColumn tableColumn = this.getColumnModel().getColumn(col);
				mCellRenderers[col] = tableColumn.getCellRenderer();
				if (mCellRenderers[col] == null) {
					// Example: an Integer column with no Integer entry resolves through its
					// superclass to the Number entry, a NumberRenderer.
					mCellRenderers[col] = this.getDefaultRenderer(this.getColumnClass(col));
				}
			}
		}
		return mCellRenderers;
	}

	public void setDefaultRenderer(Class columnClass, HtmlTableCellRenderer renderer) {
		if (renderer != null) {
			mDefaultRenderers.put(columnClass, renderer);
		} else {
			// Removing an entry makes lookups for that class fall through to its superclass's
			// renderer.
			mDefaultRenderers.remove(columnClass);
		}
	}

	public HtmlTableCellRenderer getDefaultRenderer(Class columnClass) {
		if (columnClass == null) {
			// Reached after passing Object, or for an interface type, whose superclass is null, so
			// such a column gets no renderer.
			return null;
		} else {
			Object renderer = mDefaultRenderers.get(columnClass);
			if (renderer != null) {
				return (HtmlTableCellRenderer)renderer;
			} else {
				return getDefaultRenderer(columnClass.getSuperclass());
			}
		}
	}

	public int convertColumnIndexToModel(int viewColumnIndex) {
		// Negative indexes are passed back unchanged instead of being looked up in the column
		// model.
		if (viewColumnIndex < 0) {
			return viewColumnIndex;
		}
		return this.getColumnModel().getColumn(viewColumnIndex).getModelIndex();
	}

	public void setNamespace(String nspace) {
		mNamespace = nspace;
	}
	
    public void setHtmlFormName(String formname) {
        mHtmlFormName = formname;
    }

    public String getNamespace() {
   		return mNamespace;
	}
	
    public String getHtmlFormName() {
    	return mHtmlFormName;
    }
    
	private void setLazyValue(HashMap h, Class c, String className) {
	}

	private void setLazyRenderer(Class c, String className) {
		setLazyValue(mDefaultRenderers, c, className);
	}	


	protected void createDefaultRenderers() {
		this.setDefaultRenderer(Object.class, DEFAULT_RENDERER);
		this.setDefaultRenderer(Boolean.class, DEFAULT_BOOLEAN_RENDERER);
		this.setDefaultRenderer(java.util.Date.class, DEFAULT_DATE_RENDERER);

		// Unlike the other defaults, each table gets its own NumberRenderer instance rather than a
		// shared static one.
		this.setDefaultRenderer(Number.class, new NumberRenderer());

	}

	protected void initializeLocalVars() {
		createDefaultRenderers();
	}

	protected HtmlTableColumnModel createDefaultColumnModel() {
		TableModel tm = this.getModel();
		HtmlTableColumnModel newColumnModel = new DefaultHtmlTableColumnModel();

		// One column per model column, each created with model position i, so view order starts
		// out equal to model order.
		for (int i = 0; i < tm.getColumnCount(); i++) {
			newColumnModel.addColumn(new HtmlTableColumn(i));
		}

		return newColumnModel;
	}

	private String getClass(int row) {
		
		String style = null;
		
		// A null or empty style list yields null, so no class is set on the row.
		if( (mStyleList != null) && (mStyleList.size() > 0) ) {
			int size = mStyleList.size();
			style = (String) mStyleList.get(row % size);
		}
		
		return style;	
	}

}
