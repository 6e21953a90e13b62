package com.ixrotia.users.sqlusermanager;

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

/**
 * Holds mappings between logical and physical table and column names
 */
public class SQLSchemaMap {

  /**
   * A column-map with this name has no physical column, and getColumnName returns null for it.
   */
  public static final String NONE = "NONE";

  /**
   * Mapped table name
   */
  protected String tableName;

  /**
   * Mapped column names are values, unmapped names are keys
   */
  protected Hashtable columnNames = new Hashtable();

  /**
   * Create a new SQLSchemaMap based on the file passed to it.
   * @param fileName a file representing a user schema map.
   * @throws IOException if there is an error loading the XML file
   */
  public SQLSchemaMap(String fileName) throws IOException
  {
    /* Get the parser to scan the file */
    SAXParserFactory parser_factory = SAXParserFactory.newInstance();
    // Validation is on, so the file is checked against its DTD. Validation errors reach error()
    // and are collected while parsing continues.
    parser_factory.setValidating(true);
    SAXParser parser = null;
    try
    {
      // external entities are not resolved
      parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Parameter entities are turned off as well, not only general entities.
      parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = parser_factory.newSAXParser();
    }
    catch (ParserConfigurationException e)
    {
      // Parser setup failures become IOException and keep only the message.
      throw new IOException(e.getMessage());
    }
    catch (SAXException e)
    {
      throw new IOException(e.getMessage());
    }

    /* Parse the file */
    XMLParserCallback callback = new XMLParserCallback(this);
    try
    {
      parser.parse(new File(fileName), callback);
    }
    catch (SAXException e)
    {
      // SAX and I/O failures both report the collected errors. If nothing was collected, the text
      // is just the header line.
      throw new IOException(callback.getErrorString());
    }
    catch (IOException e2)
    {
      throw new IOException(callback.getErrorString());
    }

  }

  /**
   * Create a new SQLSchemaMap based on the InputSource passed to it.
   * @param source a source containing an XML schema map of database columns
   * @throws IOException if there is an error loading the XML file
   */
  public SQLSchemaMap(InputSource source) throws IOException
  {
    /* Get the parser to scan the file */
    SAXParserFactory parser_factory = SAXParserFactory.newInstance();
    parser_factory.setValidating(true);
    SAXParser parser = null;
    try
    {
      // external entities are not resolved
      parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = parser_factory.newSAXParser();
    }
    catch (ParserConfigurationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (SAXException e)
    {
      throw new IOException(e.getMessage());
    }

    /* Parse the file */
    XMLParserCallback callback = new XMLParserCallback(this);
    try
    {
      parser.parse(source, callback);
    }
    catch (SAXException e)
    {
      throw new IOException(callback.getErrorString());
    }
    catch (IOException e2)
    {
      throw new IOException(callback.getErrorString());
    }
  }

  /**
   * Get the mapped table name for this map
   *
   */
  public String getTableName()
  {
    return tableName;
  }

  /**
   * Get the mapped name for a column
   *
   * @param unmapped_column_name the unmapped column name
   */
  public String getColumnName(String unmapped_column_name)
  {
    // Keys are logical names and values are physical names.
    String name = (String)columnNames.get(unmapped_column_name);
    if (NONE.equals(name)) name = null;
    return name;
  }

  /**
   * Get a Map representing all of the column names and mappings
   *
   */
  public Map getUnmodifiableColumns()
  {
    // A read-only view, so later changes to columnNames show through.
    return Collections.unmodifiableMap(columnNames);
  }

  /**
   * Handles SAX parser callback events
   */
  static class XMLParserCallback extends HandlerBase
  {

    // Reference to the table map passed in
    private final SQLSchemaMap schemaMap;

    // errors during parsing
    Vector errors;

    /**
     * Constructs a new parser callback for the Schema Map file
     * @param aSchemaMap schema map that will store the results of this parser
     */
    XMLParserCallback(SQLSchemaMap aSchemaMap)
    {
      schemaMap = aSchemaMap;
      errors = new Vector();
    }

    /**
     * Handles new XML elements
     * @param name element name
     * @param atts element attributes
     */
    public void startElement(String name, AttributeList atts) throws SAXException
    {
      // The last table-map wins. A repeated column-map key replaces the earlier mapping. Other
      // elements are ignored.
      if ("table-map".equals(name))
      {
        schemaMap.tableName = atts.getValue("name");
      }
      else if ("column-map".equals(name))
      {
        String key = atts.getValue("key");
        String columnName = atts.getValue("name");
        schemaMap.columnNames.put(key, columnName);
      }
    }

    /**
     * Handles an XML parsing error
     */
    public void error(SAXParseException e) throws SAXException
    {
      // Recoverable errors are only recorded, so parsing continues.
      errors.addElement(e);
    }

    /**
     * Handles a fatal XML error
     */
    public void fatalError(SAXParseException e) throws SAXException
    {
      errors.addElement(e);
      // Rethrowing stops the parse; the constructor then turns it into IOException.
      throw e;
    }

    /**
     * Check to see if there have been any errors
     */
    public boolean anyErrors()
    {
      return (errors.size() > 0);
    }

    /**
     * Return any errors that occured as a string
     */
    public String getErrorString()
    {
      StringBuffer txt = new StringBuffer();
      // Holds the Vector's own lock while walking it.
      synchronized(errors)
      {
        txt.append("Errors while parsing user table map:\n");
        Enumeration enumeration = errors.elements();
        while(enumeration.hasMoreElements())
        {
          SAXParseException e = (SAXParseException)enumeration.nextElement();
          String file = e.getSystemId();
          int line = e.getLineNumber();
          int column = e.getColumnNumber();
          // Entries with a location read "file:line.column: message". For example, system id
          // map.xml, line 12, column 5 gives "map.xml:12.5: msg". Entries without a line number
          // give the message alone.
          if (line > 0)
          {
            if (file != null) txt.append(file+":");
            txt.append(line);
            if (column > 0) txt.append("."+column);
            txt.append(": "+e.getMessage()+"\n");
          }
          else
          {
            txt.append(e.getMessage()+"\n");
          }                             
        }
      }
      return txt.toString();
    }

  }

}
