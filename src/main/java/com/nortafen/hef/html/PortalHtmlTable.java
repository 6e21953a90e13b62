/*
 * Renders a sortable table model as HTML. Boolean cells become checkboxes. A cell's renderer is
 * wrapped in its column's link renderer when a PortalColumn supplies one. Each row starts with a
 * named anchor. Checkbox values, IDs and row anchors use the row index mapped through the sort
 * model, prefixed with the table namespace.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortTableModelInterface;

import javax.swing.table.TableModel;

import org.apache.ecs.html.TR;

public class PortalHtmlTable extends SortHtmlTable {

	public PortalHtmlTable(TableModel aDataModel, PortalColumnModel aColumnModel) {
		super(aDataModel, aColumnModel);
		// The Boolean class is looked up once and cached in the static field, so later tables
		// reuse it.
		setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, new MyBooleanRenderer(this));
	}

	public PortalHtmlTable(TableModel aDataModel, PortalColumnModel aColumnModel, int dummy) {
		super(aDataModel, aColumnModel, dummy);
		setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, new MyBooleanRenderer(this));
	}

	public void build() {
		super.build();
	}

	public static class MyBooleanRenderer extends BooleanRenderer{

		private final PortalHtmlTable portalHtmlTable;
		private String NULL_VALUE;

		public MyBooleanRenderer(PortalHtmlTable portalHtmlTable){
			this.portalHtmlTable = portalHtmlTable;
			NULL_VALUE = "&nbsp;";
		}

		public Object getTableCellElement(HtmlTable table, Object o, int i, int j) {
			// The superclass result is ignored, and this renderer itself is returned as the cell
			// element.
			super.getTableCellElement(table, o, i, j);
			SortTableModelInterface etm = (SortTableModelInterface)table.getModel();

			// Despite its name, this holds the model row for view row i. With namespace "ns",
			// model row 3 and column 2, the ID is "nscheck3" and the click handler calls
			// nshandleTableCell(3,2).
			int iModelColumn = etm.getModelRow(i);

			if(o != null){
				setType("CHECKBOX");
				setName("checkbox");
				setValue(iModelColumn);
				setID(table.getNamespace() + "check" + iModelColumn);
				setOnClick("javascript:" + table.getNamespace() + "handleTableCell(" + iModelColumn + "," + j + ");");

				return this;
			}

			// A null cell gets a non-breaking space instead of a checkbox.
			return NULL_VALUE;
		}
	}


	public HtmlTableCellRenderer getCellRenderer(int aRow, int aColumn) {
		HtmlTableCellRenderer r = super.getCellRenderer(aRow, aColumn);
		HtmlTableColumn c = getColumnModel().getColumn(aColumn);
		// Wrapping happens only for a PortalColumn with a non-null link renderer, which then
		// receives the original renderer.
		if (c instanceof PortalColumn) {
			LinkRenderer l = ((PortalColumn) c).getLinkRenderer();
			if (l != null) {
				l.setValueRenderer(r);
				r = l;
			}
		}
		return r;
	}



	protected void buildRow(int aRowNumber, TR aTR) {
		// The anchor is added before the superclass adds the cells, so it comes first in the row,
		// for example "nsRow3".
		aTR.addElement("<a name='" + getRowName(getNamespace(), getRowMap()[aRowNumber]) + "'></a>");
		super.buildRow(aRowNumber, aTR);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked lookup failure is rethrown as an unchecked error.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	public static String getRowName(String aNamespace, int aRow) {
		return aNamespace + "Row" + aRow;
	}

	static Class booleanClass;
	HtmlTableCellRenderer myDefaultRenderer = new DefaultHtmlTableCellRenderer();


}
