/*
 * Shows an array of JavaBeans as a table, one row per bean and one column per property of the
 * first bean's class except class. Each column's identifier is its PropertyDescriptor, and each
 * cell is read by calling the getter on that row's bean, so no cell data is copied; columns
 * without a descriptor fall back to the base model's stored arrays.
 */
package com.nortafen.hef.swing.table;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This table model provides a way to use JavaBeans to populate its data.
 * The rows correspond to the bean instances.  There is one property
 * per column.  The column names are the property names.
 *
 * 
 */
public class BeanTableModel extends BasicTableModel {

	protected Object[] mBeanData;

	private static Logger mLogger =
	    Logger.getLogger(BeanTableModel.class.getName());

	public BeanTableModel() {
		super();
	}

	public BeanTableModel(Object[] data) throws IntrospectionException {
		setBeanData(data);
	}

	public void setBeanData(Object[] data) throws IntrospectionException {
		if (data != null) {
			mBeanData = data;
		}else {
			mBeanData = new Object[0];
		}
		
		// Columns come only from the first bean's class; an empty array or a null first element
		// yields no columns.
		if(mBeanData.length > 0 && mBeanData[0] != null) {
			Class theClass = mBeanData[0].getClass();
			java.beans.BeanInfo bi =
				Introspector.getBeanInfo(theClass);
			
			PropertyDescriptor[] propertyDescriptors =
			    bi.getPropertyDescriptors();
			
			for (int i = 0; i < propertyDescriptors.length; i++) {
				if (!propertyDescriptors[i].getName().equals("class")) {
					// Column data stays null because values are read through the getter when
					// requested.
					addColumn(propertyDescriptors[i], null);
				}
			}
		}
	}

	public Object[] getBeanData() {
		return mBeanData;
	}
	
	public Object getBean(int row) {
		return mBeanData[row];
	}

	public Object getValueAt(int row, int col) {
		Object o = null;
		try {
			Object columnIdentifier = mColumnIdentifiers.get(col);
			if (columnIdentifier instanceof PropertyDescriptor) {
				o = ((PropertyDescriptor) columnIdentifier).
				    getReadMethod().invoke(mBeanData[row], null);
			}
			else {
				o = super.getValueAt(row, col);
			}
		}catch (Exception e) {
			String msg =
			    "Failed to get value for row " + row +
				", column " + col;
			mLogger.log(Level.SEVERE, msg, e);

			// Any failure, such as a property with no getter, logs the error and shows "error" in
			// the cell instead of throwing.
			o = "error";
		}
		return o;
	}

	/**
	 * The row count comes from the bean array because property columns store no data.
	 */
	public int getRowCount() {
		return mBeanData.length;
	}

	public String getColumnName(int col) {
		String name;
		Object columnIdentifier =
		    mColumnIdentifiers.get(col);
		if (columnIdentifier instanceof PropertyDescriptor) {
			name = ((PropertyDescriptor) columnIdentifier).getName();
		}
		else {
			name = super.getColumnName(col);
		}
		return name;
	}
}
