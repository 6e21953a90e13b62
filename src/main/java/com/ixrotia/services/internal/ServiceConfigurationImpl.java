/*
 * Holds one service instance's configuration and moves it between a Settings store and typed
 * properties. The constructor reads the header keys (id, implID, typeID, localeKey, default,
 * state). loadConfiguration then walks a PropertySetDefinition and turns each '.'-prefixed setting
 * into a ValueProperty, ServiceProperty or IndexedPropertySet. saveAll writes the header and the
 * same tree back to Settings. A stored state of needsValidation leaves the instance disabled until
 * validate passes against an archive, and the shared DATE_FORMAT is locked on every parse and
 * format.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ServiceConfigurationImpl
  extends ServiceConfiguration
  implements LocalizationAware
{
  private static final long serialVersionUID = 1L;
  /**
   * The Class is resolved through classForName and cached in serviceConfigurationImplClass so
   * later lookups reuse it.
   */
  private static LogWrapper LOG = new LogWrapper((ServiceConfigurationImpl.serviceConfigurationImplClass == null ? (serviceConfigurationImplClass = classForName("com.ixrotia.services.internal.ServiceConfigurationImpl")) : ServiceConfigurationImpl.serviceConfigurationImplClass), "com.ixrotia.services");
  private static final String KEY_ID = "id";
  private static final String KEY_IMPLEMENTATION_ID = "implID";
  private static final String KEY_TYPE_ID = "typeID";
  private static final String KEY_STATE = "state";
  private static final String KEY_STATE_DISABLED = "disabled";
  private static final String KEY_STATE_ENABLED = "enabled";
  private static final String KEY_STATE_NEEDS_VALIDATION = "needsValidation";
  private static final String KEY_LOCALE_KEY = "localeKey";
  private static final String KEY_DEFAULT = "default";
  public static final String I18N_TITLE_KEY = "title";
  public static final String I18N_DESCRIPTION_KEY = "description";
  /**
   * Shared with ValuePropertyDefinition; SimpleDateFormat keeps mutable parsing state, so every
   * use in this class is inside synchronized (DATE_FORMAT).
   */
  private static final SimpleDateFormat DATE_FORMAT;
  private static final char SEP = '.';
  /**
   * '/' is the character right after '.', which is why it serves as the exclusive upper bound of
   * the key ranges in the indexed loader.
   */
  private static final char SEQ = '/';
  /**
   * True only when the stored state was needsValidation; validate clears it once the archive check
   * passes, and saveAll never writes this state back.
   */
  private boolean needsValidation;
  
  static
  {
    DATE_FORMAT = ValuePropertyDefinition.DATE_FORMAT;
  }
  
  private ServiceConfigurationImpl() {}
  
  /**
   * A state of enabled gives enabled=true; needsValidation gives enabled=false with
   * needsValidation=true; disabled, a missing state or any other value leaves both false. A
   * missing default key yields false because Boolean.valueOf(null) is false.
   */
  ServiceConfigurationImpl(Settings settings)
  {
    serviceKey = settings.getUID();
    serviceID = settings.getSetting("id");
    implementationID = settings.getSetting("implID");
    typeID = settings.getSetting("typeID");
    localeResourceKey = settings.getSetting("localeKey");
    defaultInstance = Boolean.valueOf(settings.getSetting("default")).booleanValue();
    enabled = "enabled".equals(settings.getSetting("state"));
    needsValidation = "needsValidation".equals(settings.getSetting("state"));
  }
  
  /**
   * While needsValidation is set, each call retries the framework check, and a pass enables the
   * instance and clears the flag so later calls skip the check. A failure leaves enabled
   * unchanged, so an instance loaded with state needsValidation returns false until a check
   * passes.
   */
  boolean validate(AbstractComponentArchive archive)
  {
    if (needsValidation)
    {
      boolean valid = ServiceFrameworkManager.validateConfiguration(this, archive);
      if (valid)
      {
        enabled = true;
        needsValidation = false;
      }
    }
    return enabled;
  }
  
  void setServiceImplementationDefinition(ServiceImplementationDefinition serviceImplementationDefinition)
  {
    this.serviceImplementationDefinition = serviceImplementationDefinition;
  }
  
  public ServiceImplementationDefinition getServiceImplementationDefinition()
  {
    return serviceImplementationDefinition;
  }
  
  /**
   * Copies the keys into a TreeSet so the indexed loader can take prefix ranges with subSet, then
   * adds each top-level property to this configuration through put. Top-level keys start with '.',
   * e.g. ".timeout" for a property named timeout.
   */
  void loadConfiguration(Settings settings, PropertySetDefinition definition)
  {
    PropertySet properties = loadConfiguration(new TreeSet(settings.keySet()), settings, definition, ".");
    Iterator iter = properties.getAllEntries();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      put((Property)entry.getValue());
    }
  }
  
  /**
   * Resolves one property at path start+key. Indexed definitions go to their own overload; value
   * and service definitions only produce a property when that exact key is present in settings.
   * Returns null when the key is absent, the type is unknown or the value fails to parse, so the
   * caller leaves that property out.
   */
  private Property loadConfiguration(SortedSet keys, Settings settings, PropertyDefinition definition, String start)
  {
    String key = start + definition.getKey();
    if ((definition instanceof IndexedPropertySetDefinition)) {
      return loadConfiguration(keys, settings, (IndexedPropertySetDefinition)definition, start);
    }
    if (settings.containsKey(key))
    {
      if ((definition instanceof ValuePropertyDefinition))
      {
        ValuePropertyDefinition d = (ValuePropertyDefinition)definition;
        // With TYPE_INTEGER and value "30" this yields ValueProperty(d.getKey(), Long 30); the
        // property is keyed by the bare definition key, not the '.'-prefixed path.
        String value = settings.getSetting(key);
        try
        {
          ValueProperty property;
          switch (d.getType())
          {
          case ValuePropertyDefinition.TYPE_STRING: 
            return new ValueProperty(d.getKey(), value);
          case ValuePropertyDefinition.TYPE_INTEGER: 
            return new ValueProperty(d.getKey(), new Long(value));
          case ValuePropertyDefinition.TYPE_DECIMAL: 
            return new ValueProperty(d.getKey(), new Double(value));
          case ValuePropertyDefinition.TYPE_DATE: 
            // Locked because the shared SimpleDateFormat is not safe for concurrent use.
            synchronized (DATE_FORMAT) {
              property = new ValueProperty(d.getKey(), DATE_FORMAT.parse(value));
            }
            break;
          case ValuePropertyDefinition.TYPE_BOOLEAN: 
            return new ValueProperty(d.getKey(), new Boolean(value));
          default: 
            return null;
          }
          return property;
        }
        catch (ParseException pe)
        {
          // Parse failures are only logged at debug level and fall through to return null.
          LOG.debug("Date Parse fault on key \"" + key + "\", value of \"" + value + "\" from service of ID " + settings.getUID() + " (" + pe.toString() + ")");
        }
        catch (NumberFormatException nfe)
        {
          LOG.debug("Number Parse fault on key \"" + key + "\", value of \"" + value + "\" from service of ID " + settings.getUID() + " (" + nfe.toString() + ")");
        }
        return null;
      }
      if ((definition instanceof ServicePropertyDefinition)) {
        return new ServiceProperty(definition.getKey(), settings.getSetting(key));
      }
    }
    return null;
  }
  
  /**
   * Reads a list stored as start+key+'.'+index+'.'+subkey. The range from "p." up to "p/" holds
   * exactly the sorted keys that start with "p.", because '/' follows '.'. Indices are read from 0
   * upward and reading stops at the first index with no keys, so with entries for 0, 1 and 3 only
   * 0 and 1 are loaded. The range for "p.1." also excludes "p.10.x", since '0' sorts after '/'. An
   * empty list still yields a non-null IndexedPropertySet.
   */
  private IndexedPropertySet loadConfiguration(SortedSet keys, Settings settings, IndexedPropertySetDefinition definition, String start)
  {
    String initial = start + definition.getKey() + '.';
    SortedSet subSet = keys.subSet(initial, start + definition.getKey() + '/');
    IndexedPropertySet ips = new IndexedPropertySet(definition.getKey());
    if (!subSet.isEmpty())
    {
      PropertySetDefinition psd = definition.getPropertySetDefinition();
      for (int i = 0;; i++)
      {
        SortedSet subSubSet = subSet.subSet(initial + String.valueOf(i) + '.', initial + String.valueOf(i) + '/');
        if (subSubSet.isEmpty()) {
          break;
        }
        PropertySet set = loadConfiguration(subSubSet, settings, psd, initial + String.valueOf(i) + '.');
        if (set == null) {
          break;
        }
        ips.addPropertySet(set);
      }
    }
    return ips;
  }
  
  /**
   * Builds a set with one entry per defined property that could be loaded; it is never null, even
   * when nothing matched.
   */
  private PropertySet loadConfiguration(SortedSet keys, Settings settings, PropertySetDefinition definition, String start)
  {
    PropertySet set = new PropertySet();
    Iterator iter = definition.getAllProperties();
    while (iter.hasNext())
    {
      PropertyDefinition pd = (PropertyDefinition)iter.next();
      Property prop = loadConfiguration(keys, settings, pd, start);
      if (prop != null) {
        set.put(prop);
      }
    }
    return set;
  }
  
  /**
   * Writes the header keys and saves before the property tree. Only enabled or disabled is written
   * for state, so an instance still pending validation is stored as disabled. A failed save is
   * logged and the property writes still go ahead.
   */
  void saveAll(Settings settings, PropertySetDefinition definition)
  {
    serviceKey = settings.getUID();
    settings.setSetting("id", serviceID);
    settings.setSetting("implID", implementationID);
    settings.setSetting("typeID", typeID);
    settings.setSetting("localeKey", localeResourceKey);
    settings.setSetting("default", String.valueOf(defaultInstance));
    if (enabled) {
      settings.setSetting("state", "enabled");
    } else {
      settings.setSetting("state", "disabled");
    }
    try
    {
      settings.save();
    }
    catch (SettingsException se)
    {
      LOG.error("SaveAll: Unable to save settings", se);
    }
    // Starts the property paths at '.', the same prefix loadConfiguration reads.
    saveConfiguration(this, settings, definition, ".");
  }
  
  /**
   * Writes one property at start+key and saves after each value or service property. A missing
   * value property falls back to the definition's default, converted the same way as a real value,
   * and its key is removed when there is no default; a missing service property just removes its
   * key.
   */
  private void saveConfiguration(Property property, Settings settings, PropertyDefinition definition, String start)
  {
    String key = start + definition.getKey();
    if ((definition instanceof ValuePropertyDefinition))
    {
      ValuePropertyDefinition d = (ValuePropertyDefinition)definition;
      ValueProperty p = (ValueProperty)property;
      if ((p == null) || (p.getValue() == null))
      {
        if (d.getDefaultValue() != null) {
          settings.setSetting(key, getStringFromValue(d.getType(), d.getDefaultValue()));
        } else {
          settings.remove(key);
        }
      }
      else {
        settings.setSetting(key, getStringFromValue(d.getType(), p.getValue()));
      }
      try
      {
        settings.save();
      }
      catch (SettingsException se)
      {
        LOG.error("SaveConfiguration: Unable to save settings", se);
      }
    }
    else if ((definition instanceof ServicePropertyDefinition))
    {
      ServiceProperty p = (ServiceProperty)property;
      if ((p == null) || (p.getServiceID() == null)) {
        settings.remove(key);
      } else {
        settings.setSetting(key, p.getServiceID());
      }
      try
      {
        settings.save();
      }
      catch (SettingsException se)
      {
        LOG.error("saveConfiguration: Unable to save settings", se);
      }
    }
    else if ((definition instanceof IndexedPropertySetDefinition))
    {
      saveConfiguration((IndexedPropertySet)property, settings, (IndexedPropertySetDefinition)definition, start);
    }
  }
  
  /**
   * Deletes every key under start+key+'.' before writing, so when a list shrinks from three
   * entries to two, the keys for index 2 are not read back later. The keys are copied into a list
   * first so removal does not change the set being iterated. A null set leaves the list cleared.
   */
  private void saveConfiguration(IndexedPropertySet propertySet, Settings settings, IndexedPropertySetDefinition definition, String start)
  {
    String initial = start + definition.getKey() + '.';
    Collection keys = new ArrayList(settings.keySet());
    Iterator iter = keys.iterator();
    while (iter.hasNext())
    {
      String key = (String)iter.next();
      if (key.startsWith(initial)) {
        settings.remove(key);
      }
    }
    try
    {
      settings.save();
    }
    catch (SettingsException se)
    {
      LOG.error("saveConfiguration: Unable to save settings", se);
    }
    if (propertySet != null)
    {
      PropertySet[] sets = propertySet.getPropertySet();
      PropertySetDefinition def = definition.getPropertySetDefinition();
      for (int i = 0; i < sets.length; i++) {
        saveConfiguration(sets[i], settings, def, initial + String.valueOf(i) + '.');
      }
    }
  }
  
  /**
   * Writes only properties named in the definition, looked up by key; entries the definition does
   * not list are not written.
   */
  private void saveConfiguration(PropertySet propertySet, Settings settings, PropertySetDefinition definition, String start)
  {
    if (propertySet != null)
    {
      Iterator iter = definition.getAllProperties();
      while (iter.hasNext())
      {
        PropertyDefinition pd = (PropertyDefinition)iter.next();
        Property p = propertySet.get(pd.getKey());
        saveConfiguration(p, settings, pd, start);
      }
    }
  }
  
  /**
   * Dates go through the shared format so they read back with the same pattern in
   * loadConfiguration; every other type uses toString, e.g. Long 30 gives "30", which new Long
   * parses back.
   */
  private String getStringFromValue(int type, Object value)
  {
    if (value == null) {
      return null;
    }
    switch (type)
    {
    case ValuePropertyDefinition.TYPE_DATE: 
      synchronized (DATE_FORMAT) {
        return DATE_FORMAT.format((Date)value);
      }
    }
    return value.toString();
  }
  
  public String getImplementationID()
  {
    return implementationID;
  }
  
  void setImplementationID(String implementationID)
  {
    this.implementationID = implementationID;
  }
  
  public String getTypeID()
  {
    return typeID;
  }
  
  public String getID()
  {
    return serviceID;
  }
  
  public void setID(String serviceID)
  {
    this.serviceID = serviceID;
  }
  
  public String getServiceKey()
  {
    return serviceKey;
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public String getLocaleResourceKey()
  {
    return localeResourceKey;
  }
  
  void setLocaleResourceKey(String localeResourceKey)
  {
    this.localeResourceKey = localeResourceKey;
  }
  
  /**
   * Always null for this implementation.
   */
  public String getArchiveID()
  {
    return null;
  }
  
  public boolean isDefaultInstance()
  {
    return defaultInstance;
  }
  
  void setDefaultInstance(boolean defaultInstance)
  {
    this.defaultInstance = defaultInstance;
  }
  static Class serviceConfigurationImplClass;
  
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked Error, so it can be called from
   * a static field initializer.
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
