package com.ixrotia.template;

import com.ixrotia.common.FileUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *<pre>loadDescriptor(inputstream) : parses xml from the inputstream, looks
 * for the <THEMEPROPERTIES> tags and the children <COLOR> and <FONT> tags,
 * as well as other nodes, and reads in the theme properties.
 *
 *processThemeProperties(themepropertiesElement) : iterate through the <THEMEPROPERTIES>
 * and find the <COLOR> and <FONT> nodes, then create themeproperties, set their props
 * and then add them to the theme property manager.
 *
 *processThemeProperty(property type, <color> <font> node)
 * create a theme property
 * set the properties
 * add it to the theme property manager.
 *
 *Template XML file:
 *...
 *<THEMEPROPERTIES>
 *<COLOR name="BG" value="#123456" description="description goes here." />
 *<FONT name="mainFont" value=""Arial, Helvetica, sans serif"" description="this is my font." />
 *</THEMEPROPERTIES>
 *...
 *</pre>
 */
public class ThemePropertyDescriptor {

    /**
     * Resolves this class by name once and caches it in themePropertyDescriptorClass; if it cannot
     * be found, class initialisation fails with NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(ThemePropertyDescriptor.themePropertyDescriptorClass == null ?
            (ThemePropertyDescriptor.themePropertyDescriptorClass = classForName("com.ixrotia.template.ThemePropertyDescriptor")) :
            ThemePropertyDescriptor.themePropertyDescriptorClass, "com.ixrotia.template");
    // XML elements
    // node type
    static final String THEMEPROPERTIES_ELEMENT_TAG = "THEMEPROPERTIES";
    // attribute tags
    static final String NAME_TAG = "name";
    static final String DESCRIPTION_TAG = "description";
    static final String VALUE_TAG = "value";
    static final String IS_DEFAULT_TAG = "is_default";
    static final String CONSOLE_DESCRIPTION_TAG = "console_description";
    static final String END_USER_DESCRIPTION_TAG = "end_user_description";
    static final String CONSOLE_GROUP_TAG = "console_group";
    static final String END_USER_GROUP_TAG = "end_user_group";
    static final String DISPLAY_TO_END_USERS_TAG = "display_to_end_users";
    // inner nodes
    static final String FONT_ELEMENT_TAG = "FONT";
    static final String COLOR_ELEMENT_TAG = "COLOR";
    static final String THEMEPROPERTY_ELEMENT_TAG = "THEMEPROPERTY";
    static final String TYPE_TAG = "type";
    /**
     * Filled in the first time the class is resolved, while LOG is being initialised.
     */
    static Class themePropertyDescriptorClass;

    /**
     * Loads the theme property descriptor from the file we expected to be
     * present.
     */
    public static synchronized void load() throws ThemePropertyDescriptorException {
        // The descriptor has a fixed name and is looked for only in the installation's system
        // directory.
        File themePropertyDescriptorFile = new File(Installation.system_dir, "theme_property_descriptor.xml");
        if (themePropertyDescriptorFile.exists()) {
            load(themePropertyDescriptorFile.getAbsolutePath());
            LOG.debug("Loaded theme_property_descriptor.xml");
        } else {
            // A missing descriptor is an error rather than an empty load, because no theme
            // properties could exist without it.
            throw new ThemePropertyDescriptorException("Theme Property Descriptor file not found.");
        }
    }

    /**
     * Loads the theme property descriptor from the given XML file.
     */
    public static synchronized void load(String tpdFilename) throws ThemePropertyDescriptorException {
        // Trimming and slash fixing run before the suffix check, so " a\b.xml " is accepted.
        tpdFilename = tpdFilename.trim();
        tpdFilename = FileUtils.fixSlashes(tpdFilename);
        // Only the upper-cased suffix is checked, so "x.Xml" passes and "x.xml.bak" is rejected.
        if (tpdFilename.toUpperCase().endsWith("XML")) {
            loadDescriptor(tpdFilename);
            LOG.debug("Loaded ThemePropertyDescriptor from XML.");
            ThemePropertyManager themePropertyManager = ThemePropertyManager.getInstance();
            Enumeration enumAllThemeProperties = themePropertyManager.getAllThemeProperties();
            // This checks the manager as a whole, so properties left from an earlier load satisfy
            // it even if this file created none.
            if (enumAllThemeProperties == null || !enumAllThemeProperties.hasMoreElements()) {
                throw new ThemePropertyDescriptorException("ThemePropertyDescriptor failed to create any ThemeProperties.");
            }
        } else {
            String msg = "Warning: no ThemeProperty descriptor found.";
            throw new ThemePropertyDescriptorException(msg);
        }
    }

    /**
     * FileNotFoundException is a subclass of IOException, so its catch must come first to keep its
     * message.
     */
    static void loadDescriptor(String path) throws ThemePropertyDescriptorException {
        try {
            // load the file
            loadDescriptor(new FileInputStream(new File(path)));
            LOG.debug(new StringBuffer().append("ThemePropertyDescriptor successfully loaded from XML file: [").append(path).append("].").toString());
        } catch (FileNotFoundException ex) {
            String msg = new StringBuffer().append("file not found: ").append(path).toString();
            throw new ThemePropertyDescriptorException(msg);
        } catch (IOException ex) {
            throw new ThemePropertyDescriptorException(new StringBuffer().append("ThemePropertyDescriptor:loadDescriptor:e=").append(ex.getMessage()).toString());
        }
    }

    /**
     * Loads theme properties from an XML input stream.
     */
    public static synchronized void loadDescriptor(InputStream in) throws ThemePropertyDescriptorException, IOException {
        /* Read in the theme properties */
        Document document = DOMUtils.getXMLDocumentFromStream(in);
        // parse out the themeproperties
        Element rootElement = document.getDocumentElement();
        String tag = rootElement.getTagName();
        // The root tag is matched ignoring case, so <themeproperties> is accepted as well.
        if (THEMEPROPERTIES_ELEMENT_TAG.equalsIgnoreCase(tag)) {
            // process the properties into themeproperty objects in the ThemePropertyManager
            processThemeProperties(rootElement);
        } else {
            String msg = new StringBuffer().append("ThemePropertyDescriptor constructor got unrecognized root element from xml file. Element tag: [").append(tag).append("].").toString();
            throw new ThemePropertyDescriptorException(msg);
        }
    }

    /**
     * Iterates through the child nodes of the root element, pulling out the
     * FONT, COLOR and THEMEPROPERTY children.
     */
    static void processThemeProperties(Element themePropertiesElement) throws ThemePropertyDescriptorException {
        // The root tag is checked again because this package-level method can be called without
        // loadDescriptor.
        if (!THEMEPROPERTIES_ELEMENT_TAG.equalsIgnoreCase(themePropertiesElement.getTagName())) {
            throw new ThemePropertyDescriptorException(new StringBuffer().append("Instantiating ThemeProperties from ThemePropertyDescriptor. Unrecognized XML element was ").append(themePropertiesElement.getTagName()).toString());
        }
        NodeList list = themePropertiesElement.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // if it's an element, process it.
            if (node.ELEMENT_NODE == node.getNodeType()) {
                Element element = (Element)node;
                String tag = element.getNodeName();
                // the type is passed as the name of a ThemePropertyManager field, resolved by reflection
                if (FONT_ELEMENT_TAG.equalsIgnoreCase(tag)) {
                    processThemeProperty("PROPERTYTYPE_FONT", element);
                } else if (COLOR_ELEMENT_TAG.equalsIgnoreCase(tag)) {
                    processThemeProperty("PROPERTYTYPE_COLOR", element);
                } else if (THEMEPROPERTY_ELEMENT_TAG.equalsIgnoreCase(tag)) {
                    // A null type means the element must supply its own type attribute, or
                    // validation below fails.
                    processThemeProperty(null, element);
                } else {
                    // Unknown elements are logged and skipped; they do not stop the load.
                    LOG.error(new StringBuffer().append("Warning: unknown element in ThemeProperty Descriptor for THEMEPROPERTY: [").append(tag).append("].").toString());
                }
            }
        }
    }

    /**
     * Pulls out all the attribute children and puts out a theme property.
     */
    static void processThemeProperty(String propertyTypeConstant, Element themePropertyElement) throws ThemePropertyDescriptorException {
        String propertyType = null;
        String name = null;
        String description = null;
        String value = null;
        boolean is_default = false;
        String consoleGroup = null;
        String endUserGroup = null;
        String consoleDescription = null;
        String endUserDescription = null;
        boolean displayToEndUsers = false;
        // they are attribute children
        NamedNodeMap properties = themePropertyElement.getAttributes();
        for (int ii = 0; ii < properties.getLength(); ii++) {
            Node property = properties.item(ii);
            String tag = property.getNodeName();
            // A type attribute overrides the constant passed in, so it also applies to COLOR and
            // FONT elements. Attribute names are matched ignoring case.
            if (TYPE_TAG.equalsIgnoreCase(tag)) {
                propertyTypeConstant = property.getNodeValue();
            } else if (NAME_TAG.equalsIgnoreCase(tag)) {
                name = property.getNodeValue();
            } else if (DESCRIPTION_TAG.equalsIgnoreCase(tag)) {
                description = property.getNodeValue();
            } else if (VALUE_TAG.equalsIgnoreCase(tag)) {
                value = property.getNodeValue();
            } else if (IS_DEFAULT_TAG.equalsIgnoreCase(tag)) {
                try {
                    // The result is true only for "true" in any case; any other text gives false.
                    is_default = new Boolean(property.getNodeValue()).booleanValue();
                } catch (Exception exc) {
                }
            } else if (CONSOLE_GROUP_TAG.equalsIgnoreCase(tag)) {
                consoleGroup = property.getNodeValue();
            } else if (END_USER_GROUP_TAG.equalsIgnoreCase(tag)) {
                endUserGroup = property.getNodeValue();
            } else if (CONSOLE_DESCRIPTION_TAG.equalsIgnoreCase(tag)) {
                consoleDescription = property.getNodeValue();
            } else if (END_USER_DESCRIPTION_TAG.equalsIgnoreCase(tag)) {
                endUserDescription = property.getNodeValue();
            } else if (DISPLAY_TO_END_USERS_TAG.equalsIgnoreCase(tag)) {
                try {
                    // Same rule as is_default: anything but "true" in any case leaves the value
                    // false.
                    displayToEndUsers = new Boolean(property.getNodeValue()).booleanValue();
                } catch (Exception exc) {
                }
                //do nothing for now, should be false by default anyway :)
            } else {
                // Unknown attributes are logged and otherwise ignored.
                LOG.error(new StringBuffer().append("Warning: unknown attribute in ThemeProperty Descriptor for THEMEPROPERTY: [").append(tag).append("].").toString());
            }
        }
        // validate the information: the type constant must name a public field of the ThemePropertyManager
        Field[] fields = ThemePropertyManager.getInstance().getClass().getFields();
        boolean hasValidPropertyType = false;
        if (propertyTypeConstant != null && !propertyTypeConstant.trim().equals("")) {
            // The name is matched with exact case, unlike the tags and attributes, and the search
            // stops at the first match.
            for (int ii = 0; !hasValidPropertyType && ii < fields.length; ii++) {
                if (fields[ii].getName().equals(propertyTypeConstant)) {
                    hasValidPropertyType = true;
                    try {
                        // The field's value, not its name, becomes the property type used for
                        // lookup and creation.
                        propertyType = (String)fields[ii].get(TemplateManager.getInstance());
                    } catch (IllegalAccessException iae) {
                        hasValidPropertyType = false;
                    }
                }
            }
        }
        // A missing, blank or unmatched type aborts the whole load, but elements handled before
        // this one stay saved.
        if (!hasValidPropertyType) {
            String msg = new StringBuffer().append("Warning: THEMEPROPERTY in Template Descriptor does define a valid TYPE: [").append(propertyTypeConstant).append("]").toString();
            throw new ThemePropertyDescriptorException(msg);
        }
        // instantiate a ThemeProperty.
        ThemePropertyManager themePropertyManager = ThemePropertyManager.getInstance();
        // Lookup is by type plus name, so reloading the same descriptor updates existing
        // properties instead of duplicating them.
        ThemeProperty themeProperty = themePropertyManager.getThemeProperty(propertyType, name);
        if (themeProperty != null) {
            // if it exists, update values
            themeProperty.setDescription(description);
            themeProperty.setDefaultValue(value);
            themeProperty.setDefault(is_default);
            themeProperty.setConsoleGroup(consoleGroup);
            themeProperty.setEndUserGroup(endUserGroup);
            themeProperty.setConsoleDescription(consoleDescription);
            themeProperty.setEndUserDescription(endUserDescription);
            themeProperty.setDisplayToEndUsers(displayToEndUsers);
            try {
                themeProperty.save();
            } catch (ThemePropertyException e) {
                String msg = new StringBuffer().append("Warning: THEMEPROPERTY could not be modified: ").append(e.toString()).toString();
                throw new ThemePropertyDescriptorException(msg);
            }
        } else {
            // create a ThemeProperty object using the properties we have.
            try {
                // Only this exact type string creates a color; every other valid type creates a
                // font.
                if (propertyType.equals("com.ixrotia.template.Color")) {
                    themeProperty = themePropertyManager.createColor(name, description, value, is_default);
                } else {
                    themeProperty = themePropertyManager.createFont(name, description, value, is_default);
                }
                // save the theme property
                if (themeProperty != null) {
                    themeProperty.setConsoleGroup(consoleGroup);
                    themeProperty.setEndUserGroup(endUserGroup);
                    themeProperty.setConsoleDescription(consoleDescription);
                    themeProperty.setEndUserDescription(endUserDescription);
                    themeProperty.setDisplayToEndUsers(displayToEndUsers);
                    themeProperty.save();
                }
            } catch (ThemePropertyException e) {
                String msg = new StringBuffer().append("Warning: THEMEPROPERTY could not be created: ").append(e.toString()).toString();
                throw new ThemePropertyDescriptorException(msg);
            }
        }
    }

    /**
     * Turns the checked exception into an error so this can be called from a static field
     * initialiser.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
