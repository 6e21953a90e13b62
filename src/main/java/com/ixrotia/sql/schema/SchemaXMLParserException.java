/*
 * Gathers the SAX errors of one parse and reports them as a single message. The parser adds errors
 * as they occur and throws this exception when any were gathered. getMessage writes a header and
 * then one line per error; a parse error with a positive line number gets a location prefix such
 * as "schema.xml:12.5: ", while other exceptions print their toString.
 */
package com.ixrotia.sql.schema;

import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SchemaXMLParserException extends java.lang.Exception {
	
	private Vector errors = new Vector();
	
	SchemaXMLParserException() {
		super();
	}
	
	void addError(SAXException e) {
		errors.addElement(e);
	}
	
	boolean anyErrors() {
		return errors.size()>0;
	}

	public String getMessage() {
		StringBuffer txt = new StringBuffer();
		txt.append("Errors while parsing SQL Schema:\n");
		for (Enumeration enumeration = errors.elements(); enumeration.hasMoreElements(); ) {
			SAXException saxEx = (SAXException) enumeration.nextElement();
			if (saxEx instanceof SAXParseException) {
				SAXParseException e = (SAXParseException) saxEx;
				String file = e.getSystemId();
				int line = e.getLineNumber();
				int column = e.getColumnNumber();
				if (line>0) {
					if (file!=null) txt.append(file+":");
					txt.append(line);
					if (column>0) txt.append("."+column);
					txt.append(": "+e.getMessage()+"\n");
				} else {
					txt.append(e.getMessage()+"\n");
				}
			} else {
				txt.append(saxEx.toString()+"\n");
			}
		}
		return txt.toString();
	}
}
