/*
 * Turns a cell value holding the pipe-encoded text of an HL7 v2.5 XCN field into "given surname"
 * text for an HTML table. Each call parses into a fresh XCN tied to one message and parser held
 * per renderer; null values take the inherited null placeholder, and parse failures yield "error"
 * plus a severe log entry.
 */
package com.nortafen.hef.html.hl7;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.GenericMessage;
import ca.uhn.hl7v2.model.v25.datatype.XCN;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;

import com.nortafen.hef.hl7v2.HEFPipeParser;
import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.HtmlTable;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Renders an HL7 v2.5 XCN field as "given name" followed by "surname".
 */
public class XCNRenderer extends DefaultHtmlTableCellRenderer
{
    DefaultModelClassFactory mMcf = new DefaultModelClassFactory();

    /**
     * Every XCN built here is attached to this one v2.5 generic message, which the datatype
     * constructor requires.
     */
    GenericMessage mMessage = new GenericMessage.V25(mMcf);

    HEFPipeParser mParser = new HEFPipeParser();

    private static Logger mLogger = Logger.getLogger(XCNRenderer.class.getName());

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.nortafen.hef.html.DefaultHtmlTableCellRenderer#getTableCellElement(com.nortafen.hef
     * .html.HtmlTable, java.lang.Object, int, int)
     */
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column)
    {
        String returnString = null;
        // This assumes that value is a String.
        if (value == null)
        {
            returnString = getNullValue();
        }
        else
        {
            try
            {
                XCN xcn = new XCN(mMessage);

                // Fills the XCN's components from the value, split by the parser's encoding.
                mParser.parseField(xcn, (String) value);

                // TODO: make this more robust.
                returnString = new StringBuffer().append(xcn.getGivenName().getValue()).append(
                        " ").append(xcn.getFamilyName().getSurname()).toString();
            } catch (HL7Exception e)
            {
                // A parse failure still fills the cell instead of propagating.
                returnString = "error";

                mLogger.log(Level.SEVERE, "Error parsing the field.", e);
            }
        }

        return returnString;
    }

}
