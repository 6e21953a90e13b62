/*
 * Wraps each cell renderer of a portal HTML table in one shared decorator that adds CSS classes to
 * parent and child rows. getCellRenderer hands the base renderer to MyRenderer, which copies that
 * renderer's attributes and then picks one of eight style slots filled by setExpandStyleSheet. The
 * slot depends on the column and on whether the next model row is also a child. The table model
 * must be a SortParentChildTableModel, because the attribute code casts to it.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortParentChildTableModel;

import javax.swing.table.TableModel;

public class PatientListHtmlTable extends PortalHtmlTable {

	/**
	 * A single instance is reused for every cell, so each getCellRenderer call replaces the
	 * renderer it delegates to.
	 */
	MyRenderer myRenderer = new MyRenderer();
	/**
	 * Slots pair up by column: 0/1 for column 0, 2/3 for column 1, 4/5 for column 2 and 6/7 for
	 * later columns. An even slot applies when the next row is also a child, an odd slot when the
	 * child is the last of its run.
	 */
	private String[] styles = new String[8];
	private int order = 0;

	public PatientListHtmlTable(TableModel model, PortalColumnModel ctm) {
		super(model, ctm);
		// The Boolean class is looked up once and cached in the static field shared by both
		// constructors.
		setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
				: booleanClass, new PortalHtmlTable.MyBooleanRenderer(this));
	}

	public PatientListHtmlTable(TableModel model, PortalColumnModel ctm, int parentChild) {
		super(model, ctm, parentChild);
		setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
				: booleanClass, new PortalHtmlTable.MyBooleanRenderer(this));
	}

	public HtmlTableCellRenderer getCellRenderer(int viewRow, int viewColumn) {
       	myRenderer.setRenderer(super.getCellRenderer(viewRow, viewColumn));
		return myRenderer;
	}
	/**
	 * Fills slots in call order, so the third call sets styles[2]; calls after the eighth are
	 * ignored.
	 */
	public void setExpandStyleSheet(String style){
		if (order<8 && order>-1){
			styles[order] = style;
			order++;
		}
	}
	public class MyRenderer implements HtmlTableCellRenderer {

        public void setRenderer(HtmlTableCellRenderer renderer){
			mRenderer = renderer;
        }
		public Object getTableCellElement(HtmlTable table, Object value, int viewRow,
				int viewColumn) {
			return mRenderer.getTableCellElement(table, value, viewRow, viewColumn);
		}

		public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int viewRow,
				int viewColumn) {
			// Cleared first because the same attributes object is reused for every cell.
			mTDAttributes.clear();
			mTDAttributes.copy(mRenderer.getTableCellAttributes(table, value, viewRow, viewColumn));
			SortParentChildTableModel tableModel = (SortParentChildTableModel)table.getModel();
			int row = tableModel.getModelRow(viewRow);
			int sortrow = tableModel.getSortedModelRow(viewRow);
			int numRow = tableModel.getRowCount();
			// Lets the checks below skip the row+1 lookup on the last row.
			boolean lastRow = (row==numRow-1);
			
			// Example: child row 4 in column 1, with row 5 also a child, gets styles[2]; if row 4
			// is the last row, it gets styles[3].
			if (tableModel.isChildRow(row) && viewColumn ==0 && !lastRow && tableModel.isChildRow(row+1))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[0]);
			else if (tableModel.isChildRow(row) && viewColumn ==0 && (lastRow || !tableModel.isChildRow(row+1)))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[1]);
			else if (tableModel.isChildRow(row) && viewColumn ==1 && !lastRow && tableModel.isChildRow(row+1))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[2]);
			else if (tableModel.isChildRow(row) && viewColumn ==1 && (lastRow || !tableModel.isChildRow(row+1)))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[3]);
			else if (tableModel.isChildRow(row) && viewColumn ==2 && !lastRow && tableModel.isChildRow(row+1))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[4]);
			else if (tableModel.isChildRow(row) && viewColumn ==2 && (lastRow || !tableModel.isChildRow(row+1)))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[5]);
			else if (tableModel.isChildRow(row) && viewColumn >2 && !lastRow && tableModel.isChildRow(row+1))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[6]);
			else if (tableModel.isChildRow(row) && viewColumn >2 && (lastRow || !tableModel.isChildRow(row+1)))
				mTDAttributes.setClass(PatientListHtmlTable.this.styles[7]);
			else if (!tableModel.isChildRow(row) && tableModel.isExpanded(sortrow))
				mTDAttributes.setClass("mck-parentRow");
					
			
			int parentRow = tableModel.getParentModelRow(viewRow);
			int indexinch = tableModel.getParentIndexinChildren(sortrow);
			// Bold the child row at the parent's position among its children.
			if (tableModel.isChildRow(row) && (row == parentRow+indexinch))
				mTDAttributes.setStyle("font-weight: bold;");
            

			return mTDAttributes;
		}
		
		private HtmlTableCellRenderer mRenderer;
		private TDAttributes mTDAttributes = new TDAttributes();

	}
	
	/**
	 * Turns the checked ClassNotFoundException into an error, so the constructors need no throws
	 * clause.
	 */
	static Class classForName(String type) {
		try {
			return Class.forName(type);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

    static Class booleanClass;
	
}
