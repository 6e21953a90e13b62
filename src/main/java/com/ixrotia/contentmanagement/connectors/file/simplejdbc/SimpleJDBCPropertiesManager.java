/*
 * Reads document properties from one or more JDBC databases, as described by an XML configuration
 * file that is parsed when init(ServiceConfig) runs. ConfigHandler turns each connection element
 * into a PoolManager that holds a connection pool. That element's nested table element becomes a
 * Table with the path settings, property definitions and a map from property ID to column. Each
 * finished PoolManager is appended to pools. getDefinitions collects every table's definitions.
 * getProperty goes through getData, which, for each pool, builds a relative document path, selects
 * the matching row and converts mapped columns to the declared types. Only parsing fills pools, so
 * before init every lookup returns an empty list, an empty map or null.
 */
package com.ixrotia.contentmanagement.connectors.file.simplejdbc;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.file.PropertyUtils;
import com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager;
import com.ixrotia.contentmanagement.connectors.util.GenericPropertyDefinition;
import com.ixrotia.dom.SAXUtils;
import com.ixrotia.jdbc.ConnectionPoolConfiguration;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.InvalidConfigurationException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceConfiguration;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SimpleJDBCPropertiesManager is a SourcePropertiesManager that reads its properties from databases.
 * 	Each instance of this class reads an XML configuration file which is specified by the param
 * sourcepropertiesmanager.configfile in the init method.  This file declares the database
 * 	connections, the table holding the document paths of each connection, and the properties
 * 	together with the columns they are mapped to.
 * 
 * The file is parsed with a SAX parser.
 * 
 * The SimpleJDBCPropertiesManager assumes one table for each configured connection.
 */
public class SimpleJDBCPropertiesManager implements SourcePropertiesManager 
{
	/**
	 * PoolManager objects in configuration-file order, appended by ConfigHandler.endElement as
	 * each connection element closes; getDefinitions and getData both walk them in this order.
	 */
	private List pools = new ArrayList();
	
    /**
     * Path of the XML configuration file, taken from the init parameter; ConfigHandler also quotes
     * it in its parse error messages.
     */
    private String filepath;

    /**
     * ID of the service configuration, used here only to label log messages.
     */
    private String connectorID;
    
    /**
     * FOWARDSLASH and BACKSLASH are the only values a table's pathseparator attribute may have;
     * the first character becomes the table's separator.
     */
    public static final String FOWARDSLASH = "/";
    
    public static final String BACKSLASH = "\\";

    /**
     * pools stays empty until init(ServiceConfig) parses a configuration file.
     */
    public SimpleJDBCPropertiesManager()
    {
    }
    
    public List getDefinitions() throws ContentException
    {
    	// Definitions are concatenated table by table in pool order; since ConfigHandler rejects
    	// any repeated property ID in the file, each ID appears once in the result.
    	List defList = new ArrayList();
    	ListIterator connIt = pools.listIterator();
    	while (connIt.hasNext())
    	{
    		PoolManager conn = (PoolManager)connIt.next();
    		defList.addAll(conn.getTable().getDefs());
    	}
        return defList;
    }

    /**
     * The item path is ignored, so every item reports the same definitions.
     */
    public List getDefinitions(String itemPath) throws ContentException
	{
		return getDefinitions();
	}
    
    public Object getProperty(String itemPath, String propertyID) throws ContentException
    {
        // Stays null when no returned definition carries the ID, and is also null when getData
        // stored null for an unmapped, unreadable or absent value.
        Object property = null;
        
		// A null or empty ID is rejected before any connection is borrowed.
		if(StringUtils.isEmpty(propertyID))
		{
			Log.debug(this.getClass(), "FileSystemConnector", "FileSystemConnector " + connectorID + ": Requested property " + propertyID + " is null or empty.");
			throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[]{propertyID});
		}
        
        
		// With an ID given, getData restricts each pool's work to that one definition, so the map
		// normally holds at most one entry.
		Map propMap = getData(itemPath, propertyID);
		
		Set keySet = propMap.keySet();
		// An empty map occurs when no pools are configured, for example after init found no
		// configuration file.
		if (keySet == null || keySet.isEmpty())
		{
			return null;
		}
		
		// Keys are definition objects rather than IDs, so the value is found by scanning the keys
		// and comparing IDs; the first match wins.
		Iterator defIt = keySet.iterator();
		
		while (defIt.hasNext())
		{
			ConnectorPropertyDefinition def = (ConnectorPropertyDefinition)defIt.next();
			if (def != null && def.getID().equals(propertyID))
			{
				property = propMap.get(def);
				break;
			}
		}
		
       return property;
    }
    
    public Map getProperties(String itemPath) throws ContentException
    {
    	//not supported, always an empty map
    	return new TreeMap();
    }
    
    
    /**
     * 
     * @param itemPath -- Is the absolute path to the content
     * @param propertyID -- Optional, used to get back only one property.
     * 
     * @return Returns all the properties associated with a content.
     * @throws ContentException
     */
    private Map getData(String itemPath, String propertyID) throws ContentException
    {
    	// Keyed by ConnectorPropertyDefinition with converted column values, or null, as values;
    	// entries from every visited pool accumulate here.
    	HashMap properties = new HashMap();
    	
    	ListIterator poolIt = pools.listIterator();
    	
	    PoolManager pool = null;
	    // The JDBC handles are declared outside the loop so that the finally block can close
	    // whatever the current iteration opened.
	    Connection connection = null;
	    PreparedStatement preparedstatement = null;
	    ResultSet resultset = null;
		
	    ConnectorPropertyDefinition tmpdef = null;
	    
        String columnname = null;
        
        while (poolIt.hasNext())
        {
	        pool = (PoolManager)poolIt.next();
	        try
	        {
	
	        	// A connection is borrowed from this pool's pool for every item lookup and closed
	        	// again in the finally block of the same iteration.
	        	connection = pool.getPool().getConnection();
	
				Table table = pool.getTable();
	  
				// Converts platform separators to the table's separator, e.g. on Windows with a
				// '/' table, C:\docs\a.txt becomes C:/docs/a.txt; the converted value is also what
				// later pools see.
				itemPath = itemPath.replace(File.separatorChar, table.getPathSeparator());
				
	  
				// The relative path becomes the query's bound parameter, so it must match the
				// values stored in the document-path column exactly.
				String relativepath = PropertyUtils.getRelativePath(itemPath, table.getRootPath());
	  
				// Suffix for the log messages below, empty when all properties are requested.
				String propertLogString = (propertyID == null) ? "" : ": Requested property " + propertyID;
				
				//check to make sure our table and document path column names are available
				if (StringUtils.isEmpty(table.getDocPathCol()) || StringUtils.isEmpty(table.getName()))
				{
					Log.error(getClass(), "FileSystemConnector", "FileSystemConnector " + connectorID + propertLogString + " has configuration error. Some table information is missing.");
					throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0]);
				}
			  
				//check to make sure requested stuff isn't just root path
				if (StringUtils.isEmpty(relativepath))
				{
					Log.error(getClass(), "FileSystemConnector", "FileSystemConnector " + connectorID + propertLogString + " has configuration error. " + "Requested path cannot be" + " same as root path. Requested path : " + itemPath + " Root path : " + table.getRootPath());
					throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0]);
				}
				
				// Maps property IDs to column names; only properties declared with a columnname
				// attribute have an entry.
				Map columnmap = table.getLocationMap();
				ListIterator tmpdefs = table.getDefs().listIterator();
				
				String columns = "";
				//want a particular property
				if(!StringUtils.isEmpty(propertyID)) 
				{
					boolean founddef = false;
					while (tmpdefs.hasNext())
					{
						tmpdef = (ConnectorPropertyDefinition)tmpdefs.next();
	
						if (tmpdef != null)
						{
							if (tmpdef.getID().equals(propertyID))
							{
								// Replacing the iterator with a one-element list makes the result
								// loop below read only the requested property instead of every
								// definition of the table.
								ArrayList list = new ArrayList();
								list.add(tmpdef);
								tmpdefs = list.listIterator();
								founddef = true;
								break;
							}
						}
					}
					// When this table lacks the ID, the loop moves on while another pool remains
					// or a value was already collected; only the last pool throws, and only if
					// nothing was found. With three pools and the ID defined only in the first,
					// pools two and three just continue; with the ID defined nowhere, pool three
					// throws.
					if(!founddef)
					{
						//the property wasn't found
						if (poolIt.hasNext() || !properties.isEmpty())
							continue;
						Log.debug(this.getClass(), "FileSystemConnector", "FileSystemConnector " + connectorID + ": Requested property " + propertyID + " not found.");
						throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[]{propertyID});
					}
					// Holds a single column name that goes directly into the SELECT list.
					columns = (String)columnmap.get(propertyID);
					if (StringUtils.isEmpty(columns))
					{
						// this property is not mapped
						properties.put(tmpdef ,null);	      	
						// Returns at once without running a query or visiting the remaining pools;
						// the finally block still closes the borrowed connection.
						return properties;
					}
				}
				else
				{
					//they want all properties
					columns = "*";
				}
				
				//create the query, utilizing the path/location of where this thing 
				//is mapped to in the database.
				
				try
				{		
					// Table and column names come from the configuration and are concatenated;
					// only the relative path is bound. For table DOCS, path column PATH and mapped
					// column TITLE this gives SELECT TITLE FROM DOCS WHERE PATH = ?.
					String sql = "SELECT " + columns + " FROM " + table.getName() + " WHERE " 
	        				+ table.getDocPathCol() + " = ?";
					preparedstatement = connection.prepareStatement(sql);
					
					preparedstatement.setString(1, relativepath);
	  
					Log.debug(this.getClass(), "FileSystemConnector", "FileConnector Quesry String is :" + sql);
	        
					//execute the query and get the results
					resultset = preparedstatement.executeQuery();
	        
					//now we gotta map the values to the correct objects
					boolean noresults = false;
	        
					// Only the first matching row is read. With no row, each definition processed
					// below is still stored, with a null value.
					if (!resultset.next())
						noresults = true;
					Object result = null;
					while (tmpdefs.hasNext())
					{
						tmpdef = (ConnectorPropertyDefinition)tmpdefs.next();
	          			
						// Definitions lacking an ID or type get no map entry at all, unlike
						// unmapped ones, which are stored with null.
						if (tmpdef == null || tmpdef.getID() == null || tmpdef.getType() == null)
							continue;
						
						// Reset for each definition so that a value read for the previous property
						// cannot carry over.
						result = null;
						if (noresults)
						{
							result = null;
						}
						else
						{
							// In the all-properties case, definitions without a columnname
							// attribute fall through to null here.
							columnname = (String)columnmap.get(tmpdef.getID());
							if (StringUtils.isEmpty(columnname))
							{
								//we want all properties, and this one isn't mapped
								result = null;
							}
							else
							{		
								//the class of the column as defined in the config file.
								Class cls = tmpdef.getType();
								
								// The chain picks the first accessor whose Java class can be
								// assigned to the declared type, so order matters. A declared
								// Object matches the String test and is read with getString; a
								// declared Number matches the Integer test and is read with
								// getInt. The class fields are loaded on first use and then
								// reused.
								if (cls.isAssignableFrom(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
								{
									try
									{
										// A failure reading one column is logged and leaves that
										// property null, so the other properties of the row are
										// still read.
										result = resultset.getString(columnname);
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
								{
									try
									{
										// getInt returns 0 for SQL NULL, so wasNull is what turns
										// a NULL column into null instead of 0; the Boolean,
										// Short, Long and Double branches do the same.
										result = new Integer(resultset.getInt(columnname));
										if (resultset.wasNull())
											result = null;
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
								{
									try
									{
										result = new Boolean(resultset.getBoolean(columnname));
										if (resultset.wasNull())
											result = null;
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass))
								{
									try
									{
										// getDate yields a java.sql.Date, which is a
										// java.util.Date, or null for SQL NULL directly, so no
										// wasNull check is needed here or for BigDecimal and Blob.
										result = resultset.getDate(columnname);
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass))
								{
									try
									{
										result = new Short(resultset.getShort(columnname));
										if (resultset.wasNull())
											result = null;
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass))
								{
									try
									{
										result = new Long(resultset.getLong(columnname));
										if (resultset.wasNull())
											result = null;
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass))
								{
									try
									{
										result = new Double(resultset.getDouble(columnname));
										if (resultset.wasNull())
											result = null;
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else if (cls.isAssignableFrom(bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass))
								{
									try
									{
										result = resultset.getBigDecimal(columnname);
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								
								else if (cls.isAssignableFrom(blobClass == null ? (blobClass = loadClass("java.sql.Blob")) : blobClass))
								{
									try
									{
										result = resultset.getBlob(columnname);
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								else
								{
									try
									{
										// Any other declared type, such as java.sql.Timestamp, is
										// read as whatever object the driver returns and is kept
										// only if the check below accepts it.
										result = resultset.getObject(columnname);
									}
									catch (SQLException e)
									{
										Log.warning(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID());
										Log.debug(this.getClass(), "FileSystemConnector", "Fileconnector : " + connectorID + ", had problem trying to read proerty : " + tmpdef.getID(), e);
									}
								}
								//vrify that the classes are technically compatible
								if (!cls.isInstance(result))
								{
									result = null;
								}
							}
						}
						// Each processed definition gets an entry, even with a null value, so
						// callers can tell an unmapped or empty property from an unknown one.
						properties.put(tmpdef, result);
					}    	
				}	
				catch (SQLException sqle)
				{
					// A failure to prepare or run the query aborts the whole lookup, including any
					// pools not yet visited.
					Log.error(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception.");
					Log.debug(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception :", sqle);				
					throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0], sqle);
				}				
	        }
	        catch(Exception e)
	        {    	
	        	// ContentExceptions raised above, including the configuration checks, pass through
	        	// unchanged; any other exception, such as a runtime error from the pool, is logged
	        	// and wrapped.
	        	if (e instanceof ContentException)
	        		throw (ContentException)e;
	        	else
	        	{
			        Log.error(this.getClass(), "FileSystemConnector", "FileConnector " + connectorID +  "has encountered unexpected exception.");
			        Log.debug(this.getClass(), "FileSystemConnector", "FileConnector " + connectorID + "has encountered unexpected exception: ", e);
			        throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0], e);
	        	}
	        }
	        finally
	        {
	        	// Close failures for the result set and statement are recorded instead of thrown,
	        	// so the connection is still closed. A later failure overwrites an earlier one,
	        	// and an exception thrown from this block replaces any exception the try block was
	        	// already throwing.
	        	ContentException closefailure = null;
	        	//Need to make sure that all jdbc objects have been closed so 
	        	// that we don't have open cursors
		       try
		       {
		       if (resultset != null)
		       {
		       		resultset.close();
		       }
		       }
		       catch (SQLException e)
		       {
					Log.error(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception.");
					Log.debug(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception :", e);				
					closefailure = new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0], e);
		       }
		       try
		       {
		       if (preparedstatement != null)
		       {
		       		preparedstatement.close();
		       }
		       }
		       catch (SQLException e)
		       {
					Log.error(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception.");
					Log.debug(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception :", e);				
					closefailure = new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0], e);
		       }
	        	try
	        	{        	
		       if (connection != null)
		       {
		      		connection.close();
		       }
		       }
		       catch (SQLException e)
		       {
					Log.error(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception.");
					Log.debug(this.getClass(), "FileSystemConnector", "File connector " + connectorID + " has SQL Exception :", e);				
					// A failed connection close is thrown at once, ahead of any recorded
					// result-set or statement failure.
					throw new ContentException("ERROR_CANT_READ_ATTRIBUTES", new Object[0], e);       	
		       }	        
	        	if (closefailure != null)
	        		throw closefailure;
	        }
		}
		return properties;
    }



	/**
	 * Does nothing; configuration is read only by the ServiceConfig overload.
	 */
	public void init(ServiceConfiguration config)
	{
	}
    /**
     * Problems with the configuration file are logged, not thrown. A missing or unreadable file
     * leaves pools empty, and a parse failure keeps every connection finished before the failing
     * element.
     */
    public void init(ServiceConfig config)
    {
    	connectorID = config.getID();
    	filepath = config.getInitParameter("sourcepropertiesmanager.configfile");
    	if (!StringUtils.isEmpty(filepath))
    	{
	        File configfile = new File(filepath);
	        try
	        {
		        // The existence and readability check runs before the parser is created, so a bad
		        // path ends init with a single error message.
		        if(!configfile.isFile() || !configfile.canRead())
		        {
		            Log.error(this.getClass(), "FileSystemConnector", "Initialization not completed. Cannot find or read configuration file: " + filepath);
		            return;
		        }
	        }
	        catch(SecurityException e)
	        {
	            Log.error(this.getClass(), "FileSystemConnector", "Initialization not completed. Do not have permission to read configration file: " + filepath);
	            return;
	        }
        
			try
			{
				  File file = new File(filepath);
				  XMLReader xmlreader = SAXUtils.getSupportedXMLReader(true, file.getParentFile());
				  // Namespace processing makes the parser supply local names, which ConfigHandler
				  // matches element names against.
				  xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
				  ConfigHandler handler = new ConfigHandler(this);
				  xmlreader.setContentHandler(handler);
				  // Because the handler is also the error handler, warnings and recoverable errors
				  // are only logged and parsing continues; fatal errors still throw through
				  // DefaultHandler.fatalError.
				  xmlreader.setErrorHandler(handler);
				  // The absolute path is given to the parser as the document's system identifier.
				  InputSource inputsource = new InputSource(file.getAbsolutePath());
				  xmlreader.parse(inputsource);
			}
			catch (SAXParseException pe)
			{
				  Log.error(this.getClass(), "FileSystemConnector", "FileConnector SAXParseException: ", pe);
			}
			catch (SAXException e)
			{
				  // ConfigHandler reports configuration problems by wrapping an
				  // InvalidConfigurationException in a SAXException, so the wrapped exception's
				  // message is what gets logged.
				  Exception ex = e.getException();
				  Log.error(this.getClass(), "FileSystemConnector", ex.getMessage());
				  Log.debug(this.getClass(), "FileSystemConnector", "FileConnector has encountered the following error while initializing:", ex);
			
			}
			catch (IOException e)
			{
				Log.warning(this.getClass(), "FileSystemConnector", "IO Error when reading config file: ", e);
			}
			catch (Exception e)
			{
			   // Anything else thrown while parsing, such as a failed cast in ConfigHandler on
			   // elements that are not nested as expected, ends up logged here.
			   Log.error(this.getClass(), "FileSystemConnector", "FileConnector " + config.getID() +  " has encountered unexpected exception: ", e);
			   return;
			}
    	}
    	else
    	{
			Log.info(this.getClass(), "FileSystemConnector", "FileConnector " + config.getID() +  " has no config file.");        	    		
    	}
	}

    /**
     * Handles the SAX parsing events of the configuration file.
     */
    private static class ConfigHandler extends DefaultHandler
    {
		/**
		 * Supplied by the parser before any element event; its line number is included in every
		 * configuration error raised by startElement.
		 */
		Locator locator;
		/**
		 * Receives each finished PoolManager in its pools list and supplies filepath for the error
		 * messages.
		 */
		private final SimpleJDBCPropertiesManager parent;
	
		/**
		 * Tracks nesting: connection pushes a PoolManager, table pushes a Table on top, and
		 * property peeks at that Table. The file must nest property in table and table in
		 * connection, or a peek finds an empty stack or an object of the wrong type.
		 */
		Stack stack;
		
		/**
		 * Every epi-id seen in the whole file, across all tables and connections, so property IDs
		 * must be unique file-wide, not just within one table.
		 */
		List propIDslist;
	
		public ConfigHandler(SimpleJDBCPropertiesManager man)
		{
			super();
			parent = man;
			stack = new Stack();
			propIDslist = new ArrayList();
		}
	
		public void endDocument() throws SAXException
		{
			super.endDocument();
		}
		
		public void setDocumentLocator(Locator locator) 
		{
			this.locator = locator;
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{		
			if ("connection".equals(localName))
			{
				//gotta wrap the pool it in a nice little object
				Properties poolProperties = new Properties();	
				
				// Properties rejects null values, so the driver, url, user and password attributes
				// must all be present.
				poolProperties.setProperty("driver", attributes.getValue("driver"));			
				poolProperties.setProperty("url", attributes.getValue("url"));			
				poolProperties.setProperty("user", attributes.getValue("user"));			
				poolProperties.setProperty("password", attributes.getValue("password"));
				
				// The optional pool settings are copied only when present and are otherwise left
				// out of the configuration.
				if (attributes.getValue("poolsize") != null)
					poolProperties.setProperty("poolsize", attributes.getValue("poolsize"));
				if (attributes.getValue("lowerthreshold") != null)
					poolProperties.setProperty("lowerthreshold", attributes.getValue("lowerthreshold"));
				if (attributes.getValue("timeout") != null)
					poolProperties.setProperty("timeout", attributes.getValue("timeout"));
				if (attributes.getValue("lease") != null)
					poolProperties.setProperty("lease", attributes.getValue("lease"));
				if (attributes.getValue("sleep") != null)
					poolProperties.setProperty("sleep", attributes.getValue("sleep"));
				
				
				try
				{
					ConnectionPoolConfiguration connconfig = new ConnectionPoolConfiguration(poolProperties);
					// The pool is created while parsing, so a bad driver or an unreachable
					// database stops the parse at this element with its line number.
					PoolManager conn = new PoolManager(ConnectionPoolManager.createConnectionPool(connconfig));
					stack.push(conn);
				}	
				catch(InvalidConfigurationException e)
				{
					throw new SAXException(new com.ixrotia.contentmanagement.connectors.file.InvalidConfigurationException("SimpleJDBCPropertiesManager ERROR:Invalid configuration for file " + parent.filepath + ". Error in line " + locator.getLineNumber() + ".", false, null,e));
				} 
				catch (java.sql.SQLException ex)
				{
					throw new SAXException(new com.ixrotia.contentmanagement.connectors.file.InvalidConfigurationException("SimpleJDBCPropertiesManager ERROR:Invalid configuration for file " + parent.filepath + ". Error in line " + locator.getLineNumber() + ".", false, null,ex));
				}
			}
			if ("table".equals(localName))
			{
				//create a Table object, which is a "map" of a database table/view
				Table table = new Table();
			
				//table and column names are stored in upper case
				table.setName(attributes.getValue("name").toUpperCase());			
				
				//The root path of the docs in the DB
				table.setRootPath(attributes.getValue("rootpath"));
				
				// A missing attribute yields null, which equals neither allowed value and is
				// rejected as well.
				String ps = attributes.getValue("pathseparator");
				
				if (!(FOWARDSLASH.equals(ps)|| BACKSLASH.equals(ps)))
				{
					throw new SAXException(new com.ixrotia.contentmanagement.connectors.file.InvalidConfigurationException("SimpleJDBCPropertiesManager ERROR:Invalid configuration for file " + parent.filepath + ". Error in line " + locator.getLineNumber() + ". Invalid pathseparator value. Acceptable values are \"" + FOWARDSLASH + "\" and \"" + BACKSLASH + "\"", false, null));
				}			
				else
				{
					// getData substitutes this single character for the platform file separator.
					table.setPathSeparator(ps.charAt(0));
				}
								
				// Like the table name, the required document-path column is upper-cased; property
				// column names further down are stored as written.
				table.setDocPathCol(attributes.getValue("docpathcolumn").toUpperCase());
									
				// Attaches the table to the enclosing connection, which must be the top of the
				// stack at this point.
				PoolManager conn = (PoolManager)stack.peek();				
				conn.setTable(table);			
				// Pushed so that the nested property elements can peek at this table.
				stack.push(table);
	
			}
			
			if ("property".equals(localName))
			{	            
				String id = attributes.getValue("epi-id");  		
				if(propIDslist.contains(id))
				{ 
					throw new SAXException(new com.ixrotia.contentmanagement.connectors.file.InvalidConfigurationException("SimpleJDBCPropertiesManager ERROR:Invalid configuration for file " + parent.filepath + ". Duplicate property ID found in line " + locator.getLineNumber() + ".", false, null));
				}
				propIDslist.add(id);
	
				String typestr = attributes.getValue("type");
					
				// A type without a dot is taken as a java.lang name: Integer becomes
				// java.lang.Integer, while java.util.Date is used as given. The type attribute is
				// required.
				if (typestr.indexOf(".") == -1) 
					typestr = "java.lang." + typestr;
				
				Class type = null;
				
			    try
			    {
			        type = Class.forName(typestr);
			    }
			    catch(ClassNotFoundException ex)
			    {
			        throw new SAXException(new com.ixrotia.contentmanagement.connectors.file.InvalidConfigurationException("SimpleJDBCPropertiesManager ERROR:Invalid configuration for file " + parent.filepath + ". Class Not Found Error found in line " + locator.getLineNumber() + ".", false, null, ex));
			    }
			    
				// searchable stays null when the attribute is absent; otherwise Boolean.valueOf
				// makes it true only for the text true in any case. Properties are never writable.
				Boolean isSearchable = null;
				Boolean isWritable = new Boolean(false);
				if(!StringUtils.isEmpty(attributes.getValue("searchable")))
				{
				        isSearchable = Boolean.valueOf(attributes.getValue("searchable"));
				}
					ConnectorPropertyDefinition def = new GenericPropertyDefinition(id, type, 
				                                                  null, null, null, isSearchable, isWritable);
					Table table = (Table)stack.peek();			
					
					table.addDef(def);
	           
	           // Without a columnname the property is still defined but unmapped, so getData
	           // reports null for it.
	           if (!StringUtils.isEmpty(attributes.getValue("columnname")))
	        	{
	        		String columnname = attributes.getValue("columnname");
	        		table.addLocationMapping(id,columnname);    
	        	}
			}
		}
	
		public void endElement(String uri, String localName, String qName) throws SAXException
		{		
			super.endElement(uri, localName, qName);
	
			// Popping the table here leaves the connection's PoolManager on top, ready to be
			// popped when the connection element closes.
			if ("table".equals(localName))
			{
				stack.pop();		
			}
			
			//we done with the connection we pop that bad boy and store it. This will allow
			//us to have multiple top level connections, but still be able to utilize the stack
			if ("connection".equals(localName))
			{
				parent.pools.add(stack.pop());
			}
		}
	
		public void warning(SAXParseException e) throws SAXException
		{
			// Warnings and errors are only logged, so parsing goes on past them; only fatal errors
			// or the SAXExceptions thrown in startElement stop it.
			Log.warning(this.getClass(), "FileSystemConnector", "File connector configuration parsing problem at line " + e.getLineNumber() + ".");
			Log.debug(this.getClass(), "FileSystemConnector", "File connector configuration parsing problem at line " + e.getLineNumber() + ".", e);
		}
		
		public void error(SAXParseException e) throws SAXException
		{
		    Log.error(this.getClass(), "FileSystemConnector", "File connector configuration parsing problem at line " + e.getLineNumber() + ".");
		    Log.debug(this.getClass(), "FileSystemConnector", "File connector configuration parsing problem at line " + e.getLineNumber() + ".", e);
		}
    }
    
	
	/**
	 * Turns the checked ClassNotFoundException into an error so that getData's lazy class lookups
	 * can be written inline.
	 */
	static Class loadClass(String s)
	{
	    try
	    {
	        return Class.forName(s);
	    }
	    catch(ClassNotFoundException e)
	    {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
	
	/**
	 * Class caches shared by all instances and filled on first use by getData's type dispatch;
	 * each holds the class named in its loadClass call.
	 */
	static Class stringClass;
    static Class integerClass;
    static Class booleanClass;
    static Class dateClass;
    static Class shortClass;
    static Class longClass;
    static Class doubleClass;
    static Class bigDecimalClass;
    static Class blobClass;
}
