/*
 * Loads a user-table mapping from XML with a validating SAX parser. A table-map element supplies
 * the table name, and each column-map element maps a key attribute to a column name. Both
 * constructors configure the parser the same way and differ only in reading from a file path or
 * from an InputSource. getColumnName turns the "NONE" marker into null. Parse failures reach
 * callers as an IOException whose message lists the errors the callback collected.
 */
package com.ixrotia.users.jndiusermanager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JNDISchemaMap {

    /**
     * Column value meaning the key has no column; getColumnName reports it as null.
     */
    public static final String NONE = "NONE";
    
    /**
     * 用户表名
     * <table-map name="...">
     */
    protected String tableName;
    /**
     * 字段映射
     * <column-map name="..." >
     */
    protected Hashtable columnNames = new Hashtable();

    
    /**
     * 构造方法
     */
    public JNDISchemaMap(String userTableMap) throws IOException {
    	
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		SAXParser parser = null;
	
		try {
		    // 不解析外部实体
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
		    throw new IOException(e.getMessage());
		} catch (SAXException e) {
		    throw new IOException(e.getMessage());
		}
	
		XMLParserCallback callback = new XMLParserCallback(this);
	
		try {
		    parser.parse(new File(userTableMap), callback);
		} catch (SAXException e) {
		    // The message is built from the collected errors, not from e. For a plain I/O failure
		    // that list may be empty, leaving only the header line.
		    throw new IOException(callback.getErrorString());
		} catch (IOException e) {
		    throw new IOException(callback.getErrorString());
		}

	}

    /**
     * 构造方法 
     */
    public JNDISchemaMap(InputSource input) throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		SAXParser parser = null;
	
		try {
		    // 不解析外部实体
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
		    throw new IOException(e.getMessage());
		} catch (SAXException e) {
		    throw new IOException(e.getMessage());
		}

		XMLParserCallback callback = new XMLParserCallback(this);
	
		try {
		    parser.parse(input, callback);
		} catch (SAXException e) {
		    throw new IOException(callback.getErrorString());
		} catch (IOException e) {
		    throw new IOException(callback.getErrorString());
		}
	}


	// Getters ------------------------------------------------
    public String getTableName() {
		return tableName;
	}
	
	public String getColumnName(String key) {
		String value = (String) columnNames.get(key);
	
		// Missing keys and keys mapped to "NONE" both give null, so a column-map with name="NONE"
		// reads back as null.
		if (value == null || value.equals(NONE)) {
	    	value = null;
		}
	
		return value;
	}
	
	public Map getUnmodifiableColumns() {
		// Read-only view over the live table; "NONE" markers appear here unchanged.
		return Collections.unmodifiableMap(columnNames);
	}
	
	//--------------------------------------------------------
	static class XMLParserCallback extends HandlerBase {
	
		Vector errors;
		// 外层类对象
		private final JNDISchemaMap schemaMap;
	
		XMLParserCallback(JNDISchemaMap schemaMap) {
		    this.schemaMap = schemaMap;
		    errors = new Vector();
		}
	
		public void startElement(String name, AttributeList atts) throws SAXException {
		    if ("table-map".equals(name)) {
		    	//表名 table-map
				schemaMap.tableName = atts.getValue("name");
		    } else if ("column-map".equals(name)) {
		    	// 字段映射 column-map
				String key = atts.getValue("key");
				String columnName = atts.getValue("name");
				// A missing key or name attribute gives null, which Hashtable rejects with
				// NullPointerException. That exception leaves the constructor unwrapped, since
				// only SAXException and IOException are caught. A repeated key keeps the last
				// name.
				schemaMap.columnNames.put(key, columnName);
		    }
		}
	
		public void error(SAXParseException e) throws SAXException {
		    // Recoverable errors such as validation failures are only recorded; parsing continues
		    // and the constructor returns normally.
		    errors.addElement(e);
		}
	
		public void fatalError(SAXParseException e) throws SAXException {
		    errors.addElement(e);
		    // Rethrowing stops the parse, and the constructor turns it into an IOException.
		    throw e;
		}
	
		public boolean anyErrors() {
		    return (errors.size() > 0);
		}
	
		public String getErrorString() {
		    StringBuffer txt = new StringBuffer();
	
		    synchronized (errors) {
			txt.append("Errors while parsing user table map:\n");
			Enumeration enumeration = errors.elements();
	
			while (enumeration.hasMoreElements()) {
			    SAXParseException e = (SAXParseException) enumeration.nextElement();
	
			    String file = e.getSystemId();
			    int line = e.getLineNumber();
			    int column = e.getColumnNumber();
	
			    if (line > 0) {
				if (file != null) {
				    txt.append(file + ":");
				}
	
				txt.append(line);
	
				if (column > 0) {
				    txt.append("." + column);
				}
	
				txt.append(": " + e.getMessage() + "\n");
			    } else {
				txt.append(e.getMessage() + "\n");
			    }
			}
		    }
	
		    return txt.toString();
		}
	    }

}
