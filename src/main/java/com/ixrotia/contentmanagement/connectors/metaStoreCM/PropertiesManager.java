/*
 * Reads connector property definitions from an XML configuration file and exposes them as a map
 * keyed by property id. The constructor finds the file from the "configuration" init parameter, or
 * else from the portal's vignette.config.path property with a fixed file name appended. It then
 * parses the file with a namespace-aware SAX parser with external entity features switched off.
 * The nested handler turns each "property" element into a definition, checking its type through
 * the manager's isPropertyTypeSupported. The constructor then copies the handler's collected map
 * into its own field, which both getters return.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.util.GenericPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.util.GenericStringPropertyDefinition;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PropertiesManager
{

	private static final String PROP_METASTORE_CONFIG = "configuration";
	private static final String PROP_VIGNETTE_CONFIG = "vignette.config.path";
	private static final String PROP_METASTORE_DEFAULT = "/cam_metastore_connector.xml";

	private static LogWrapper log = new LogWrapper(PropertiesManager.class, "com.garderen.cam.metastore");
	/**
	 * Keyed by property id; a later element with the same id replaces the earlier definition.
	 * Assigned only at the end of the constructor.
	 */
	private Map documentPropDefs;

	PropertiesManager(ServiceConfig config)
	{

		// Get the configuration file location
		// If it is not specified explicitly in the xcm connector definition
		// file, we assume the file is in vignette.config.path
		String fname = config.getInitParameter(PROP_METASTORE_CONFIG);
		// Fallback path, for example vignette.config.path "/opt/cfg" gives
		// "/opt/cfg/cam_metastore_connector.xml".
		if (fname == null)
		{
			Properties props = null;
			try
			{
				PortalInitialContext ctx = new PortalInitialContext();
				PortalSystem s = (PortalSystem) ctx.lookup(PortalSystem.CONTEXT_URI);
				props = s.getProperties();
			}
			catch (NamingException ex)
			{
				log.error("Unable to look up portal properties for the Metastore Connector config file", ex);
				// Without the portal properties no file location can be built, so construction is
				// aborted here rather than continued.
				throw new IllegalStateException("Unable to locate Metastore Connector config file", ex);
			}
			fname = props.getProperty(PROP_VIGNETTE_CONFIG) + PROP_METASTORE_DEFAULT;
		}

		// Ensure the configuration file exists
		File config_file = new File(fname);
		// A missing file is only logged; construction goes on and the parse below reports its own
		// error.
		if (!config_file.exists())
		{
			log.error("Metastore Connector config file does not exist");
		}

		// Parse the configuration file
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// Do not resolve external entities
		try
		{
			// If the parser rejects either feature, only a warning is logged and parsing continues
			// with the parser's default entity handling.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException pce)
		{
			log.warning("Unable to disable external entities", pce);
		}
		catch (SAXException se)
		{
			log.warning("Unable to disable external entities", se);
		}
		SAXParser saxParser = null;
		try
		{
			saxParser = parserFactory.newSAXParser();
		}
		catch (ParserConfigurationException pce)
		{
			log.error("Error getting SAX parser", pce);
		}
		catch (SAXException se)
		{
			log.error("Error getting SAX parser", se);
		}
		ConfigurationFileHandler handler = new ConfigurationFileHandler(this);
		try
		{
			saxParser.parse(config_file, handler);
		}
		catch (SAXException se)
		{
			log.error("Error parsing Metastore Connector config file", se);
		}
		catch (IOException ioe)
		{
			log.error("Error parsing Metastore Connector config file", ioe);
		}
		// Parse errors are logged, not thrown, so this map holds whatever definitions were
		// collected before the error and may be empty.
		documentPropDefs = handler.documentPropDefs;
	}

	Collection getSupportedPropertyDefinitions()
	{
		// Returns the map's values view, so it reflects the same entries as the map returned
		// below.
		return documentPropDefs.values();
	}

	Map getSupportedPropertyDefinitionMap()
	{
		return documentPropDefs;
	}

	private boolean isPropertyTypeSupported(Class type)
	{
		// Compares class identity, so subclasses are not accepted, and a null type yields false.
		return type == URL.class || type == String.class || type == Integer.class || type == Date.class;
	}

	private static class ConfigurationFileHandler extends DefaultHandler
	{

		Map documentPropDefs;

		private static final String XML_ELEMENT_NAMESPACE = "http://www.ixrotia.com/xcm/metastore";
		/**
		 * With namespace-aware parsing, unprefixed attributes have an empty namespace URI, so
		 * attributes are looked up unqualified.
		 */
		private static final String XML_ATTRIBUTE_NAMESPACE = "";

		private final PropertiesManager propertiesManager;

		private ConfigurationFileHandler(PropertiesManager propertiesManager)
		{
			this.propertiesManager = propertiesManager;
			documentPropDefs = new HashMap();
		}

		public void startElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException
		{
			// Matches on local name only, whatever the namespace; all other elements are ignored.
			if ("property".equals(localName))
			{
				// Parse the id
				String id = atts.getValue(XML_ATTRIBUTE_NAMESPACE, "id");

				// Parse the type
				Class type = null;
				String typeClassName = atts.getValue(XML_ATTRIBUTE_NAMESPACE, "type");
				try
				{
					// The type attribute is a fully qualified class name. If it is missing or the
					// class cannot be loaded, type stays null, and the support check below rejects
					// it and logs a second warning.
					type = typeClassName == null ? null : Class.forName(typeClassName);
				}
				catch (ClassNotFoundException cnfe)
				{
					log.warning("Class " + typeClassName + " not found");
				}
				if (!propertiesManager.isPropertyTypeSupported(type))
				{
					type = null;
					log.warning("Property type not supported: " + typeClassName);
				}

				// If we have an id and a type, we'll add
				if (id != null && type != null)
				{
					ConnectorPropertyDefinition propDef = null;

					// Look for any optional attributes

					// If type is java.lang.String, look for and deal with
					// max-length
					if (String.class.isAssignableFrom(type))
					{
						// max-length applies only to String properties. For example, "255" yields
						// 255, while "abc" is logged and leaves maxLength null.
						Integer maxLength = null;
						final String maxLengthString = atts.getValue(XML_ATTRIBUTE_NAMESPACE, "max-length");
						if (maxLengthString != null)
						{
							try
							{
								maxLength = new Integer(maxLengthString);
							}
							catch (NumberFormatException nfe)
							{
								log.warning("Invalid max-length attribute: " + atts.getValue(XML_ATTRIBUTE_NAMESPACE, "max-length"), nfe);
							}
						}
						propDef = new GenericStringPropertyDefinition(id, type, null, null, null, null, null, maxLength);
					}
					else
					{
						propDef = new GenericPropertyDefinition(id, type, null, null, null, null, null);
					}

					// If we've got a property definition, add it to the map
					if (propDef != null)
						documentPropDefs.put(id, propDef);
				}
				else
				{
					// id may be null here when the id attribute was absent.
					log.warning("Skipping invalid Metastore Connector property definition: " + id);
				}
			}
		}
	};

}
