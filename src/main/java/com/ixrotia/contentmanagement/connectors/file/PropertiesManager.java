package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps per-document properties in the MetaStore under
 * contentmanagement/fileconnector/<connectorID>. Standard properties are keyed by
 * ConnectorPropertyDefinition and custom properties by String ID, both inside one
 * ContentProperties object per document.
 */
public class PropertiesManager
{
	//fields
	private MetaStoreFolder rootFolder;
	private SourcePropertiesManager sourcePropertyManager;
	private String connectorID;
	
	//defaults
	public static final String DEFAULT_SOURCE_PROPERTY_MANAGER = "com.ixrotia.contentmanagement.connectors.file.DefaultSourcePropertiesManager";
	
	/**
	 * These are filled lazily by loadClass on first use and reused afterwards.
	 */
	static Class sourcePropertiesManagerClass;
	static Class integerClass;
	static Class booleanClass;
	static Class dateClass;
	static Class shortClass;
	static Class longClass;
	static Class doubleClass;
	static Class bigDecimalClass;
	static Class urlClass;

	/**
	 * Constructor, initalizes some basic property settings, and creates and
	 * initializes the SourcePropertiesManager.
	 * @param config Service Configuration details.
	 */
	public PropertiesManager (ServiceConfig config)
	{		
		// The connector ID names this connector's own MetaStore folder below, so connectors never
		// share property documents.
		connectorID = config.getID();
		
		//Figure out what sourcepropertiesmanager definition we are using
		String propMgrStr = config.getInitParameter("sourcepropertiesmanager");
		// A missing or empty sourcepropertiesmanager setting selects the default manager without
		// any reflection.
		if (StringUtils.isEmpty(propMgrStr))
		{
			sourcePropertyManager = new DefaultSourcePropertiesManager();
		}
		else
		{
			// Any Throwable while loading or instantiating the configured class falls back to the
			// default. Examples are an unknown name, no public no-argument constructor, or a
			// failing static initializer. A bad setting therefore never stops construction.
			try
			{
				Class spMgrClass = Class.forName(propMgrStr);
				// Only a class assignable to SourcePropertiesManager is instantiated, so the cast
				// below cannot fail.
				if (spMgrClass != null
						&& (sourcePropertiesManagerClass == null ? sourcePropertiesManagerClass = 
							loadClass("com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager") :
								sourcePropertiesManagerClass).isAssignableFrom(spMgrClass))
					sourcePropertyManager = (SourcePropertiesManager)spMgrClass.newInstance();
				else
				{
					Log.info(getClass(), "FileSystemConnector", "FileSystemConnection.init(): " + connectorID
							+ " sourcepropertiesmanager setting is" + "unassignable, "
							+ "DefaultSourcePropertiesManager will be used.");
					sourcePropertyManager = new DefaultSourcePropertiesManager();
				}
			}
			catch (Throwable t)
			{
				Log.info(getClass(), "FileSystemConnector", "Cannot find the " + "SourcePropertiesManager "
						+ "classe defined in " + "properties file, using" + " DefaultSourcePropertiesManager.");
				sourcePropertyManager = new DefaultSourcePropertiesManager();
			}
		}

		// init runs for whichever manager was chosen, including the default, before any property
		// lookups.
		sourcePropertyManager.init(config);

		// Every property document lives below the per-connector folder resolved here.
		rootFolder = MetaStore.getDefaultMetaStore().getRootFolder();
		rootFolder = rootFolder.getFolder("contentmanagement/fileconnector", true);
		rootFolder = rootFolder.getFolder(connectorID, true);
	}

	/**
	 * Returns the set of ConnectorPropertyDefinition's defined by
	 * the SourcePropertyManager.
	 * @param context The connector context to use.
	 * @return List of definitions.
	 * @throws ContentException
	 */
	List getDefinitions(ConnectorContext context)
		throws ContentException
	{
		return sourcePropertyManager.getDefinitions();
	}
	
	/**
	 * Returns the List of definitions based on the properties defined
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @return List of definitions.
	 * @throws ContentException
	 */
	List getDefinitions(ConnectorContext context, FileDocument doc)
		throws ContentException
	{
		// Definitions depend only on the file's absolute path; the context is not consulted.
		return sourcePropertyManager.getDefinitions(doc.document.getAbsolutePath());
	}
	
	/**
	 * Returns the Custom properties for a FileDocument. (Stored in the
	 * ContentProperties object).
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @return Map of custom properties.
	 * @throws ContentException
	 */
	Map getCustomProperties(ConnectorContext context, FileDocument doc)
		throws ContentException
	{
		Map returnMap = new HashMap();
		
		// The first character of the document path is dropped, for example "/docs/a.txt" gives
		// "docs/a.txt". An empty path throws StringIndexOutOfBoundsException.
		String containerPath = doc.getPath().substring(1);
		MetaStoreDocument propDoc = rootFolder.getFolder(containerPath, true).getDocument(doc.getName(), true);
		
		Object obj = propDoc.getObject();
		// If nothing is stored yet, or the stored object is of another type, the result is an
		// empty map and nothing is written.
		if (obj != null && obj instanceof ContentProperties)
		{
			ContentProperties contentProp = (ContentProperties)obj;
			if (contentProp.getCustomproperties() != null)
				returnMap = contentProp.getCustomproperties();
		}
		return returnMap;
	}

	/**
	 * Returns a single Custom property for a FileDocument. (Stored in the
	 * ContentProperties object).
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @param propertyID The property in question
	 * @return Object representing the value of the property.
	 * @throws ContentException
	 */
	Object getCustomProperty(ConnectorContext context, FileDocument doc, String propertyID)
		throws ContentException
	{
		// A null ID returns null without touching the MetaStore.
		if (propertyID == null)
			return null;
		
		Map custprops = getCustomProperties(context, doc);		
		return custprops.get(propertyID);
	}
	
	/**
	 * Returns a set of names for all custom properties.
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @return Set of names (Strings) for the properties.
	 * @throws ContentException
	 */
	Set getCustomPropertyNames(ConnectorContext context, FileDocument doc)
		throws ContentException
	{
		// Keys are copied into a new set, so callers can change the result without touching the
		// property map.
		Set returnset = new HashSet();
		Iterator origIt = getCustomProperties(context, doc).keySet().iterator();
		
		while (origIt.hasNext())
		{
			returnset.add(origIt.next());
		}
		
		return returnset;
	}

	/**
	 * Returns the property by the property ID.
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @param propertyID The property in question
	 * @return Object representing the value of the property.
	 * @throws ContentException
	 */
	Object getProperty(ConnectorContext context, FileDocument doc, String propertyID)
		throws ContentException
	{
		// An unknown ID is an error here, whereas getCustomProperty returns null for it.
		ConnectorPropertyDefinition def = getPropertyDefinitionByID(context, doc, propertyID);
		if (def == null)
			throw new PropertyNotSupportedException("ERROR_CANT_READ_ATTRIBUTES", new Object[]{propertyID});
		
		Map props = getProperties(context, doc);
		Object returnobj = props.get(def);
		
		// A stored value that is not an instance of the definition's type comes back as null
		// rather than as the wrong type.
		if (def.getType() != null && def.getType().isInstance(returnobj))
			return returnobj;
		else
			return null;
	}
	
	/**
	 * Returns a map populated with the standard properties stored in the
	 * ContentProperties object; if none are stored yet, they are fetched
	 * from the SourcePropertiesManager and stored.
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @return Map of (ConnectorPropertyDefinition, Object) standard properties.
	 * @throws ContentException
	 */
	Map getProperties(ConnectorContext context, FileDocument doc)
		throws ContentException
	{
		Map returnMap = new HashMap();
		
		String containerPath = doc.getPath().substring(1);
		MetaStoreDocument propDoc = rootFolder.getFolder(containerPath, true).getDocument(doc.getName(), true);
		
		ContentProperties contentProp;
		Object obj = propDoc.getObject();
		boolean getExternal = false;
		
		// An existing ContentProperties object is reused, so its custom properties survive the
		// write below.
		if (obj != null && obj instanceof ContentProperties)
		{
			contentProp = (ContentProperties)obj;
			
			if (contentProp.getStandardproperties() != null)
			{
				returnMap = contentProp.getStandardproperties();
			}
			else
				getExternal = true;
		}
		else
		{
			contentProp = new ContentProperties();
			getExternal = true;
		}
		
		// Standard properties are read from the source only once and then saved. Later calls
		// return the saved map, even if the file has changed since.
		if (getExternal)
		{
			returnMap = sourcePropertyManager.getProperties(doc.document.getAbsolutePath());
			contentProp.setStandardproperties(returnMap);
			propDoc.setContents(contentProp);
		}
		
		return returnMap;
	}
	
	/**
	 * Updates the properties for a Content Index Document
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @param propertyMap The map of properties to place into the document.
	 */
	void updatePropertiesFromIndexing(ConnectorContext context, FileDocument doc, Map propertyMap)
	{
		// A null map leaves the stored properties unchanged, and so does an empty one (see below).
		if (propertyMap == null)
			return;
		
		String containerPath = doc.getPath().substring(1);
		MetaStoreDocument propDoc = rootFolder.getFolder(containerPath, true).getDocument(doc.getName(), true);
		
		ContentProperties contentProp;
		Object obj = propDoc.getObject();

		if (obj != null && obj instanceof ContentProperties)
		{
			contentProp = (ContentProperties)obj;
		}
		else
			contentProp = new ContentProperties();
		
		//split the map into custom and standard properties
		//custom with string key, standard with ConnectorPropertyDefinition
		Set indexedKeys = propertyMap.keySet();
		// A non-empty map replaces both stored maps entirely. Properties missing from propertyMap
		// are dropped.
		if (!indexedKeys.isEmpty())
		{
			HashMap custProps = new HashMap();
			HashMap standProps = new HashMap();
			
			// Only IDs that match a definition appear in IDMap; every other key is stored as a
			// custom property.
			Map IDMap = getDefinitionsFromIDs(context, doc, indexedKeys);
			Map oldStandardMap = contentProp.getStandardproperties();
			
			//we need to get our key from ID to ID or ConnectorPropertyDefinition
			Iterator idIt = indexedKeys.iterator();
			String tmpID; Object value;
			while (idIt.hasNext())
			{
				// Keys must be Strings; any other key type throws ClassCastException.
				tmpID = (String)idIt.next();
				value = propertyMap.get(tmpID);
				
				if (IDMap.containsKey(tmpID))	//its a ConnectorPropertyDefinition
				{
					ConnectorPropertyDefinition def = (ConnectorPropertyDefinition)IDMap.get(tmpID); 
					// If conversion fails, the value previously stored for this definition is
					// kept. An unparsable indexed string therefore does not erase a good value.
					value = doTransformation(def, value);
					//the condition in which the above value isn't a real one we want....
					if (value == null && oldStandardMap != null)
						value = oldStandardMap.get(def);
					
					standProps.put(def, value);
				}
				else	//it's a custom property, place it into the custom property map as is
					custProps.put(tmpID, value);
			}
			
			contentProp.setCustomproperties(custProps);
			contentProp.setStandardproperties(standProps);
			propDoc.setContents(contentProp);
		}
	}
	
	/**
	 * This method reads the properties to index on from the external resource,
	 * keyed by property ID. If no standard properties are stored yet, they are
	 * stored as well.
	 * @param context The ConnectorContext to use.
	 * @param doc FileDocument to use as a basis.
	 * @return Map of properties to index on
	 */
	Map getPropertiesForIndexing(ConnectorContext context, FileDocument doc)
	{
		//properties come from the SourcePropertyManager
		Map returnMap = new HashMap();
		Map sourceMap;
		
		//now just combine that into a property map (with only keys that have IDs
		try
		{
			// The source map is keyed by definition; it is rekeyed by ID, and definitions with a
			// null or empty ID are dropped.
			sourceMap = sourcePropertyManager.getProperties(doc.document.getAbsolutePath());
			if (sourceMap.keySet() != null)
			{
				Iterator kIt = sourceMap.keySet().iterator();
	
				while (kIt.hasNext())
				{
					ConnectorPropertyDefinition tmpdef = (ConnectorPropertyDefinition)kIt.next();
					if (!StringUtils.isEmpty(tmpdef.getID()))
						returnMap.put(tmpdef.getID(), sourceMap.get(tmpdef));
				}
			}
		}
		catch (ContentException e)
		{
			// If the source fails, an empty map is returned and nothing is stored, so the
			// standard properties are read from the source again later.
			Log.debug(getClass(), "FileSystemConnector", "FileConnector encountered exception when getting external data", e);
			return returnMap;
		}
		
		// As in the other methods, the folder is the document's folder path with its first
		// character removed. For example, "/docs/a.txt" gives "docs/".
		String containerPath = doc.getPath().substring(1);
		MetaStoreDocument propDoc = rootFolder.getFolder(containerPath, true).getDocument(doc.getName(), true);

		ContentProperties contentProp;
		Object obj = propDoc.getObject();

		if (obj != null && obj instanceof ContentProperties)
		{
			contentProp = (ContentProperties)obj;
		}
		else
			contentProp = new ContentProperties();
		
		// Standard properties are stored only when none exist, so an existing set is never
		// overwritten here. They are stored keyed by definition, as getProperties reads them.
		if (contentProp.getStandardproperties() == null)
		{
			contentProp.setStandardproperties(sourceMap);
			propDoc.setContents(contentProp);
		}
		
		return returnMap;
	}

	/**
	 * This method converts a collection of IDs into a map of IDs with their respective ConnectorPropertyDefinition
	 * IDs without a matching definition are left out.
	 * @param context The ConnectorContext to use.
	 * @param doc Connector document to use.
	 * @param IDs Collection of String IDs.
	 * @return Map (String ID, ConnectorPropertyDefinition) Values.
	 */
	Map getDefinitionsFromIDs(ConnectorContext context, FileDocument doc, Collection IDs)
	{
		Map returnmap = new HashMap();
		// A null or empty ID collection returns an empty map without loading definitions.
		if (IDs == null || IDs.isEmpty())
			return returnmap;
		
		try
		{
			List deflist = getDefinitions(context, doc);
			Iterator defs = deflist.iterator();
			while (defs.hasNext())
			{
				ConnectorPropertyDefinition def = (ConnectorPropertyDefinition)defs.next();
				if (def != null)
				{
					String defID = def.getID();
					if (defID != null && IDs.contains(defID))
						returnmap.put(defID, def);
				}
			}
		}
		catch (ContentException ex)
		{
			// If loading definitions fails, the result is empty, so updatePropertiesFromIndexing
			// treats every ID as custom.
			Log.debug(getClass(), "FileSystemConnector", ex.getMessage(), ex);
		}
		
		return returnmap;
	}
	
	/**
	 * Looks up the ConnectorPropertyDefinition with the given ID.
	 * @param context The ConnectorContext to use.
	 * @param doc Connector document to use.
	 * @param propertyID The target ID in question
	 * @return The definition in question, or null if none matches.
	 */
	ConnectorPropertyDefinition getPropertyDefinitionByID(ConnectorContext context, FileDocument doc, String propertyID)
	{
		if (propertyID == null)
			return null;
		
		try
		{
			// The first definition with a matching ID wins. A load failure yields null, which
			// getProperty turns into PropertyNotSupportedException.
			Iterator defs = getDefinitions(context, doc).iterator();
			while (defs.hasNext())
			{
				ConnectorPropertyDefinition def = (ConnectorPropertyDefinition)defs.next();
				if (def != null)
				{
					String defID = def.getID();
					if (defID != null && propertyID.equals(defID))
						return def;
				}
			}
		}
		catch (ContentException ex)
		{
			Log.debug(getClass(), "FileSystemConnector", ex.getMessage(), ex);
		}
		
		return null;
	}
	
	/**
	 * Performs transformation from a string into a real object, based on the ConnectorPropertyDefinition
	 * This is used to transform the string into an object during an indexing process.
	 * @param def ConnectorPropertyDefinition to use as a basis for transformation.
	 * @param value Object.
	 */
	private Object doTransformation(ConnectorPropertyDefinition def, Object value)
	{
		// A null result means "no usable value"; the indexing caller then keeps the old stored
		// value.
		if (value == null || def == null || def.getType() == null)
			return null;
		
		Class cls = def.getType();
		
		// Values already of the target type pass through. Non-String values of another type give
		// null.
		if (cls.isInstance(value))
			return value;
		else
		{
			Object result = null;
			if (value instanceof String)
			{
				String valueStr = (String)value;
				try
				{
					// The check is whether the target type is Integer or a supertype, so branch
					// order matters. A definition typed Number or Object also parses as Integer,
					// and "3.5" then gives null.
					if (cls.isAssignableFrom(integerClass == null ? integerClass = 
						loadClass("java.lang.Integer") : integerClass))
						result = new Integer(Integer.parseInt(valueStr));
					else if (cls.isAssignableFrom(booleanClass == null ? booleanClass = 
						loadClass("java.lang.Boolean") : booleanClass))
						result = Boolean.valueOf(valueStr);
					else if (cls.isAssignableFrom(dateClass == null ? dateClass = 
						loadClass("java.util.Date") : dateClass))
					{
						try
						{
							// Parsing uses the default locale's default date style; unparsable
							// text leaves the result null.
							result = DateFormat.getDateInstance().parse(valueStr);
						}
						catch (ParseException e)
						{
							Log.debug(getClass(), "FileSystemConnector", e.getMessage(), e);
						}
					}
					else if (cls.isAssignableFrom(shortClass == null ? shortClass = 
						loadClass("java.lang.Short") : shortClass))
						result = new Short(Short.parseShort(valueStr));
					else if (cls.isAssignableFrom(longClass == null ? longClass = 
						loadClass("java.lang.Long") : longClass))
						result = new Long(Long.parseLong(valueStr));
					else if (cls.isAssignableFrom(doubleClass == null ? doubleClass = 
						loadClass("java.lang.Double") : doubleClass))
						result = new Double(Double.parseDouble(valueStr));
					else if (cls.isAssignableFrom(bigDecimalClass == null ? bigDecimalClass = 
						loadClass("java.math.BigDecimal") : bigDecimalClass))
						result = new BigDecimal(valueStr);
					else if (cls.isAssignableFrom(urlClass == null ? urlClass =
						loadClass("java.net.URL") : urlClass))
					{
						try
						{
							// A malformed URL silently gives null.
							result = new URL(valueStr);
						}
						catch (MalformedURLException ex2)
						{
						}
						
					}
				}
				catch (IllegalArgumentException ex)
				{
					// NumberFormatException is an IllegalArgumentException, so for example "abc"
					// for an Integer definition gives null.
					Log.debug(getClass(), "FileSystemConnector", ex.getMessage(), ex);
				}
			}
			return result;
		}
	}
	
	/**
	 * Loads the class based on a given name.
	 * @param className name of the class to load.
	 * @return Class object
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrown as an Error, so the IllegalArgumentException handler in doTransformation
			// does not catch it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
