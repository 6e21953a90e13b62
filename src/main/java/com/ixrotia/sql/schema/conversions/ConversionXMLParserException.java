/*
 * Collects every SAX error met while parsing a conversion file and reports them all in one
 * message, one line each.
 */
package com.ixrotia.sql.schema.conversions;

import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@SuppressWarnings("serial")
public class ConversionXMLParserException extends Exception {
  private Vector errors = new Vector();

  ConversionXMLParserException() {}

  void addError(SAXException ex) {
    errors.addElement(ex);
  }

  boolean anyErrors() {
    return errors.size() > 0;
  }

  public String getMessage() {
    StringBuffer txt = new StringBuffer();
    txt.append("Errors while parsing Conversion XML:\n");
    Enumeration enumeration = errors.elements();
    while (enumeration.hasMoreElements()) {
      SAXException saxEx = (SAXException) enumeration.nextElement();
      if (saxEx instanceof SAXParseException) {
        SAXParseException ex = (SAXParseException) saxEx;
        String file = ex.getSystemId();
        int line = ex.getLineNumber();
        int col = ex.getColumnNumber();
        if (line > 0) {
          if (file != null) {
            txt.append(file + ":");
          }
          txt.append(line);
          if (col > 0) {
            txt.append("." + col);
          }
          txt.append(": " + ex.getMessage() + "\n");
        } else {
          txt.append(ex.getMessage() + "\n");
        }
      } else {
        txt.append(saxEx.toString() + "\n");
      }
    }
    return txt.toString();
  }
}
