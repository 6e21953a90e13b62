/*
 * Loads the property definitions of a file-system connector from an XML file, chosen by init
 * parameter or a default path under the install directory, and serves them as a flat list.
 * init(ServiceConfig) parses the file with SAX, and the nested ConfigHandler appends one
 * GenericPropertyDefinition per "property" element directly into the manager's definitions list.
 * The handler and init share the hasError flag: any parse failure sets it, and init then replaces
 * the list with an empty one. Per-item property lookups return no values.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.common.Installation;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.util.GenericPropertyDefinition;
import com.ixrotia.dom.SAXUtils;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceConfiguration;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default SourcePropertiesManager.   
 * This Class reads the property definitions from the file given by the
 * "sourcepropertiesmanager.configfile" init parameter, or by default from
 * INSTALL-DIR/system/cam_filesystem_connector_default.xml.
 * These definitions are only for accessing the source properties.
 *
 */
public class DefaultSourcePropertiesManager implements SourcePropertiesManager {

    /**
     * Path of the XML file being read; ConfigHandler reads it for its error messages.
     */
    private String             filepath;
    /**
     * Service ID of the connector, set in init and used in the parse-error log message.
     */
    private String             connectorID;
    /**
     * Filled by ConfigHandler during init in document order; replaced by an empty list when init
     * ends with hasError set.
     */
    private List               definitions     = new ArrayList();
    /**
     * Built once at class load from the installation directory, so the install directory must be
     * resolvable by then.
     */
    private static final String DEAULT_FILE_PATH = new StringBuffer()
            .append(Installation.getInstallDir().getAbsolutePath()).append("/system/cam_filesystem_connector_default.xml").toString();

    /**
     * Set by the catch blocks in init and by ConfigHandler.error; read once at the end of init.
     */
    private boolean            hasError        = false;

    /**
     * @see com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager#getDefinitions()
     */
    public List getDefinitions() throws ContentException {
        // Returns the live list held in the field, not a copy.
        return definitions;
    }

    /**
     * @see com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager#getDefinitions(String)
     */
    public List getDefinitions(String newContentCategory) throws ContentException {
        // The category is ignored; every category gets the same list as getDefinitions().
        return definitions;
    }

    /**
     * @see com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager#getProperty(java.lang.String, java.lang.String)
     */
    public Object getProperty(String contentITEMID, String propertyID) throws ContentException {
        // No per-item values are kept, so every lookup yields null.
        return null;
    }

    /**
     * @see com.ixrotia.contentmanagement.connectors.file.SourcePropertiesManager#getProperties(java.lang.String)
     */
    public Map getProperties(String contentITEMID) throws ContentException {
        // A new empty map on each call, whatever the item ID.
        return new HashMap();
    }

    /**
     * This overload reads nothing, so definitions stays empty if only this one is called.
     */
    public void init(ServiceConfiguration config) {
    	//Do nothing
    }
    
    /**
     * Reads the config file, building definitions as a side effect of the parse, then drops them
     * all if any step failed.
     */
    public void init(ServiceConfig config) {
        this.filepath = config.getInitParameter("sourcepropertiesmanager.configfile");
        this.connectorID = config.getID();

        // A missing or empty "sourcepropertiesmanager.configfile" parameter falls back to the
        // default path.
        if (StringUtils.isEmpty(this.filepath)) { this.filepath = DEAULT_FILE_PATH; }
        File file = new File(this.filepath);
        // A missing file is not an error: it is only logged at debug level, hasError stays false
        // and definitions stays empty.
        if (file.exists()) {
            try {
                // The parent directory of the config file is passed to SAXUtils along with the
                // flag.
                XMLReader xmlreader = SAXUtils.getSupportedXMLReader(true, file.getParentFile());
                // Namespace processing makes the parser fill the localname argument, which
                // ConfigHandler matches against "property".
                xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
                // The same handler receives both content and error callbacks, so error() can set
                // hasError while parsing continues.
                ConfigHandler handler = new ConfigHandler(this);
                xmlreader.setContentHandler(handler);
                xmlreader.setErrorHandler(handler);
                InputSource inputsource = new InputSource(file.getAbsolutePath());
                xmlreader.parse(inputsource);
            } catch (SAXParseException pe) {
                Log.error(getClass(), "FileSystemConnector", new StringBuffer()
                        .append("FileConnector ").append(this.connectorID).append(" configuration file parsing error")
                        .toString(), pe);
                hasError = true;
            } catch (SAXException e) {
                Exception ex = e.getException();
                Log.error(getClass(), "FileSystemConnector", ex.getMessage());
                Log.debug(getClass(), "FileSystemConnector",
                        "FileConnector has encountered the following error while initializing:", ex);
                hasError = true;
            } catch (Exception e) {
                Log.error(getClass(), "FileSystemConnector", new StringBuffer()
                        .append("FileConnector ").append(config.getID()).append("has encountered unexpected exception: ")
                        .toString(), e);
                hasError = true;
            }
        } else {
            Log.debug(getClass(), "FileSystemConnector", new StringBuffer()
                    .append("FileConnector ").append(config.getID()).append(" has no config file.")
                    .toString());
        }
        // Definitions appended before the failure are discarded, so callers see all or none of the
        // file, never a partial set.
        if (hasError) {
            definitions = new ArrayList();
        }
    } //init

    // ConfigHandler class

    private static class ConfigHandler extends DefaultHandler {

        /**
         * Supplied by the parser before any element event; used only to put line numbers into
         * error messages.
         */
        Locator                              locator;
        /**
         * IDs already seen in this file, used to reject a repeated epi-id.
         */
        List                                 propIDslist;
        /**
         * The handler writes straight into this manager's definitions list and hasError flag.
         */
        private final DefaultSourcePropertiesManager manager;

        public ConfigHandler(DefaultSourcePropertiesManager manager) {
            super();
            this.manager = manager;
            this.propIDslist = new ArrayList();
        }

        /**
         * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
         */
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        /**
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
         *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String uri, String localname, String qname, Attributes attr) throws SAXException {
            // Only "property" elements produce definitions; all other elements are ignored.
            if ("property".equals(localname)) {
                String id = attr.getValue("epi-id");   // the searchable attribute is optional
                // Throwing here stops the parse, and init catches it in its SAXException branch.
                if (this.propIDslist.contains(id)) { throw new SAXException(new InvalidConfigurationException(new StringBuffer()
                        .append("DefaultSourcePropertiesManager ERROR:Invalid configuration for file ")
                        .append(this.manager.filepath).append(". Duplicate property ID found in line ").append(locator.getLineNumber())
                        .append(".").toString(), false, null)); }
                this.propIDslist.add(id);
                String typestr = attr.getValue("type");
                // For example "Integer" becomes java.lang.Integer, "date" or "DATE" becomes
                // java.util.Date, and "java.math.BigDecimal" is kept as written.
                if (typestr.indexOf(".") == -1) {    // if no "." found in the type name, check if it's a known simple type
                    if (typestr.equalsIgnoreCase("Date")) {
                        typestr = new StringBuffer().append("java.util.").append("Date").toString();
                    } else {
                        typestr = new StringBuffer().append("java.lang.").append(typestr).toString();
                    }
                }
                Class type = null;
                try {
                    // The class must be loadable through this class's loader, or the whole file is
                    // rejected.
                    type = Class.forName(typestr);
                } catch (ClassNotFoundException ex) {
                    throw new SAXException(new InvalidConfigurationException(new StringBuffer()
                            .append("DefaultSourcePropertiesManager ERROR:Invalid configuration for file ")
                            .append(this.manager.filepath).append(". Class Not Found Error found in line ").append(locator.getLineNumber())
                            .append(".").toString(), false, null, ex));
                }
                // isSearchable stays null when the attribute is absent or empty; isWritable is
                // false for every definition.
                Boolean isSearchable = null, isWritable = new Boolean(false);
                // Boolean.valueOf gives TRUE only for "true" in any case, so "yes" or "1" yields
                // FALSE.
                if (!StringUtils.isEmpty(attr.getValue("searchable"))) {
                    isSearchable = Boolean.valueOf(attr.getValue("searchable"));
                }
                // Only ID, type and the two flags come from the XML; title, description and choice
                // list are left null.
                ConnectorPropertyDefinition def = new GenericPropertyDefinition(id, // id
                        type, null, // title
                        null,    // description
                        null,    // choicelist
                        isSearchable, isWritable);
                this.manager.definitions.add(def);
            }
        }

        /**
         * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
         */
        public void warning(SAXParseException e) throws SAXException {
            // Warnings are only logged and do not set hasError, so the definitions survive them.
            Log.warning(getClass(), "FileSystemConnector", new StringBuffer()
                    .append("File connector configuration parsing problem at line ").append(e.getLineNumber())
                    .append(".").toString(), e);
        }

        /**
         * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
         */
        public void error(SAXParseException e) throws SAXException {
            // A recoverable error does not stop the parse, but setting hasError makes init discard
            // every definition afterwards.
            Log.error(getClass(), "FileSystemConnector", new StringBuffer()
                    .append("File connector configuration parsing problem at line ").append(e.getLineNumber())
                    .append(".").toString(), e);
            this.manager.hasError = true;
        }
    } //ConfigHandler

}
