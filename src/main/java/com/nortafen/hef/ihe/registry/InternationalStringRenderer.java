package com.nortafen.hef.ihe.registry;

import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.HtmlTable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.InternationalString;

/*
 * Renders a JAXR InternationalString as its value.
 */
public class InternationalStringRenderer extends DefaultHtmlTableCellRenderer
{
    protected Logger mLogger = Logger.getLogger(InternationalStringRenderer.class.getName());

    /**
     * Returns the value of the InternationalString, or the null value if the cell value or its
     * string value is null or cannot be read.
     */
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column)
    {
        // Starting from the null value makes a null cell, a null string and a read failure all
        // render the same way.
        Object returnValue = getNullValue();

        if (value != null)
        {
            try
            {
                InternationalString isValue = (InternationalString) value;

                String str = isValue.getValue();
                if (str != null)
                    returnValue = str;
            } catch (JAXRException e)
            {
                String msg = "Exception getting InternationalString value.";
                // The failure is only logged, and the method still returns the null value.
                mLogger.log(Level.SEVERE, msg, e);
            }
        }
        return returnValue;
    }
}
