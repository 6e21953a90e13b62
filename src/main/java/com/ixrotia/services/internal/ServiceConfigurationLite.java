/*
 * Keeps a service instance's configuration as plain strings and converts it between a
 * service-instance XML element and a Settings store. One constructor parses and checks the XML
 * element, the other reads Settings; addAsElement and save write the same fields back out.
 * Property values live in a flat Properties map whose keys omit the leading '.' that Settings keys
 * carry, and save adds it back. Saving an enabled instance stores the state needsValidation rather
 * than enabled.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceConfigurationLite
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public static final String KEY_ID = "id";
  public static final String KEY_IMPLEMENTATION_ID = "implID";
  public static final String KEY_TYPE_ID = "typeID";
  public static final String KEY_STATE = "state";
  public static final String KEY_STATE_DISABLED = "disabled";
  public static final String KEY_STATE_ENABLED = "enabled";
  public static final String KEY_STATE_NEEDS_VALIDATION = "needsValidation";
  public static final String KEY_LOCALE_KEY = "localeKey";
  public static final String KEY_DEFAULT = "default";
  /**
   * Element and attribute names of the XML form; the KEY_ constants above are the Settings key
   * names and have the same values as those in ServiceConfigurationImpl.
   */
  static final String E_INST_DEF = "service-instance";
  private static final String A_ID = "id";
  private static final String A_ENABLED = "enabled";
  private static final String A_DEFAULT_INSTANCE = "default-instance";
  private static final String E_LOCALE_KEY = "locale-key";
  private static final String E_TYPE_ID = "type-id";
  private static final String E_IMPL_ID = "implementation-id";
  private static final String E_PROPERTY_SET = "property-set";
  private static final String E_PROPERTY = "property";
  private static final String A_KEY = "key";
  private String serviceID;
  private String typeID;
  private String implementationID;
  private String localeResourceKey;
  private boolean enabled;
  private boolean defaultInstance;
  /**
   * Property values by key without the leading '.', e.g. the Settings key ".timeout" is held as
   * "timeout"; nested keys stay flat, such as "list.0.name".
   */
  private Properties properties = new Properties();
  
  private ServiceConfigurationLite() {}
  
  /**
   * Rejects the node unless it is a service-instance element with a non-empty id and has
   * locale-key, type-id, implementation-id and property-set children, the first three with
   * content. The enabled and default-instance attributes are optional and stay false when absent.
   * Each throw helper always throws, so control never continues past a failed check.
   */
  ServiceConfigurationLite(Node node)
    throws UnrecognizedNodeException
  {
    Node temp = null;
    if ((node == null) || (!node.getNodeName().equals("service-instance"))) {
      throwMissingNodeException("service-instance");
    }
    serviceID = DOMUtils.getAttribute(node, "id");
    if (StringUtils.isEmpty(serviceID)) {
      throwMissingOrMalformedAttributeException("id", "service-instance");
    }
    temp = DOMUtils.getChild(node, "locale-key");
    if (temp != null)
    {
      localeResourceKey = DOMUtils.getContents(temp);
      if (StringUtils.isEmpty(localeResourceKey)) {
        throwMissingNodeContentException("locale-key");
      }
    }
    else {
      throwMissingNodeException("locale-key");
    }
    String tempStr = DOMUtils.getAttribute(node, "enabled");
    if (!StringUtils.isEmpty(tempStr)) {
      enabled = Boolean.valueOf(tempStr).booleanValue();
    }
    tempStr = DOMUtils.getAttribute(node, "default-instance");
    if (!StringUtils.isEmpty(tempStr)) {
      defaultInstance = Boolean.valueOf(tempStr).booleanValue();
    }
    temp = DOMUtils.getChild(node, "type-id");
    if (temp != null)
    {
      typeID = DOMUtils.getContents(temp);
      if (StringUtils.isEmpty(typeID)) {
        throwMissingNodeContentException("type-id");
      }
    }
    else
    {
      throwMissingNodeException("type-id");
    }
    temp = DOMUtils.getChild(node, "implementation-id");
    if (temp != null)
    {
      implementationID = DOMUtils.getContents(temp);
      if (StringUtils.isEmpty(implementationID)) {
        throwMissingNodeContentException("implementation-id");
      }
    }
    else
    {
      throwMissingNodeException("implementation-id");
    }
    temp = DOMUtils.getChild(node, "property-set");
    if (temp != null)
    {
      for (Node property = temp.getFirstChild(); property != null; property = property.getNextSibling()) {
        // Only element nodes named property are read; text, comments and other elements inside
        // property-set are skipped.
        if ((property.getNodeType() == Node.ELEMENT_NODE) && 
          (property.getNodeName().equals("property")))
        {
          String name = DOMUtils.getAttribute(property, "key");
          String value = DOMUtils.getContents(property);
          if (StringUtils.isEmpty(name)) {
            throwMissingOrMalformedAttributeException("key", "property");
          }
          if (value == null) {
            throw new UnrecognizedNodeException(new StringBuffer().append("No value in property node with name \"").append(name).append("\".").toString());
          }
          // Properties.setProperty returns the value previously stored under the key, so a second
          // property element with the same key is rejected.
          Object previous = properties.setProperty(name, value);
          if (previous != null) {
            throw new UnrecognizedNodeException(new StringBuffer().append("Repeated value of property node with name \"").append(name).append("\".").toString());
          }
        }
      }
    }
    else {
      throwMissingNodeException("property-set");
    }
  }
  
  /**
   * Always throws; the void return lets the constructor call it as a plain statement.
   */
  private static void throwMissingOrMalformedAttributeException(String attributeName, String name)
    throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(new StringBuffer().append(attributeName).append(" attribute missing or malformed in ").append(name).append(" element.").toString());
  }
  
  /**
   * The message always names service-instance as the containing element.
   */
  private static void throwMissingNodeException(String nodeName)
    throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(new StringBuffer().append(nodeName).append(" node missing from ").append("service-instance").append(" element.").toString());
  }
  
  private static void throwMissingNodeContentException(String nodeName)
    throws UnrecognizedNodeException
  {
    throw new UnrecognizedNodeException(new StringBuffer().append(nodeName).append(" node has no content from within ").append("service-instance").append(" element.").toString());
  }
  
  /**
   * Any state other than disabled, including needsValidation or a missing state, yields
   * enabled=true. A missing default key gives false because Boolean.valueOf(null) is false.
   */
  ServiceConfigurationLite(Settings serviceSettings)
  {
    serviceID = serviceSettings.getSetting("id");
    implementationID = serviceSettings.getSetting("implID");
    typeID = serviceSettings.getSetting("typeID");
    localeResourceKey = serviceSettings.getSetting("localeKey");
    if (!"disabled".equals(serviceSettings.getSetting("state"))) {
      enabled = true;
    } else {
      enabled = false;
    }
    defaultInstance = Boolean.valueOf(serviceSettings.getSetting("default")).booleanValue();
    Iterator props = serviceSettings.entrySet().iterator();
    while (props.hasNext())
    {
      Map.Entry entry = (Map.Entry)props.next();
      // Only keys with a leading '.' are properties; header keys such as "id" are skipped.
      // Properties loaded here have the leading '.' removed from their keys.
      if (((String)entry.getKey()).startsWith("."))
      {
        // Settings entry values are String arrays; only the first element is kept, and entries
        // with a null or empty array are skipped.
        String[] value = (String[])entry.getValue();
        if ((value != null) && (value.length >= 1)) {
          properties.put(((String)entry.getKey()).substring(1), value[0]);
        }
      }
    }
  }
  
  /**
   * Appends a new service-instance element to parent. enabled and default-instance are written
   * only when true, and the XML constructor reads an absent attribute back as false. Properties
   * are written in the Properties map's iteration order.
   */
  void addAsElement(Node parent)
  {
    Document doc = DOMUtils.getOwnerDocument(parent);
    Element topElement = doc.createElement("service-instance");
    parent.appendChild(topElement);
    topElement.setAttribute("id", serviceID);
    if (enabled) {
      topElement.setAttribute("enabled", "true");
    }
    if (defaultInstance) {
      topElement.setAttribute("default-instance", "true");
    }
    Element element = doc.createElement("implementation-id");
    topElement.appendChild(element);
    element.appendChild(doc.createTextNode(implementationID));
    element = doc.createElement("type-id");
    topElement.appendChild(element);
    element.appendChild(doc.createTextNode(typeID));
    element = doc.createElement("locale-key");
    topElement.appendChild(element);
    element.appendChild(doc.createTextNode(localeResourceKey));
    element = doc.createElement("property-set");
    topElement.appendChild(element);
    Iterator entries = properties.entrySet().iterator();
    while (entries.hasNext())
    {
      Map.Entry entry = (Map.Entry)entries.next();
      String name = (String)entry.getKey();
      Element property = doc.createElement("property");
      // Strips a leading '.', which the constructor already removes from keys read from Settings,
      // so every key attribute is written without it.
      if (name.startsWith(".")) {
        name = name.substring(1);
      }
      property.setAttribute("key", name);
      property.appendChild(doc.createTextNode((String)entry.getValue()));
      element.appendChild(property);
    }
  }
  
  /**
   * Writes the header, replaces every '.'-prefixed key with the current properties and saves once.
   * An enabled instance is stored as needsValidation, which ServiceConfigurationImpl loads as
   * disabled until its validate passes against an archive.
   */
  void save(Settings serviceSettings)
  {
    serviceSettings.setSetting("id", serviceID);
    serviceSettings.setSetting("implID", implementationID);
    serviceSettings.setSetting("typeID", typeID);
    serviceSettings.setSetting("localeKey", localeResourceKey);
    if (enabled) {
      serviceSettings.setSetting("state", "needsValidation");
    } else {
      serviceSettings.setSetting("state", "disabled");
    }
    serviceSettings.setSetting("default", String.valueOf(defaultInstance));
    // Old property keys are removed first so a property dropped from the map does not stay in
    // Settings; the keys are copied to a list so removal does not disturb the iteration.
    Collection keys = new ArrayList(serviceSettings.keySet());
    Iterator old = keys.iterator();
    while (old.hasNext())
    {
      String key = (String)old.next();
      if (key.startsWith(".")) {
        serviceSettings.remove(key);
      }
    }
    Iterator props = properties.entrySet().iterator();
    while (props.hasNext())
    {
      Map.Entry prop = (Map.Entry)props.next();
      // Restores the leading '.' that the Settings constructor strips, e.g. "timeout" back to
      // ".timeout".
      serviceSettings.setSetting(new StringBuffer().append(".").append((String)prop.getKey()).toString(), (String)prop.getValue());
    }
    try
    {
      serviceSettings.save();
    }
    catch (SettingsException se)
    {
      // A failed save is logged, not thrown to the caller.
      Log.error((serviceConfigurationLiteClass == null ? (serviceConfigurationLiteClass = classForName("com.ixrotia.services.internal.ServiceConfigurationLite")) : serviceConfigurationLiteClass), "com.ixrotia.services", "Save: Unable to save settings", se);
    }
  }
  
  public String getImplementationID()
  {
    return implementationID;
  }
  
  public String getTypeID()
  {
    return typeID;
  }
  
  public String getID()
  {
    return serviceID;
  }
  
  public boolean isDefaultInstance()
  {
    return defaultInstance;
  }
  
  void setDefaultInstance(boolean defaultInstance)
  {
    this.defaultInstance = defaultInstance;
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  /**
   * Returns the live map, so changes the caller makes are written by the next save or
   * addAsElement.
   */
  public Properties getProperties()
  {
    return properties;
  }
  
  public String getLocaleResourceKey()
  {
    return localeResourceKey;
  }
  
  void setLocaleResourceKey(String localeResourceKey)
  {
    this.localeResourceKey = localeResourceKey;
  }
  static Class serviceConfigurationLiteClass;
  
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy class lookup
   * in save needs no checked exception handling.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
