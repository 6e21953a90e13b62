/*
 * Reads the system branding descriptor XML and applies its defaults to BrandingManager, recording
 * each applied value in a shared server-console Settings object. load finds the file in the
 * installation's system directory and passes it through loadDescriptor(String) to
 * loadDescriptor(InputStream). That method parses the file without loading external entities and
 * checks the root tag. It then finds or creates the server-console settings before processBranding
 * sends each element kind to its handler. Each handler resolves UIDs from the element's attributes
 * and applies a value only when none is recorded or the manager has none, so earlier choices
 * survive a reload. One save at the end persists what the handlers recorded.
 */
package com.ixrotia.template;

import com.ixrotia.common.Installation;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BrandingDescriptor
{
  /**
   * Holds the Class object handed to the logger; the LOG initializer fills it through
   * classForName.
   */
  static Class brandingDescriptorClass;
  private static final LogWrapper LOG = new LogWrapper((brandingDescriptorClass == null) ? (brandingDescriptorClass = classForName("com.ixrotia.template.BrandingDescriptor")) : brandingDescriptorClass, "com.ixrotia.template");

  // system branding descriptor elements
  public static final String BRANDING_ELEMENT = "system-branding";
  /**
   * Tag names searched below the descriptor root; each kind has its own handler in
   * processBranding.
   */
  public static final String PAGE_CONTENT_GRID_STYLE_ELEMENT = "page-content-grid-style";
  public static final String PAGE_CONTENT_STYLE_ELEMENT = "page-content-style";
  public static final String DEFAULT_GRID_STYLE_ELEMENT = "default-grid-style";
  public static final String SYSTEM_DEFAULT_THEME_ELEMENT = "system-default-theme";
  public static final String SYSTEM_CONSOLE_THEME_ELEMENT = "system-console-default-theme";
  
  // attributes for the branding elements
  public static final String TEMPLATE_UID_ATTR = "template-uid";
  public static final String STYLE_UID_ATTR = "style-uid";
  public static final String THEME_UID_ATTR = "theme-uid";

  /**
   * System-settings key whose value is the UID of the server-console Settings object that records
   * applied defaults.
   */
  public static final String SERVER_CONSOLE_UID_KEY = "com.ixrotia.system.server.console.uid";
  /**
   * Keys in the server-console settings under which applied values are recorded; the two TEAMSPACE
   * keys also serve as element tag names in processBranding.
   */
  public static final String DEFAULT_GRID_STYLE = "default-grid-style";
  public static final String SYSTEM_DEFAULT_THEME = "system-default-theme";
  public static final String SYSTEM_CONSOLE_DEFAULT_THEME = "system-console-default-theme";
  public static final String TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE = "teamspace-system-default-grid-style";
  public static final String TEAMSPACE_SYSTEM_DEFAULT_THEME = "teamspace-system-default-theme";

  /**
   * Shared by every handler and assigned in loadDescriptor(InputStream) before processBranding
   * runs. If the system setting is missing on a later load, the object from an earlier load is
   * kept rather than replaced.
   */
  private static Settings serverConsoleSettings = null;

  /**
   * loads the branding descriptor file into the Branding Manager
   * @throws BrandingDescriptorException if the system_branding_descriptor.xml file is not found
   *
   */
  public static synchronized void load() throws BrandingDescriptorException {
    // The file name is fixed; a missing file is reported here, before any parsing is attempted.
    File brandingDescriptorFile = new File(Installation.system_dir, "system_branding_descriptor.xml");
    if (brandingDescriptorFile.exists()) {
      loadDescriptor(brandingDescriptorFile.getAbsolutePath());
      LOG.debug("Loaded system_branding_descriptor.xml");
    } else {
      throw new BrandingDescriptorException("System Branding Descriptor file not found.");
    }
  }

  /**
   * loads the branding descriptor file into the Branding Manager
   * @param PdPath the path to the system_branding_descriptor.xml
   * @throws BrandingDescriptorException
   *
   */
	static void loadDescriptor(String PdPath) throws BrandingDescriptorException {
		// The stream is closed in finally whether parsing succeeds or throws.
		// FileNotFoundException is caught before its superclass IOException so it gets a
		// file-specific message.
		try {
			FileInputStream in = new FileInputStream(new File(PdPath));
			try {
				BrandingDescriptor.loadDescriptor(in);
			} finally {
				in.close();
			}
			LOG.debug(new StringBuffer().append("BrandingDescriptor successfully loaded from PD file: [").append(PdPath).append("].").toString());
		} catch (FileNotFoundException ex) {
			String msg = new StringBuffer().append("file not found: ").append(PdPath).toString();
			throw new BrandingDescriptorException(msg);
		} catch (IOException ex) {
			throw new BrandingDescriptorException(new StringBuffer().append("BrandingDescriptor:loadDescriptor:e=").append(ex.getMessage()).toString());
		}
  }

  /**
   * load branding from the system descriptor into the Branding Manager
   * @param in inputstream for opening the xml file
   *
   * @throws BrandingDescriptorException
   * @throws IOException
   */
  public static void loadDescriptor(InputStream in) throws BrandingDescriptorException, IOException {
    Document document = null;

    // NON VALIDATING PARSE
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    boolean validating = factory.isValidating();
    // Parses without DTD validation; the factory's previous flag is put back after a successful
    // parse.
    factory.setValidating(false);
    try {
      // external entities are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      //Using factory get an instance of document builder
      DocumentBuilder db = factory.newDocumentBuilder();
      //parse using builder to get DOM representation of the XML file
      document = db.parse(in);
    } catch (ParserConfigurationException e1)  {
      throw new BrandingDescriptorException(e1);
    } catch (SAXException e2) {
      throw new BrandingDescriptorException(e2);
    }
    factory.setValidating(validating);

    Element rootElement = document.getDocumentElement();

    // The root tag is compared ignoring case, so "System-Branding" is accepted; any other root
    // aborts before settings are read or changed.
    if (!BRANDING_ELEMENT.equalsIgnoreCase(rootElement.getTagName())) {
      String msg = new StringBuffer().append("PageDescriptor constructor got unrecognized root element from xml file. Element tag: [").append(rootElement.getTagName()).append("].").toString();
      throw new BrandingDescriptorException(msg);
    }
    // Looks up the server-console settings by the UID kept in system settings. If none is found,
    // new settings are created and saved first so they have a UID, then that UID is stored in the
    // system settings, which are saved as well.
    try {
      String serverConsoleUID = SettingsManager.getInstance().
              getSystemSettings().getSetting(SERVER_CONSOLE_UID_KEY);
      if (serverConsoleUID != null) {
        serverConsoleSettings = SettingsManager.getInstance().getSettings(serverConsoleUID);
      }
      if (serverConsoleSettings == null) {
        serverConsoleSettings = SettingsManager.getInstance().createSettings(); 
        serverConsoleSettings.save();
        SettingsManager.getInstance().getSystemSettings().setSetting(
                SERVER_CONSOLE_UID_KEY, serverConsoleSettings.getUID());
        SettingsManager.getInstance().getSystemSettings().save();
      }
      if (serverConsoleSettings == null) {
        throw new BrandingDescriptorException("Settings is not available");
      }
      // Handlers apply values to BrandingManager immediately but only record them in the settings.
      // This single save persists the records, so if a handler throws, the manager changes already
      // made stay but no record is saved.
      processBranding(rootElement);
      serverConsoleSettings.save();
    } catch (SettingsException ex) {
      LOG.error("Settings is not available", ex);
      throw new BrandingDescriptorException(ex);
    }
  }

  /**
   * Kinds are handled in this fixed order: page-content grid style, page-content style, default
   * grid style, system theme, console theme, team-space grid style, team-space theme.
   * getElementsByTagName searches all descendants, not only direct children, and elements of one
   * kind are handled in document order.
   */
  private static void processBranding(Element brandingElement) throws BrandingDescriptorException
  {
    NodeList nodes = brandingElement.getElementsByTagName(PAGE_CONTENT_GRID_STYLE_ELEMENT);
    for (int i = 0; i < nodes.getLength(); i++) {
      processPageContentGridStyle((Element) nodes.item(i));
    }

    nodes = brandingElement.getElementsByTagName(PAGE_CONTENT_STYLE_ELEMENT);
    for (int i = 0; i < nodes.getLength(); i++) {
      processPageContentStyle((Element) nodes.item(i));
    }

    nodes = brandingElement.getElementsByTagName(DEFAULT_GRID_STYLE_ELEMENT);
    for (int i = 0; i < nodes.getLength(); i++) {
      processDefaultGridStyle((Element) nodes.item(i));
    }

    nodes = brandingElement.getElementsByTagName(SYSTEM_DEFAULT_THEME_ELEMENT);
    for (int i = 0; i < nodes.getLength(); i++) {
      processSystemDefaultTheme((Element) nodes.item(i));
    }

    nodes = brandingElement.getElementsByTagName(SYSTEM_CONSOLE_THEME_ELEMENT);
    for (int i = 0; i < nodes.getLength(); i++) {
      processSystemConsoleDefaultTheme((Element) nodes.item(i));
    }
    nodes = brandingElement.getElementsByTagName(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE);
    for (int i = 0; i < nodes.getLength(); i++) {
      processTeamSpaceSystemDefaultGridStyle((Element) nodes.item(i));
    }

    nodes = brandingElement.getElementsByTagName(TEAMSPACE_SYSTEM_DEFAULT_THEME);
    for (int i = 0; i < nodes.getLength(); i++) {
      processTeamSpaceSystemDefaultTheme((Element) nodes.item(i));
    }
  }

  /**
   * Sets the console theme only when nothing is recorded under its key or the manager has no
   * console theme. When both exist, the descriptor value is ignored; for example, recorded "A" and
   * current "B" leave "B" in place. The UID must name a Theme, or the cast throws
   * ClassCastException; UIDException from the lookup is wrapped.
   */
  private static void processSystemConsoleDefaultTheme(Element element) throws
  BrandingDescriptorException
{
  String themeUID = element.getAttribute(THEME_UID_ATTR);
  try {
    Theme theme = (Theme) UIDRegistry.getInstance().getObjectFromUID(themeUID);
    BrandingManager mgr = BrandingManager.getInstance();
    String originalUID = serverConsoleSettings.getSetting(SYSTEM_CONSOLE_DEFAULT_THEME);
    String currentUID = mgr.getSystemConsoleTheme() != null ? mgr.getSystemConsoleTheme().getUID() : null ;
    if (originalUID == null || currentUID == null) {
      mgr.setSystemConsoleTheme(theme);
      serverConsoleSettings.setSetting(SYSTEM_CONSOLE_DEFAULT_THEME, theme.getUID());
    }
    if (originalUID == null)
    {
      serverConsoleSettings.setSetting(SYSTEM_CONSOLE_DEFAULT_THEME, theme.getUID());
    }
  } catch (UIDException ex) {
    throw new BrandingDescriptorException(ex);
  }
}


  /**
   * Uses the same rule as the console theme, but tests only the manager's theme for flag false and
   * then sets the theme for both flag values.
   */
  private static void processSystemDefaultTheme(Element element) throws
          BrandingDescriptorException
  {
    String themeUID = element.getAttribute(THEME_UID_ATTR);
    try {
      Theme theme = (Theme) UIDRegistry.getInstance().getObjectFromUID(themeUID);
      BrandingManager mgr = BrandingManager.getInstance();
      String originalUID = serverConsoleSettings.getSetting(SYSTEM_DEFAULT_THEME);
      String currentUID = mgr.getSystemDefaultTheme(false) != null ? mgr.getSystemDefaultTheme(false).getUID() : null ;
      if (originalUID == null || currentUID == null) {
        mgr.setSystemDefaultTheme(theme, false);
        mgr.setSystemDefaultTheme(theme, true);
        serverConsoleSettings.setSetting(SYSTEM_DEFAULT_THEME, theme.getUID());
      }
      if (originalUID == null) {
        serverConsoleSettings.setSetting(SYSTEM_DEFAULT_THEME, theme.getUID());
      }
    } catch (UIDException ex) {
      throw new BrandingDescriptorException(ex);
    }
  }

  /**
   * Both the template and the style come from attributes. The record is keyed by the template's
   * own UID rather than a fixed key, so each template keeps its own grid style. Both flag variants
   * of the manager are set, but only the false variant is checked.
   */
  private static void processPageContentGridStyle(Element element) throws
          BrandingDescriptorException
  {
    String templateUID = element.getAttribute(TEMPLATE_UID_ATTR);
    String styleUID = element.getAttribute(STYLE_UID_ATTR);
    try {
      Style style = (Style) UIDRegistry.getInstance().getObjectFromUID(styleUID);
      Template template = (Template) UIDRegistry.getInstance().getObjectFromUID(templateUID);      
      BrandingManager mgr = BrandingManager.getInstance();
      String originalUID = serverConsoleSettings.getSetting(template.getUID());
      String currentUID = mgr.getSystemPageContentGridStyle(template, false) != null ? mgr.getSystemPageContentGridStyle(template, false).getUID() : null ;
      if (originalUID == null || currentUID == null) {
        mgr.setSystemPageContentGridStyle(style, template, true);
        mgr.setSystemPageContentGridStyle(style, template, false);
        serverConsoleSettings.setSetting(template.getUID(), style.getUID());
      }
    } catch (UIDException ex) {
      throw new BrandingDescriptorException(ex);
    }
  }

  /**
   * The template is not an attribute; it is taken from the style's template UID. The record uses
   * the secondary setting under the template UID, so it does not overwrite the grid-style record
   * stored under the same key.
   */
  private static void processPageContentStyle(Element element) throws BrandingDescriptorException
  {
    String styleUID = element.getAttribute(STYLE_UID_ATTR);

    try {
      Style style = (Style) UIDRegistry.getInstance().getObjectFromUID(styleUID);
      Template template = (Template) UIDRegistry.getInstance().getObjectFromUID(style.getTemplateUID());
      BrandingManager mgr = BrandingManager.getInstance();
      String originalUID = serverConsoleSettings.getSecondarySetting(template.getUID());
      String currentUID = mgr.getSystemPageContentStyle(template, false) != null ? mgr.getSystemPageContentStyle(template, false).getUID() : null ;
      if (originalUID == null || currentUID == null) {
        mgr.setSystemPageContentStyle(style, template, true);
        mgr.setSystemPageContentStyle(style, template, false);
        serverConsoleSettings.setSecondarySetting(template.getUID(), style.getUID());
      }
      if (originalUID == null) {
        serverConsoleSettings.setSecondarySetting(template.getUID(), style.getUID());
      }
    } catch (UIDException ex) {
      throw new BrandingDescriptorException(ex);
    }
  }

  /**
   * Applies the system default grid style when nothing is recorded or the manager has none for
   * flag false, and then sets it for both flag values.
   */
  private static void processDefaultGridStyle(Element element) throws
          BrandingDescriptorException
  {
    String styleUID = element.getAttribute(STYLE_UID_ATTR);
    try {
      Style style = (Style) UIDRegistry.getInstance().getObjectFromUID(styleUID);
      BrandingManager mgr = BrandingManager.getInstance();
      String originalUID = serverConsoleSettings.getSetting(DEFAULT_GRID_STYLE);
      String currentUID = mgr.getSystemDefaultGridStyle(false) != null ? mgr.getSystemDefaultGridStyle(false).getUID() : null ;
      if (originalUID == null || currentUID == null) {
        mgr.setSystemDefaultGridStyle(style, true);
        mgr.setSystemDefaultGridStyle(style, false);
        serverConsoleSettings.setSetting(DEFAULT_GRID_STYLE, style.getUID());
      }
      if (originalUID == null) {
        serverConsoleSettings.setSetting(DEFAULT_GRID_STYLE, style.getUID());
      }
    } catch (UIDException ex) {
      throw new BrandingDescriptorException(ex);
    }
  }

  /**
   * Team-space grid style follows the same record-or-missing rule; the manager setter takes no
   * flag.
   */
  private static void processTeamSpaceSystemDefaultGridStyle(Element element) throws
  BrandingDescriptorException
{
  String styleUID = element.getAttribute(STYLE_UID_ATTR);
  try {
    Style style = (Style) UIDRegistry.getInstance().getObjectFromUID(styleUID);
    BrandingManager mgr = BrandingManager.getInstance();
    String originalUID = serverConsoleSettings.getSetting(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE);
    String currentUID = mgr.getTeamSpaceSystemDefaultGridStyle() != null ? mgr.getTeamSpaceSystemDefaultGridStyle().getUID() : null ;    
    if (originalUID == null || currentUID == null) {
      mgr.setTeamSpaceSystemDefaultGridStyle(style);
      serverConsoleSettings.setSetting(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE, style.getUID());
    }
    if (originalUID == null) {
      serverConsoleSettings.setSetting(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE, style.getUID());
    }
  } catch (UIDException ex) {
    throw new BrandingDescriptorException(ex);
  }
}


/**
 * Team-space theme follows the same record-or-missing rule as the other themes, with a single
 * manager setter.
 */
private static void processTeamSpaceSystemDefaultTheme(Element element) throws
BrandingDescriptorException
{
  String themeUID = element.getAttribute(THEME_UID_ATTR);
  try {
    Theme theme = (Theme) UIDRegistry.getInstance().getObjectFromUID(themeUID);
    BrandingManager mgr = BrandingManager.getInstance();
    String originalUID = serverConsoleSettings.getSetting(TEAMSPACE_SYSTEM_DEFAULT_THEME);
    String currentUID = mgr.getTeamSpaceSystemDefaultTheme() != null ? mgr.getTeamSpaceSystemDefaultTheme().getUID() : null ;
    if (originalUID == null || currentUID == null) {
      mgr.setTeamSpaceSystemDefaultTheme(theme);
      serverConsoleSettings.setSetting(TEAMSPACE_SYSTEM_DEFAULT_THEME, theme.getUID());
    }
    if (originalUID == null) {
      serverConsoleSettings.setSetting(TEAMSPACE_SYSTEM_DEFAULT_THEME, theme.getUID());
    }
  } catch (UIDException ex) {
    throw new BrandingDescriptorException(ex);
  }
}


    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can run inside a static field initializer.
     */
    static Class classForName(String className) { try
      { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
