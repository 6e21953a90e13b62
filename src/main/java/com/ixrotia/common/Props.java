package com.ixrotia.common;

import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalPortalSystem;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Static access to the portal's configuration properties; the portal system is looked up once and
 * shared by all callers.
 */
public class Props {

  /**
   * Set only after both lookups succeed. Once true, later load calls are ignored whatever file
   * name they pass.
   */
  private static boolean propsLoaded = false;
  private static ExternalPortalSystem portalSystem;

  public static boolean isLoaded() {
    // Checks the portal system rather than propsLoaded, so it is true even when the second lookup
    // failed and propsLoaded stayed false.
    return portalSystem != null;
  }

  public static void load() {
    load("properties.txt");
  }

  public synchronized static void load(String custom_properties_filename) {
    load(custom_properties_filename, false);
  }

  public synchronized static void load(String fileName, boolean debug) {
    justLoadProperties(fileName, debug);
  }

  public synchronized static void justLoadProperties(String fileName, boolean debug) {
    if (!propsLoaded) {

      try {
        // Any non-null name, the default "properties.txt" included, is published as the custom
        // properties system property before the lookup.
        if ((fileName != null) || "properties.txt".equals(fileName)) {
          System.setProperty("com.garderen.portal.config.custom", fileName);
        }

        PortalInitialContext context = new PortalInitialContext();
        portalSystem =
            (ExternalPortalSystem) context.lookup(PortalSystem.CONTEXT_URI);

        // Looked up only for its effect; the result is discarded. If it throws, portalSystem is
        // already set but propsLoaded stays false, so the next load retries.
        context.lookup("com.garderen.portal.config.WebAppEnvironment");

        propsLoaded = true;
      } catch (NamingException ne) {
        // Lookup failures are printed, not thrown; callers see isLoaded() stay false.
        ne.printStackTrace();
      }
    }
  }

  public static Properties getPropertiesFromFile(File file) {
    return getPropertiesFromFile(null, file);
  }

  /**
   * A missing file gives an empty Properties backed by defaults. If the file cannot be opened the
   * result is null; if reading fails partway, the partly filled object is returned.
   */
  public static Properties getPropertiesFromFile(Properties defaults, File file) {
    // Properties instance
    Properties new_props = null;

    // The given file doesn't exist
    if (!file.exists()) {
      System.out.println("Properties file does not exist: " + file);
      if (defaults != null) {
        return new Properties(defaults);
      }
      return new Properties();
    }

    // Open the properties file and load its content

    try {
      BufferedInputStream in = new BufferedInputStream(
          new FileInputStream(file));
      try {
        if (defaults != null) {
          new_props = new Properties(defaults);
        } else {
          new_props = new Properties();
        }
        new_props.load(in);
      } catch (Exception e) {
        System.out.println("Error reading properties:" + e);
      } finally {
        in.close();
      }
    } catch (Throwable e) {
      System.out.println("Error in opening properties file:" + e);
    }

    return new_props;
  }

  /**
   * Saves the properties to a file.
   *
   * @param file  The file where to store the properties
   * @param properties  A properties object
   *
   * @return  True if the properties have been successfully saved to the file, false if an error occured during the operation.
   */
  public static boolean save(File file, Properties properties) {
    // An existing file is deleted before writing, so it is not kept if the write then fails.
    if (file.exists()) {
      file.delete();
    }
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        properties.store(out, "");
      } finally {
        out.close();
      }
      return true;
    } catch (Exception e) {
      com.garderen.portal.log.Log.info(Props.propsClass == null ? (Props.propsClass =
          classForName("com.ixrotia.common.Props")) : Props.propsClass,
          "Error saving document to file: " + file);
      return false;
    }
  }

  /**
   * Returns the name of the custom properties file used by the portal system. If the default
   * custom properties file is in use, null is returned.
   */
  public static String getCustomPropertiesFilename() {
    // Requires a prior load(); portalSystem is only assigned there.
    if (portalSystem.isDefaultCustomPropertyFileInUse()) {
      return null;
    } else {
      return portalSystem.getCustomPropertyFile().getAbsolutePath();
    }
  }

  public static boolean isCustomPropertiesFileLoaded() {
    return !portalSystem.isDefaultCustomPropertyFileInUse();
  }

  /**
   * Returns a subset of the properties where the keys start with a given prefix. The prefix is
   * removed when building the subset of properties.
   *
   * @param props        The original properties (e.g.
   * property1.key1=value1, property1.key2=value2, property1=value, property2=test, property3=test
   * )
   * @param properties_prefix  Base name preceding a key
   * (example: "property1")
   *
   * @return    The filtered properties (key1=value1, and key2=value2)
   */
  public static Properties filter(Properties props, String properties_prefix) {
    Properties results = new Properties();

    // Loop through all the properties filtering them
    for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
      // propertyNames also includes keys from the defaults chain.
      String property_name = (String) e.nextElement();

      // Check if this property has the given base name
      if (property_name.startsWith(properties_prefix + ".")) {
        // Example: prefix "property1" turns "property1.key1" into "key1". "property1" alone lacks
        // the dot and is skipped, and "property1." leaves an empty name.
        String result_property = property_name.substring(properties_prefix.length() + 1);

        // A property name cannot be empty
        if (com.garderen.portal.util.StringUtils.isEmpty(result_property)) {
          continue;
        }

        // Get the property's value
        String property_value = props.getProperty(property_name);

        // Add the property to the list of results
        results.setProperty(result_property, property_value);
      }
    }

    return results;
  }

  /**
   * This method expects the given java.util.Properties to be in the following format :
   *
   * propertiesSetName.<nameName>=<nameValue>
   *
   * where an example follows :
   *
   * pageTemplate.printerTemplate=/en/printer_template.html
   * pageTemplate.macrosAutokill=false
   *
   * portlet.printerFriend.class=com.garderen.portlets.printerFriendly
   * portlet.newsTicker.class=com.vignatte.portlets.newsTicker
   * portlet.printerFriend.nbTopStories=10
   * portlet.printerFriend.nbHeadlinedMax=5
   * portlet.newsTicker.height=30px
   *
   * Using this format, the passed Properties will be enriched into a Map of Properties, under the assumption that each "category" certainly has subproperties under it.
   *
   * In our example, the following Map will return :
   *
   * {"pageTemplate", {"printerTemplate", "/en/printer_template.html"}} {"macrosAutokill", "false": "portlet", {"printerFriend", {"class": "com.garderen.portlets.printerFriendly", "nbTopStories", "10"}} } { "newsTicker" {"class", "com.vignatte.portlets.newsTicker"}
   * {"height", "30px": } }
   *
   * @param props The properties to convert into "structured" properties.
   * @return Map The map of (key,Properties) where "propertiesName" is the left side token before the dot, and its associated properties that were on the right side of the dot.
   */
  public static Map enrichDataStructure(Properties props) {
    HashMap propertiesSets = new HashMap();
    Enumeration keys = props.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      // Keys without a dot, or starting with one, are skipped; indexOf > 0 excludes both.
      if (key.indexOf('.') > 0) {
        String value = props.getProperty(key);
        String propertySetName = key.substring(0, key.indexOf("."));
        // Only the first dot splits: "portlet.newsTicker.height=30px" becomes set "portlet"
        // holding the flat key "newsTicker.height", not a nested set.
        String propertyName = key.substring(key.indexOf(".") + 1);

        Properties properties = (Properties) propertiesSets.get(propertySetName);
        if (properties == null) {
          properties = new Properties();
          propertiesSets.put(propertySetName, properties);
        }
        properties.setProperty(propertyName, value);
      }
    }
    return propertiesSets;
  }

  /**
   * Returns the value contained in the current properties. Ex: getProperty("error.varname")
   */
  public static String getProperty(String key) {
    return getProperties().getProperty(key);
  }

  /**
   * Returns the value contained in the current properties for a key. If this key can't be found,
   * this function returns defaultValue instead. Ex: getProperty("error.formtotal", "6") returns
   * "6" if error.formtotal not found in properties.
   */
  public static String getProperty(String key, String defaultValue) {
    return getProperties().getProperty(key, defaultValue);
  }

  public static Properties getProperties() {
    // Loads the default file on first access, so callers need not call load() themselves.
    if (!Props.isLoaded()) {
      load();
    }
    return portalSystem.getProperties();
  }

  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class propsClass;

}
