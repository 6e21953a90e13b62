/*
 * Loads document and folder property settings from an XML file when constructed, then uses them to
 * filter, reorder and relabel the property definitions that connectors report. Each per-item call
 * passes the item to one of two interface families. The first is PropertyAware and
 * WritablePropertyAware. The second is the older Attributable and WritableAttributable, which gets
 * a fixed built-in set of sixteen definitions. The PropertyAware family is always checked first.
 * The raw settings maps are set once by the constructor and only read afterwards. The legacy map
 * is filled on its first request. Write operations check canWriteProperties before delegating, and
 * items matching neither family raise an exception carrying the item's name.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.PropertyDefinition;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.connectors.Attributable;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.PropertyAwareConnector;
import com.ixrotia.contentmanagement.connectors.WritableAttributable;
import com.ixrotia.contentmanagement.connectors.WritablePropertyAware;
import com.ixrotia.contentmanagement.connectors.util.GenericPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.util.GenericStringPropertyDefinition;
import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CMMPropertiesManager
{
	/**
	 * Portal property naming the config file path. When it is absent, the path is built from the
	 * PROP_VIGNETTE_CONFIG directory plus PROP_CMM_DEFAULT.
	 */
	private static final String PROP_CMM_CONFIG = "contentmanagement.default.configuration";
	/**
	 * Appended to the directory value with no separator added, so its leading slash supplies one.
	 */
	private static final String PROP_CMM_DEFAULT = "/cam_cmm_config.xml";
	private static final String PROP_VIGNETTE_CONFIG = "vignette.config.path";

	/**
	 * Handed back unchanged for Attributable items. Arrays.asList gives a fixed-size list, so
	 * callers cannot add or remove types.
	 */
	private static Collection DEFAULT_SUPPORTED_CUSTOM_PROPERTY_TYPES = Arrays.asList(new Class[] {String.class, Integer.class, URL.class, Date.class});
	
	private static LogWrapper log = new LogWrapper(CMMPropertiesManager.class, "com.garderen.cam.cmm");

	/**
	 * Keyed by property ID, with RawPropertyDefinition values parsed from the document-properties
	 * section. After the constructor it is never null.
	 */
	private Map rawDocumentPropDefs;
	private Map rawFolderPropDefs;
	/**
	 * Stays null until getLegacyDocumentPropertyDefinitions first runs. It is a TreeMap keyed by
	 * ID, so its values come back in alphabetical ID order.
	 */
	private Map legacyDocumentPropDefs;

	/**
	 * A JNDI naming failure is fatal and raises IllegalStateException. A missing file, a parser
	 * that cannot be created, or a parse error is only logged and leaves empty settings maps.
	 */
	CMMPropertiesManager()
	{
		Properties props = null;
		try
		{
			PortalInitialContext ctx = new PortalInitialContext();
			PortalSystem portalSystem = (PortalSystem) ctx.lookup(PortalSystem.CONTEXT_URI);
			props = portalSystem.getProperties();
		}
		catch (NamingException e)
		{
			log.error("Unable to look up portal properties for the CMM config file", e);
			throw new IllegalStateException("Unable to locate CMM config file", e);
		}

		String location = props.getProperty(PROP_CMM_CONFIG);
		// Example: if the directory property is /opt/cfg, the file read is
		// /opt/cfg/cam_cmm_config.xml.
		if (location == null)
			location = new StringBuffer().append(props.getProperty(PROP_VIGNETTE_CONFIG)).append(PROP_CMM_DEFAULT).toString();
		File configFile = new File(location);
		// Only logged; the parse below then fails with an IOException that is caught and logged,
		// so the manager starts with no configured properties.
		if (!configFile.exists())
			log.error("CMM config file does not exist");

		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Needed because the handler matches on localName; a parser that is not namespace-aware
		// may report an empty localName, and then no element would match.
		parserFactory.setNamespaceAware(true);

		// Keep external entities in the config file from being resolved
		try
		{
			// If either feature is rejected, a warning is logged and parsing goes ahead with the
			// parser's defaults.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			log.warning("Could not disable external entities for SAX parser");
		}
		catch (SAXException e)
		{
			log.warning("Could not disable external entities for SAX parser");
		}

		SAXParser parser = null;

		try
		{
			parser = parserFactory.newSAXParser();
		}
		catch (ParserConfigurationException e)
		{
			log.error("Error getting SAX parser", e);
		}
		catch (SAXException e)
		{
			log.error("Error getting SAX parser", e);
		}

		// Its fields are filled in as SAX callbacks arrive and are read back once parse returns.
		ConfigurationFileHandler handler = new ConfigurationFileHandler();

		try
		{
			parser.parse(configFile, handler);
		}
		catch (SAXException e)
		{
			log.error("Error parsing CMM config file", e);
		}
		catch (IOException e)
		{
			log.error("Error parsing CMM config file", e);
		}

		// The handler leaves a map null when its section is missing or parsing stopped before
		// reaching it. An empty map is substituted so later lookups never see null.
		this.rawDocumentPropDefs = handler.documentPropDefs != null ? handler.documentPropDefs : new HashMap();
		this.rawFolderPropDefs = handler.folderPropDefs != null ? handler.folderPropDefs : new HashMap();
	}

	/**
	 * Merges definitions from every connector that implements PropertyAwareConnector into one map
	 * keyed by ID, so each ID appears once. A connector that throws ContentException is logged and
	 * skipped, and the others still contribute. The TreeSet result depends on the wrapped
	 * definitions' natural ordering.
	 */
	Collection getGlobalDocumentPropertyDefinitions(CMMContentManager contentManager)
	{
		Map globalProps = new HashMap(this.rawDocumentPropDefs.size());

		for (Iterator connectorIter = contentManager.getMiddleware().getConnectors(); connectorIter.hasNext();)
		{
			Connector connector = (Connector) connectorIter.next();
			if (!(connector instanceof PropertyAwareConnector))
				continue;
			try
			{
				Collection conProps = ((PropertyAwareConnector) connector).getSupportedDocumentPropertyDefinitions(contentManager.getContext(connector));
				addConnectorProperties(globalProps, conProps, this.rawDocumentPropDefs);
			}
			catch (ContentException e)
			{
				log.error(new StringBuffer().append("Error in ").append(connector.getClass().getName()).append(".getSupportedDocumentPropertyDefinitions()").toString(), e);
			}
		}
		return new TreeSet(globalProps.values());
	}

	/**
	 * Same merge as the document variant, but it uses each connector's folder definitions and the
	 * folder settings.
	 */
	Collection getGlobalFolderPropertyDefinitions(CMMContentManager contentManager)
	{
		Map globalProps = new HashMap(this.rawFolderPropDefs.size());

		for (Iterator connectorIter = contentManager.getMiddleware().getConnectors(); connectorIter.hasNext();)
		{
			Connector connector = (Connector) connectorIter.next();
			if (!(connector instanceof PropertyAwareConnector))
				continue;
			try
			{
				Collection conProps = ((PropertyAwareConnector) connector).getSupportedFolderPropertyDefinitions(contentManager.getContext(connector));
				addConnectorProperties(globalProps, conProps, this.rawFolderPropDefs);
			}
			catch (ContentException e)
			{
				log.error(new StringBuffer().append("Error in ").append(connector.getClass().getName()).append(".getSupportedFolderPropertyDefinitions()").toString(), e);
			}
		}
		return new TreeSet(globalProps.values());
	}

	/**
	 * IDs marked hidden in the settings are skipped. If an ID is already present from an earlier
	 * connector and also configured, its entry is rebuilt from the settings alone, so the settings
	 * win for shared IDs. Otherwise the connector's definition is wrapped with any settings
	 * overlay. If a later connector repeats an unconfigured ID, that later definition replaces the
	 * earlier one. Example: connectors A and B both report "title" and the settings configure it.
	 * A stores A's definition plus the settings; B's turn replaces that with a settings-only
	 * definition.
	 */
	private void addConnectorProperties(Map cmmProps, Collection conProps, Map rawProps)
	{
		// A connector that returns null adds nothing.
		if (conProps == null)
			return;

		for (Iterator propIter = conProps.iterator(); propIter.hasNext();)
		{
			ConnectorPropertyDefinition conProp = (ConnectorPropertyDefinition) propIter.next();
			if ((!rawProps.containsKey(conProp.getID())) || (!((RawPropertyDefinition) rawProps.get(conProp.getID())).isHidden()))
			{
				if ((cmmProps.containsKey(conProp.getID())) && (rawProps.containsKey(conProp.getID())))
					cmmProps.put(conProp.getID(), wrapPropertyDefinition((RawPropertyDefinition) rawProps.get(conProp.getID())));
				else
					cmmProps.put(conProp.getID(), wrapRawPropertyDefinition(conProp, (RawPropertyDefinition) rawProps.get(conProp.getID())));
			}
		}
	}

	/**
	 * Builds the sixteen fixed definitions used for Attributable items, each with an explicit
	 * position. getProperties uses only these IDs, so date_modified, which getProperty can read,
	 * is not in that map.
	 */
	Collection getLegacyDocumentPropertyDefinitions()
	{
		if (this.legacyDocumentPropDefs == null)
		{
			this.legacyDocumentPropDefs = new TreeMap();
			addLegacyDocumentPropertyDefinition("title", String.class, 0);
			addLegacyDocumentPropertyDefinition("description", String.class, 1);
			addLegacyDocumentPropertyDefinition("subject", String.class, 2);
			addLegacyDocumentPropertyDefinition("author", String.class, 3);
			addLegacyDocumentPropertyDefinition("keywords", String.class, 4);
			addLegacyDocumentPropertyDefinition("abstract", String.class, 5);
			addLegacyDocumentPropertyDefinition("category", String.class, 6);
			addLegacyDocumentPropertyDefinition("modified_by", String.class, 7);
			addLegacyDocumentPropertyDefinition("date_created", Date.class, 8);
			addLegacyDocumentPropertyDefinition("date_imported", Date.class, 9);
			addLegacyDocumentPropertyDefinition("publication_date", Date.class, 10);
			addLegacyDocumentPropertyDefinition("image_url", String.class, 11);
			addLegacyDocumentPropertyDefinition("image_width", Integer.class, 12);
			addLegacyDocumentPropertyDefinition("image_height", Integer.class, 13);
			addLegacyDocumentPropertyDefinition("source_name", String.class, 14);
			addLegacyDocumentPropertyDefinition("source_link", URL.class, 15);
		}

		// Returned in ID order, not in position order.
		return this.legacyDocumentPropDefs.values();
	}

	/**
	 * Makes a generic connector definition with two Boolean.TRUE flags, then wraps it through the
	 * document settings. If the settings hide the ID, the wrapper is null and the ID is left out.
	 */
	private void addLegacyDocumentPropertyDefinition(String propertyID, Class type, int location)
	{
		ConnectorPropertyDefinition conProp;
		if (type == String.class)
			conProp = new GenericStringPropertyDefinition(propertyID, type, null, null, null, Boolean.TRUE, Boolean.TRUE, null);
		else
			conProp = new GenericPropertyDefinition(propertyID, type, null, null, null, Boolean.TRUE, Boolean.TRUE);

		CMMPropertyDefinition cmmProp = wrapPropertyDefinition(conProp);
		if (cmmProp != null)
		{
			// Replaces any position taken from the settings with this fixed index.
			cmmProp.location = new Integer(location);
			this.legacyDocumentPropDefs.put(cmmProp.getID(), cmmProp);
		}
	}

	/**
	 * Looks only in the document settings, even when wrapPropertyDefinitions is given folder
	 * definitions.
	 */
	CMMPropertyDefinition wrapPropertyDefinition(ConnectorPropertyDefinition connectorProp)
	{
		RawPropertyDefinition rawProp = (RawPropertyDefinition) this.rawDocumentPropDefs.get(connectorProp.getID());
		return wrapRawPropertyDefinition(connectorProp, rawProp);
	}

	/**
	 * Builds a definition from the settings alone. A String type gets the string-specific wrapper.
	 */
	CMMPropertyDefinition wrapPropertyDefinition(RawPropertyDefinition rawProp)
	{
		if (rawProp == null)
			return null;

		if (String.class.isAssignableFrom(rawProp.getType()))
			return new CMMStringPropertyDefinition(new Integer(rawProp.getLocation()), rawProp);

		return new CMMPropertyDefinition(new Integer(rawProp.getLocation()), rawProp);
	}

	/**
	 * Null or empty input gives an empty TreeSet. Definitions whose wrapper is null because the
	 * settings hide them are dropped.
	 */
	Collection wrapPropertyDefinitions(Collection connectorProps)
	{
		Collection cmmProps = new TreeSet();
		if ((connectorProps == null) || (connectorProps.size() == 0))
			return cmmProps;
		for (Iterator iter = connectorProps.iterator(); iter.hasNext();)
		{
			ConnectorPropertyDefinition conProp = (ConnectorPropertyDefinition) iter.next();
			CMMPropertyDefinition cmmProp = wrapPropertyDefinition(conProp);
			if (cmmProp != null)
				cmmProps.add(cmmProp);
		}
		return cmmProps;
	}

	Collection getDefaultSupportedCustomPropertyTypes()
	{
		return DEFAULT_SUPPORTED_CUSTOM_PROPERTY_TYPES;
	}

	/**
	 * An item implementing both families takes the PropertyAware path, because that check comes
	 * first.
	 */
	Collection getPropertyDefinitions(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return wrapPropertyDefinitions(((PropertyAware) item).getPropertyDefinitions(manager.getContext(connectorID)));
		if ((item instanceof Attributable))
			return getLegacyDocumentPropertyDefinitions();
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * For Attributable items, each known ID is mapped to its getter, and the int image sizes are
	 * boxed. Any other ID raises PropertyNotSupportedException carrying that ID.
	 */
	Object getProperty(CMMContentManager manager, String connectorID, Object item, String propertyID) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return ((PropertyAware) item).getProperty(manager.getContext(connectorID), propertyID);
		if ((item instanceof Attributable))
			if ("abstract".equals(propertyID))
				return ((Attributable) item).getAbstract(manager.getContext(connectorID));
			else if ("author".equals(propertyID))
				return ((Attributable) item).getAuthor(manager.getContext(connectorID));
			else if ("category".equals(propertyID))
				return ((Attributable) item).getCategory(manager.getContext(connectorID));
			else if ("date_created".equals(propertyID))
				return ((Attributable) item).getDateCreated(manager.getContext(connectorID));
			else if ("date_imported".equals(propertyID))
				return ((Attributable) item).getDateImported(manager.getContext(connectorID));
			else if ("date_modified".equals(propertyID))
				return ((Attributable) item).getDateModified(manager.getContext(connectorID));
			else if ("description".equals(propertyID))
				return ((Attributable) item).getDescription(manager.getContext(connectorID));
			else if ("image_height".equals(propertyID))
				return new Integer(((Attributable) item).getImageHeight(manager.getContext(connectorID)));
			else if ("image_url".equals(propertyID))
				return ((Attributable) item).getImageURLString(manager.getContext(connectorID));
			else if ("image_width".equals(propertyID))
				return new Integer(((Attributable) item).getImageWidth(manager.getContext(connectorID)));
			else if ("keywords".equals(propertyID))
				return ((Attributable) item).getKeywords(manager.getContext(connectorID));
			else if ("modified_by".equals(propertyID))
				return ((Attributable) item).getModifiedBy(manager.getContext(connectorID));
			else if ("publication_date".equals(propertyID))
				return ((Attributable) item).getPublicationDate(manager.getContext(connectorID));
			else if ("source_name".equals(propertyID))
				return ((Attributable) item).getSourceName(manager.getContext(connectorID));
			else if ("source_link".equals(propertyID))
				return ((Attributable) item).getSourceURL(manager.getContext(connectorID));
			else if ("subject".equals(propertyID))
				return ((Attributable) item).getSubject(manager.getContext(connectorID));
			else if ("title".equals(propertyID))
				return ((Attributable) item).getTitle(manager.getContext(connectorID));
			else
			{
				Object[] errorMsg = { propertyID };
				throw new PropertyNotSupportedException("ERROR_CANT_READ_ATTRIBUTES", errorMsg);
			}
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * On the PropertyAware path, the keys are connector definitions that get rewrapped. Entries
	 * whose wrapper is null are dropped. On the Attributable path, getProperty is called for each
	 * legacy ID, so one failing getter aborts the whole map.
	 */
	Map getProperties(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof PropertyAware))
		{
			Map connectorProps = ((PropertyAware) item).getProperties(manager.getContext(connectorID));
			Map props = new TreeMap();
			for (Iterator iter = connectorProps.keySet().iterator(); iter.hasNext();)
			{
				ConnectorPropertyDefinition conPropDef = (ConnectorPropertyDefinition) iter.next();
				Object value = connectorProps.get(conPropDef);
				PropertyDefinition propDef = wrapPropertyDefinition(conPropDef);
				if (propDef != null)
					props.put(propDef, value);
			}
			return props;
		}
		if ((item instanceof Attributable))
		{
			Map props = new TreeMap();
			for (Iterator iter = getLegacyDocumentPropertyDefinitions().iterator(); iter.hasNext();)
			{
				PropertyDefinition propDef = (PropertyDefinition) iter.next();
				props.put(propDef, getProperty(manager, connectorID, item, propDef.getID()));
			}
			return props;
		}
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * A PropertyAware item defers to its connector, looked up by connectorID; if that connector is
	 * not a PropertyAwareConnector, the answer is false. An Attributable item always answers true.
	 * This method never throws for other item types; it returns false.
	 */
	boolean supportsCustomProperties(CMMContentManager manager, String connectorID, Object item)
	{
		if ((item instanceof PropertyAware))
		{
			Connector connector = manager.getMiddleware().getConnector(connectorID);
			if ((connector instanceof PropertyAwareConnector))
				return ((PropertyAwareConnector) connector).supportsCustomProperties();
		}
		else if ((item instanceof Attributable))
		{
			return true;
		}
		return false;
	}

	/**
	 * The item must also report writable support. Otherwise the result is false, even if its
	 * connector would allow it.
	 */
	boolean supportsWritableCustomProperties(CMMContentManager manager, String connectorID, Object item)
	{
		if (((item instanceof PropertyAware)) && (((PropertyAware) item).supportsWritablePropertyAware()))
		{
			Connector connector = manager.getMiddleware().getConnector(connectorID);
			if ((connector instanceof PropertyAwareConnector))
				return ((PropertyAwareConnector) connector).supportsWritableCustomProperties();
		}
		else if (((item instanceof Attributable)) && (((Attributable) item).supportsWritableAttributable()))
		{
			return true;
		}
		return false;
	}

	Map getCustomProperties(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return ((PropertyAware) item).getCustomProperties(manager.getContext(connectorID));
		if ((item instanceof Attributable))
			return ((Attributable) item).getCustomProperties(manager.getContext(connectorID));
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * On the Attributable path, a null map is treated as unsupported, while a name missing from a
	 * non-null map returns null.
	 */
	Object getCustomProperty(CMMContentManager manager, String connectorID, Object item, String name) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return ((PropertyAware) item).getCustomProperty(manager.getContext(connectorID), name);
		if ((item instanceof Attributable))
		{
			Map props = ((Attributable) item).getCustomProperties(manager.getContext(connectorID));
			if (props != null)
				return props.get(name);
			Object[] args = { name };
			throw new PropertyNotSupportedException("ERROR_CANT_READ_ATTRIBUTES", args);
		}
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * The type is taken from the runtime class of the current value, so a value of Integer 5 gives
	 * Integer.class. An absent or null value raises an exception whose argument is the name
	 * followed by " in getType".
	 */
	Class getCustomPropertyType(CMMContentManager manager, String connectorID, Object item, String name) throws ContentException
	{
		Object prop = getCustomProperty(manager, connectorID, item, name);
		if (prop != null)
			return prop.getClass();
		Object[] args = { new StringBuffer().append(name).append(" in getType").toString() };
		throw new PropertyNotSupportedException("ERROR_CANT_READ_ATTRIBUTES", args);
	}

	Set getCustomPropertyNames(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return ((PropertyAware) item).getCustomPropertyNames(manager.getContext(connectorID));
		// The key set comes straight from the item's custom property map.
		if ((item instanceof Attributable))
			return ((Attributable) item).getCustomProperties(manager.getContext(connectorID)).keySet();
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	Collection getSupportedCustomPropertyTypes(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof PropertyAware))
			return ((PropertyAware) item).getSupportedCustomPropertyTypes(manager.getContext(connectorID));
		if ((item instanceof Attributable))
			return manager.getMiddleware().getPropertiesManager().getDefaultSupportedCustomPropertyTypes();
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * Only the writable interfaces can answer. A read-only item raises the writable-not-supported
	 * error. Reading needs no permission check.
	 */
	boolean getAutoCommit(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		if ((item instanceof WritablePropertyAware))
			return ((WritablePropertyAware) item).isAutoCommit(manager.getContext(connectorID));
		if ((item instanceof WritableAttributable))
			return ((WritableAttributable) item).getAutoCommit();
		Object[] args = { getItemName(item) };
		throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
	}

	/**
	 * Permission is checked before the flag changes. A failed check raises
	 * ContentSecurityException and leaves the item untouched.
	 */
	void setAutoCommit(CMMContentManager manager, String connectorID, Object item, boolean autoCommit) throws ContentException
	{
		ConnectorContext context = manager.getContext(connectorID);
		if ((item instanceof WritablePropertyAware))
		{
			WritablePropertyAware wpa = (WritablePropertyAware) item;
			assertCanWriteProperties(wpa, context);
			((WritablePropertyAware) item).setAutoCommit(manager.getContext(connectorID), autoCommit);
		}
		else if ((item instanceof WritableAttributable))
		{
			WritableAttributable wa = (WritableAttributable) item;
			assertCanWriteProperties(wa, context);
			((WritableAttributable) item).setAutoCommit(autoCommit);
		}
		else
		{
			Object[] args = { getItemName(item) };
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}
	}

	/**
	 * Same permission-first sequence as setAutoCommit, then the commit is passed to whichever
	 * writable interface the item implements.
	 */
	void commitAllProperties(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		ConnectorContext context = manager.getContext(connectorID);
		if ((item instanceof WritablePropertyAware))
		{
			WritablePropertyAware wpa = (WritablePropertyAware) item;
			assertCanWriteProperties(wpa, context);
			((WritablePropertyAware) item).commitAllProperties(manager.getContext(connectorID));
		}
		else if ((item instanceof WritableAttributable))
		{
			WritableAttributable wa = (WritableAttributable) item;
			assertCanWriteProperties(wa, context);
			((WritableAttributable) item).commitAllProperties(manager.getContext(connectorID));
		}
		else
		{
			Object[] args = { getItemName(item) };
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}
	}

	/**
	 * The Attributable path does a read-modify-write of the whole map, so it relies on the
	 * returned map being mutable.
	 */
	void setCustomProperty(CMMContentManager manager, String connectorID, Object item, String name, Object value) throws ContentException
	{
		ConnectorContext context = manager.getContext(connectorID);
		if ((item instanceof WritablePropertyAware))
		{
			WritablePropertyAware wpa = (WritablePropertyAware) item;
			assertCanWriteProperties(wpa, context);
			((WritablePropertyAware) item).setCustomProperty(manager.getContext(connectorID), name, value);
		}
		else if ((item instanceof WritableAttributable))
		{
			WritableAttributable wa = (WritableAttributable) item;
			assertCanWriteProperties(wa, context);
			Map props = ((WritableAttributable) item).getCustomProperties(manager.getContext(connectorID));
			props.put(name, value);
			((WritableAttributable) item).setCustomProperties(manager.getContext(connectorID), props);
		}
		else
		{
			Object[] args = { getItemName(item) };
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}
	}

	/**
	 * PropertyAware items delete names one at a time. Attributable items have their map replaced
	 * with a new empty TreeMap.
	 */
	void deleteCustomProperties(CMMContentManager manager, String connectorID, Object item) throws ContentException
	{
		ConnectorContext context = manager.getContext(connectorID);
		if ((item instanceof WritablePropertyAware))
		{
			WritablePropertyAware wpa = (WritablePropertyAware) item;
			assertCanWriteProperties(wpa, context);
			Map props = ((WritablePropertyAware) item).getCustomProperties(context);
			if (props != null)
			{
				for (Iterator iter = props.keySet().iterator(); iter.hasNext();)
					((WritablePropertyAware) item).deleteCustomProperty(context, (String) iter.next());
			}
		}
		else if ((item instanceof WritableAttributable))
		{
			WritableAttributable wa = (WritableAttributable) item;
			assertCanWriteProperties(wa, context);
			((WritableAttributable) item).setCustomProperties(context, new TreeMap());
		}
		else
		{
			Object[] args = { getItemName(item) };
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}
	}

	/**
	 * For Attributable items, deleting means storing null under the name through
	 * setCustomProperty, which also runs the permission check. The key therefore stays with a null
	 * value.
	 */
	void deleteCustomProperty(CMMContentManager manager, String connectorID, Object item, String name) throws ContentException
	{
		ConnectorContext context = manager.getContext(connectorID);
		if ((item instanceof WritablePropertyAware))
		{
			WritablePropertyAware wpa = (WritablePropertyAware) item;
			assertCanWriteProperties(wpa, context);
			((WritablePropertyAware) item).deleteCustomProperty(context, name);
		}
		else if ((item instanceof WritableAttributable))
		{
			setCustomProperty(manager, connectorID, item, name, null);
		}
		else
		{
			Object[] args = { getItemName(item) };
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}
	}

	/**
	 * Used only to build error messages. Any other type, including null, raises
	 * IllegalArgumentException rather than the feature-not-supported error.
	 */
	private String getItemName(Object item)
	{
		if ((item instanceof ConnectorDocument))
			return ((ConnectorDocument) item).getName();
		if ((item instanceof ConnectorFolder))
			return ((ConnectorFolder) item).getName();
		throw new IllegalArgumentException("CMMPropertiesManager.getItemName() expects ConnectorDocument or ConnectorFolder as argumment");
	}

	/**
	 * When the item is neither a document nor a folder, the name argument in the message is null.
	 */
	private void assertCanWriteProperties(WritablePropertyAware wpa, ConnectorContext context) throws ContentSecurityException
	{
		if (!wpa.canWriteProperties(context))
		{
			String name = null;
			if ((wpa instanceof ConnectorDocument))
				name = ((ConnectorDocument) wpa).getName();
			else if ((wpa instanceof ConnectorFolder))
				name = ((ConnectorFolder) wpa).getName();
			Object[] args = { name };
			throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", args);
		}
	}

	/**
	 * Same check as the PropertyAware variant, for items in the older interface family.
	 */
	private void assertCanWriteProperties(WritableAttributable wa, ConnectorContext context) throws ContentSecurityException
	{
		if (!wa.canWriteProperties(context))
		{
			String name = null;
			if ((wa instanceof ConnectorDocument))
				name = ((ConnectorDocument) wa).getName();
			else if ((wa instanceof ConnectorFolder))
				name = ((ConnectorFolder) wa).getName();
			Object[] args = { name };
			throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", args);
		}
	}

	/**
	 * Returns null when both inputs are missing or the settings hide the ID. The position is null
	 * when the ID is not configured. The connector's type takes precedence: if the connector says
	 * Integer and the settings say String, the non-string wrapper is built.
	 */
	private CMMPropertyDefinition wrapRawPropertyDefinition(ConnectorPropertyDefinition conProp, RawPropertyDefinition rawProp)
	{
		if ((conProp == null) && (rawProp == null))
			return null;
		if ((rawProp != null) && (rawProp.isHidden()))
			return null;
		Integer location = rawProp != null ? new Integer(rawProp.getLocation()) : null;
		Class type = conProp != null ? conProp.getType() : rawProp.getType();
		boolean isStringProp = String.class.isAssignableFrom(type);
		if (isStringProp)
			return new CMMStringPropertyDefinition(location, conProp, rawProp);
		return new CMMPropertyDefinition(location, conProp, rawProp);
	}

	/**
	 * Parser state kept across callbacks: propDef is the property being read, currentPropDefs is
	 * the section map receiving it, and count is the next position in that section.
	 */
	private static class ConfigurationFileHandler extends DefaultHandler
	{
		private static final String XML_ELEMENT_NAMESPACE = "http://cmm.example/xcm/cmm";
		private static final String XML_ATTRIBUTE_NAMESPACE = "";

		Map documentPropDefs;

		Map folderPropDefs;

		private RawPropertyDefinition propDef;
		private Map currentPropDefs;
		private int count;

		/**
		 * A section element starts a new map and resets count, so a repeated section replaces the
		 * earlier one. A display-field attaches its label to the most recently opened property.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if ("document-properties".equals(localName))
			{
				this.documentPropDefs = new HashMap();
				this.currentPropDefs = this.documentPropDefs;
				this.count = 0;
			}
			else if ("folder-properties".equals(localName))
			{
				this.folderPropDefs = new HashMap();
				this.currentPropDefs = this.folderPropDefs;
				this.count = 0;
			}
			else if ("property".equals(localName))
			{
				this.propDef = new RawPropertyDefinition();
				// The empty namespace URI matches unprefixed attributes, which belong to no
				// namespace.
				this.propDef.setID(attributes.getValue("", "id"));
				try
				{
					// An unknown class name leaves the type null, and endElement then discards the
					// property.
					this.propDef.setType(Class.forName(attributes.getValue("", "type")));
				}
				catch (ClassNotFoundException e)
				{
					this.propDef.setType(null);
					CMMPropertiesManager.log.warning(new StringBuffer().append("Class ").append(attributes.getValue("", "type")).append(" not found").toString());
				}
				// Boolean.valueOf is true only for "true" in any case, so a missing displayable
				// attribute, or a value such as "yes", makes the property hidden.
				this.propDef.setHidden(!Boolean.valueOf(attributes.getValue("", "displayable")).booleanValue());
				// A missing or non-"true" searchable or editable attribute yields Boolean.FALSE.
				this.propDef.setSearchable(Boolean.valueOf(attributes.getValue("", "searchable")));
				this.propDef.setWritable(Boolean.valueOf(attributes.getValue("", "editable")));
				// The max-length is left unset when the attribute is absent or empty.
				if (!StringUtils.isEmpty(attributes.getValue("", "max-length")))
					this.propDef.setMaxLength(Integer.parseInt(attributes.getValue("", "max-length")));
			}
			else if ("display-field".equals(localName))
			{
				String name = attributes.getValue("", "name");
				String key = attributes.getValue("", "key");
				String defaultValue = attributes.getValue("", "default");
				// The key selects the label resource, and the default attribute supplies the
				// US-locale fallback pattern.
				FormattableBundle formattable = new FormattableBundle("9d211d4ad5a39c6c95851810f828efa0", key);
				formattable.setDefaultPattern(defaultValue, Locale.US);
				// Display-field names other than these three are ignored.
				if ("name".equals(name))
					this.propDef.setName(formattable);
				else if ("short_name".equals(name))
					this.propDef.setShortName(formattable);
				else if ("description".equals(name))
					this.propDef.setDescription(formattable);
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if ("document-properties".equals(localName))
			{
			}
			else if ("folder-properties".equals(localName))
			{
			}
			else if ("property".equals(localName))
			{
				// Only properties with a resolved type are stored and numbered, so skipped ones
				// leave no gap. Example: properties a, bad, b get positions a=0 and b=1.
				if (this.propDef.getType() != null)
				{
					this.propDef.setLocation(this.count);
					// A repeated ID replaces the earlier entry, but count still advances, so the
					// positions then skip a number.
					this.currentPropDefs.put(this.propDef.getID(), this.propDef);
					this.count += 1;
				}
				else
				{
					CMMPropertiesManager.log.warning(new StringBuffer().append("Skipping invalid CMM property definition: ").append(this.propDef.getID()).toString());
				}
			}
		}
	}
}
