/*
 * Turns the theme descriptor XML either into saved portal themes or into deployment component
 * texts. load opens the fixed-name file in the installation's system directory and hands the
 * stream to loadDescriptor. loadDescriptor checks the root, then for each THEME element reuses or
 * creates the theme through ThemeManager, resolves its FONT and COLOR children against
 * ThemePropertyManager, and saves it. getComponentXMLs reads both descriptor files itself, indexes
 * the property definitions, and builds one serialized document per theme without touching either
 * manager. load and loadDescriptor are synchronized on the class, so two loads never interleave;
 * getComponentXMLs is not.
 */
package com.ixrotia.template;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the theme descriptor, which lists the themes the portal ships with and their font and
 * color values:
 * <pre>
 * &lt;THEMES&gt;
 *   &lt;THEME UID="..." TITLE="..." DESCRIPTION="..." FRIENDLY_ID="..." SYSTEM_DEFAULT="true"&gt;
 *     &lt;COLOR name="BG" value="#FFFFFF"/&gt;
 *     &lt;FONT name="mainFont" value="Arial"/&gt;
 *   &lt;/THEME&gt;
 * &lt;/THEMES&gt;
 * </pre>
 * The fonts and colors are those of the theme property descriptor. load and loadDescriptor create
 * or update the themes through the ThemeManager; getComponentXMLs turns the two descriptor files
 * into one "Themes" component descriptor per theme, without a running portal.
 */
public class ThemeDescriptor {

    /**
     * Used for the debug note after a load and for errors about unknown theme properties.
     */
    private static final LogWrapper LOG = new LogWrapper(ThemeDescriptor.class, "com.ixrotia.template");

    /**
     * getRoot matches the root name case-insensitively, but the THEME lookups use
     * getElementsByTagName, which matches the exact case.
     */
    static final String THEMES_ELEMENT_TAG = "THEMES";
    static final String THEME_ELEMENT_TAG = "THEME";

    /**
     * Loads the theme descriptor from the installation's system directory.
     */
    public static synchronized void load() throws ThemeDescriptorException {
        File file = new File(Installation.system_dir, "theme_descriptor.xml");
        // A missing file is reported before any stream is opened, as a ThemeDescriptorException
        // rather than an IOException.
        if (!file.exists()) {
            throw new ThemeDescriptorException("Theme Descriptor file not found.");
        }
        try {
            InputStream in = new FileInputStream(file);
            // The stream is closed in finally even when loadDescriptor throws; a
            // ThemeDescriptorException from it passes through unchanged, and only IOExceptions are
            // rewrapped.
            try {
                loadDescriptor(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            // The new exception carries only the IOException's message text.
            throw new ThemeDescriptorException("ThemeDescriptor:load:e=" + ex.getMessage());
        }
        LOG.debug("Loaded theme_descriptor.xml");
    }

    /**
     * Creates or updates each theme of the descriptor and sets its font and color values.
     */
    public static synchronized void loadDescriptor(InputStream in) throws ThemeDescriptorException, IOException {
        // The whole stream is parsed, and a root other than THEMES is rejected before any theme is
        // touched.
        Element root = getRoot(DOMUtils.getXMLDocumentFromStream(in));
        ThemeManager themeManager = ThemeManager.getInstance();
        ThemePropertyManager propertyManager = ThemePropertyManager.getInstance();
        // getElementsByTagName searches all descendants in document order, so THEME elements
        // nested deeper than the root's children are processed too.
        NodeList themes = root.getElementsByTagName(THEME_ELEMENT_TAG);
        for (int i = 0; i < themes.getLength(); i++) {
            Element e = (Element) themes.item(i);
            String uid = e.getAttribute("UID");
            // A theme already present under this UID is reused and updated; only when none is
            // found is one created from TITLE and DESCRIPTION.
            Theme theme = themeManager.getThemeByUID(uid);
            if (theme == null) {
                theme = themeManager.createTheme(uid, e.getAttribute("TITLE"), e.getAttribute("DESCRIPTION"));
            }
            // A null from createTheme aborts the load, and themes earlier in the file stay saved.
            if (theme == null) {
                throw new ThemeDescriptorException("Cannot create theme with uid: " + uid);
            }
            NodeList values = e.getChildNodes();
            for (int j = 0; j < values.getLength(); j++) {
                // Text and comment nodes between the value elements are skipped.
                if (values.item(j).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element v = (Element) values.item(j);
                String name = v.getAttribute("name");
                // Tag names match case-insensitively, but the name must be known to the property
                // manager; a font element named mainFont sets a value only if that font is defined
                // there.
                if ("FONT".equalsIgnoreCase(v.getTagName()) && propertyManager.getFont(name) != null) {
                    theme.setFontValue(propertyManager.getFont(name), v.getAttribute("value"));
                } else if ("COLOR".equalsIgnoreCase(v.getTagName()) && propertyManager.getColor(name) != null) {
                    theme.setColorValue(propertyManager.getColor(name), v.getAttribute("value"));
                } else {
                    // Unknown names, and elements other than FONT or COLOR, are logged and skipped
                    // rather than failing the load.
                    LOG.error("Warning: unknown theme property in Theme Descriptor: [" + name + "].");
                }
            }
            try {
                // DOM getAttribute gives an empty string for an absent attribute, so a missing
                // FRIENDLY_ID keeps the current one; a present one is set only when it differs.
                String friendlyID = e.getAttribute("FRIENDLY_ID");
                if (friendlyID.length() > 0 && !friendlyID.equals(theme.getFriendlyID())) {
                    theme.setFriendlyID(friendlyID);
                }
                // One save per theme stores the font, color and friendly-ID changes together; a
                // ThemeException stops the loop at this theme.
                theme.save();
            } catch (ThemeException ex) {
                throw new ThemeDescriptorException("Theme " + uid + " could not be saved: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns one component.xml text, of type "Themes", for each theme of the descriptor files.
     */
    public static String[] getComponentXMLs(int majorVersion, int minorVersion, String build,
                                            String themeDescriptorFilename, String themePropertyDescriptorFilename)
            throws ThemeDescriptorException {
        // The install directory comes from a JVM system property rather than from Installation,
        // and both descriptor files are read from its system subdirectory.
        File systemDir = new File(System.getProperty("com.garderen.portal.installdir.path"), "system");
        Element themesRoot = getRoot(readFile(new File(systemDir, themeDescriptorFilename)));
        // The property descriptor's root tag is not checked, and only its direct children are
        // read.
        Element propertiesRoot = readFile(new File(systemDir, themePropertyDescriptorFilename)).getDocumentElement();

        // theme property definitions by tag and name
        Map definitions = new HashMap();
        NodeList props = propertiesRoot.getChildNodes();
        for (int i = 0; i < props.getLength(); i++) {
            if (props.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element p = (Element) props.item(i);
                // The key is the upper-cased tag plus the name, so a color element named BG gives
                // COLOR:BG; the name keeps its case, and a later duplicate replaces an earlier
                // one.
                definitions.put(p.getTagName().toUpperCase() + ":" + p.getAttribute("name"), p);
            }
        }

        List result = new ArrayList();
        NodeList themes = themesRoot.getElementsByTagName(THEME_ELEMENT_TAG);
        for (int i = 0; i < themes.getLength(); i++) {
            Element t = (Element) themes.item(i);
            // Each theme gets its own document, so every result is a separate text.
            Document doc = DOMUtils.createDocument();
            Element component = doc.createElement("epideploy:component");
            doc.appendChild(component);
            // createElement treats the prefixed names as plain names, so the prefix is bound by
            // adding the declaration as an ordinary attribute.
            component.setAttribute("xmlns:epideploy", "http://vendor.example/deployment");
            component.setAttribute("component-type", "Themes");
            component.setAttribute("component-id", t.getAttribute("UID"));
            component.setAttribute("major-version", String.valueOf(majorVersion));
            component.setAttribute("minor-version", String.valueOf(minorVersion));
            component.setAttribute("build-version", build);
            component.setAttribute("title", t.getAttribute("TITLE"));
            component.setAttribute("description", t.getAttribute("DESCRIPTION"));
            Element detail = doc.createElement("epideploy:detail");
            component.appendChild(detail);
            Element theme = doc.createElement("theme");
            detail.appendChild(theme);
            addChild(theme, "uid", t.getAttribute("UID"));
            addChild(theme, "title", t.getAttribute("TITLE"));
            addChild(theme, "description", t.getAttribute("DESCRIPTION"));
            addChild(theme, "friendly-id", t.getAttribute("FRIENDLY_ID"));
            // Each theme from this descriptor is marked as a system theme.
            addChild(theme, "is-system", "true");

            NodeList values = t.getChildNodes();
            for (int j = 0; j < values.getLength(); j++) {
                if (values.item(j).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element v = (Element) values.item(j);
                String tag = v.getTagName().toUpperCase();
                // Unlike loadDescriptor, an unknown property is an error here, and the message
                // names the property descriptor file.
                Element definition = (Element) definitions.get(tag + ":" + v.getAttribute("name"));
                if (definition == null) {
                    throw new ThemeDescriptorException("Theme property " + v.getAttribute("name") + " is not in " + themePropertyDescriptorFilename);
                }
                // The element is named by the lower-cased tag, so FONT and Font both become font.
                Element property = doc.createElement(tag.toLowerCase());
                theme.appendChild(property);
                addChild(property, "name", v.getAttribute("name"));
                addChild(property, "description", definition.getAttribute("description"));
                // The default value is the definition's value attribute; the theme's own value
                // follows as value.
                addChild(property, "default-value", definition.getAttribute("value"));
                // Boolean.valueOf gives true only for the text true, in any case, so a missing or
                // other is_default gives false.
                addChild(property, "is-default", String.valueOf(Boolean.valueOf(definition.getAttribute("is_default")).booleanValue()));
                addChild(property, "value", v.getAttribute("value"));
            }
            // A fixed declaration stating UTF-8 is prepended to the serialized component element.
            result.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMUtils.saveToString(component));
        }
        // A THEMES root with no THEME elements yields an empty array.
        return (String[]) result.toArray(new String[result.size()]);
    }

    private static void addChild(Element parent, String name, String value) {
        // The child is created by the parent's own document so it can be appended without an
        // import.
        Element child = parent.getOwnerDocument().createElement(name);
        child.appendChild(parent.getOwnerDocument().createTextNode(value));
        parent.appendChild(child);
    }

    private static Document readFile(File file) throws ThemeDescriptorException {
        // Existence is checked first so that a missing file gives a message naming its path.
        if (!file.exists()) {
            throw new ThemeDescriptorException("file not found: " + file);
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return DOMUtils.getXMLDocumentFromStream(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new ThemeDescriptorException("ThemeDescriptor cannot read " + file + ": " + ex.getMessage());
        }
    }

    private static Element getRoot(Document document) throws ThemeDescriptorException {
        Element root = document.getDocumentElement();
        // The comparison ignores case, so a root named themes or Themes also passes.
        if (!THEMES_ELEMENT_TAG.equalsIgnoreCase(root.getTagName())) {
            throw new ThemeDescriptorException("ThemeDescriptor got unrecognized root element: [" + root.getTagName() + "].");
        }
        return root;
    }
}
