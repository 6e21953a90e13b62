package com.nortafen.hef.ihe.xds;

import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.HtmlTable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.registry.JAXRException;

public class StatusRenderer extends DefaultHtmlTableCellRenderer {
	
	protected Logger mLogger = 
		Logger.getLogger(StatusRenderer.class.getName());



	/**
	 * Return the object to be added to the HtmlTableCellElement.
	 * The implementation calls <code>getNullValue()</code>
	 * for all null values. All other values are converted to
	 * their status string.
	 */
	public Object getTableCellElement(HtmlTable table, Object value, int row, 
			int column) {

		// Both null cells and values whose status cannot be formatted render as getNullValue(). A
		// formatting failure is logged, not thrown.
		Object returnValue = getNullValue();

		if (value != null) {

			try {
				// Non-null values must be Integers; any other type throws ClassCastException.
				returnValue = XDSDocumentEntry.getStatusString((Integer) value);
				
			} catch (JAXRException e) {
				mLogger.log(Level.SEVERE, "Exception formatting status value.", e);
			}
		}

		return returnValue;
	}

}
