package com.ixrotia.template;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.association.AssociationGroupQuery;
import com.ixrotia.association.AssociationQuery;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.StringUtils;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ThemePropertyManager {
  private static final LogWrapper LOG = new LogWrapper(ThemePropertyManager.class, "com.ixrotia.template");
  static volatile ThemePropertyManager manager;
  
  private static long timestamp = 0L;
  private final static String ASSOCIATIONGROUP_UNIQUEID = "com.ixrotia.template.ThemePropertyManager";
  protected AssociationGroup propertyManagerAssociationGroup = null;
  static final String THEMEPROPERTY_CHANGED = "themeproperty_changed";
  
  private BroadcastListener listener = null;
  
  //Map string propertyTypes to a Hashtable of their theme properties
  protected Hashtable typeProperties = new Hashtable();

  public final static String PROPERTYTYPE_FONT = "com.ixrotia.template.Font";
  public final static String PROPERTYTYPE_COLOR = "com.ixrotia.template.Color";

  public static ThemePropertyManager getInstance() {
    if (manager == null) {
      synchronized (ThemePropertyManager.class) {
        if (manager == null) {
          manager = new ThemePropertyManager();
        }
      }
    }
    return manager;
  }
  
  //Singleton
  protected ThemePropertyManager() {
    // The order matters. The group must exist before properties load from it. The per-property
    // listeners at the end are registered only for the fonts and colors loaded here.
    propertyManagerAssociationGroup = initializeAssociationGroup();
    loadAllThemeProperties(propertyManagerAssociationGroup);
    installListener();
    installLocalThemeChangeListener(); 
  }
  
  //Create the AssociationGroup that will hold our properties
  protected AssociationGroup initializeAssociationGroup() {
    AssociationGroupManager agm = AssociationGroupManager.getInstance();
    // Looks up an existing group first. A group is created only when none has this friendly ID.
    AssociationGroup associationGroup = agm.getAssociationGroupByFriendlyID(ASSOCIATIONGROUP_UNIQUEID);
    final String[] associationGroupKeyTypes = {"propertyType", 
	  "propertyName", 
      "propertyDescription",
	  "consoleGroup",
	  "endUserGroup",
	  "consoleDescription",
	  "endUserDescription",
	  "displayToEndUsers",
	  "defaultValue",
	  "isDefault"};
      
    if (associationGroup == null) {
      AssociationGroupQuery agq = new AssociationGroupQuery();
      
      try {
        for (int i=0; associationGroupKeyTypes!=null &&  i < associationGroupKeyTypes.length; i++) {
          agq.setKeyType(associationGroupKeyTypes[i]);
        }
        agq.setFriendlyID(ASSOCIATIONGROUP_UNIQUEID);
        associationGroup = agm.createAssociationGroup(agq);
      } catch (AssociationException e) {
        //in case someone else created the associationGroup before we did
        associationGroup = agm.getAssociationGroupByFriendlyID(ASSOCIATIONGROUP_UNIQUEID);
    
        if (associationGroup == null) {
          LOG.error("ThemePropertyManager: Could not create AssociationGroup", e);
        }
      } 
    } else {
      // An existing group gains any key types it lacks. It is saved only when at least one key was
      // added.
      boolean wasUpdated = false;
      
      for (int i=0; associationGroupKeyTypes!=null &&  i < associationGroupKeyTypes.length; i++) {
        if (!associationGroup.isKeyTypeInGroup(associationGroupKeyTypes[i])) {
          associationGroup.setKeyType(associationGroupKeyTypes[i]);
          wasUpdated = true;
        }
      }
      if (wasUpdated) {
        try {
          associationGroup.save();
        } catch (AssociationException e) {
          LOG.error("ThemePropertyManager: Could not update AssociationGroup", e);
        }
      }
    }
    return associationGroup;
  }
  
  //Load the theme properties stored in the AssociationGroup
  protected void loadAllThemeProperties(AssociationGroup associationGroup) {
    if (associationGroup == null) {
      return;
    }
    Iterator allAssociations = associationGroup.getAllAssociations();
    while (allAssociations.hasNext()) {
      Association curAssociation = (Association)allAssociations.next();
      loadThemeProperty(curAssociation);
    }
  }
  
  protected void loadThemeProperty(Association association) {
    if (association == null) return;
    // Any stored type other than PROPERTYTYPE_COLOR is loaded as a Font.
    ThemeProperty themeProperty = PROPERTYTYPE_COLOR.equals(association.getValue("propertyType"))?
      (ThemeProperty)new Color(association):(ThemeProperty)new Font(association);
    // The cache is keyed by the stored propertyType value, not by the class chosen above.
    Hashtable nameProperties = getNameProperties(association.getValue("propertyType"));
    nameProperties.put(themeProperty.getName(), themeProperty);
  }
  
  /**
   * The first lookup of any type, including an unknown one, stores an empty table for it in
   * typeProperties.
   */
  protected Hashtable getNameProperties(String propertyType) {
    Hashtable nameProperties = (Hashtable)typeProperties.get(propertyType);
    if (nameProperties == null) {
      nameProperties = new Hashtable();
      typeProperties.put(propertyType, nameProperties);
    }
    return nameProperties;
  }  
    
  /**
   * Synchronized so that the uniqueness check and the create run together for callers of this
   * method. A duplicate type and name pair throws ThemePropertyException.
   */
  protected synchronized Association generateThemePropertyAssociation(String propertyType, String propertyName, String propertyDescription, String defaultValue, boolean isDefault)
    throws ThemePropertyException {
    Association newAssociation = null;
    if (getThemeProperty(propertyType, propertyName) != null) {
      throw new ThemePropertyException("createThemeProperty: propertyName [" + propertyName + "] is not unique to propertyType [" + propertyType + "].");
    }
    
    AssociationQuery aq = new AssociationQuery();
    aq.setValue("propertyType", propertyType);
    aq.setValue("propertyName", propertyName);
    // An empty description or default value is not stored at all. isDefault is always stored as
    // "true" or "false".
    if (!StringUtils.isEmpty(propertyDescription)) {
      aq.setValue("propertyDescription", propertyDescription);
    }
    if (!StringUtils.isEmpty(defaultValue)) {
      aq.setValue("defaultValue", defaultValue);
    }
    aq.setValue("isDefault", isDefault?"true":"false");
	  
    try {
      newAssociation = propertyManagerAssociationGroup.createAssociation(aq);
    } catch (AssociationException e) {
      LOG.error("ThemePropertyManager: could not create new ThemeProperty of propertyType [" + propertyType + "] and propertyName [" + propertyName + "].", e);
      throw new ThemePropertyException("ThemePropertyManager could not create new ThemeProperty:" + e.toString());
    }
    loadThemeProperty(newAssociation);
    
    announceThemePropertyChange(propertyType, propertyName);
    
    return newAssociation;
  }
  
  /** Creates a new font theme property.
  @param fontName This is the name the current property will receive.
  @param propertyDescription This is a free-text description of the font.
  @param defaultValue The default value of the font.
  @param isDefault this will indicate whether or not the font is default.
  @return A reference to the font object that has been created.
  @exception ThemePropertyException if the font could not be created.
  */
  public Font createFont(String fontName, String propertyDescription, String defaultValue, boolean isDefault) 
  	throws ThemePropertyException {
  	
	Association newAssociation = generateThemePropertyAssociation(PROPERTYTYPE_FONT, fontName, propertyDescription, defaultValue, isDefault);
    if (newAssociation == null) {
        throw new ThemePropertyException("ThemePropertyManager: Could not create font with name ["+fontName+"].");
    }

    Font newFont = new Font(newAssociation);
    // Caches the new font under the type read back from the created object.
    getNameProperties(newFont.getPropertyType()).put(newFont.getName(), newFont);
    
    return newFont;
  }

  /** Creates a new color theme property.
  @param colorName This is the name the current property will receive.
  @param propertyDescription This is a free-text description of the color.
  @param defaultValue The default value of the color.
  @param isDefault this will indicate whether or not the color is default.
  @return A reference to the color object that has been created.
  @exception ThemePropertyException if the color could not be created.
  */
  public Color createColor(String colorName, String propertyDescription, String defaultValue, boolean isDefault) 
  	throws ThemePropertyException {
	  Association newAssociation = generateThemePropertyAssociation(PROPERTYTYPE_COLOR, colorName,
	    propertyDescription, defaultValue, isDefault);
    if (newAssociation == null) {
        throw new ThemePropertyException("ThemePropertyManager: Could not create color with name ["+colorName+"].");
    }

    Color newColor = new Color(newAssociation);
    getNameProperties(newColor.getPropertyType()).put(newColor.getName(), newColor);
    
    return newColor;
  }

  /** Deletes a theme property.
  @param themeProperty A reference to a theme property; null is ignored.
  */
  public void deleteThemeProperty(ThemeProperty themeProperty) {
    if (themeProperty != null) {
      String propertyType = themeProperty.getPropertyType();
      String propertyName = themeProperty.getName();
      
      // Drops the cached entry before deleting the stored association, then announces the change
      // under the same type and name.
      getNameProperties(propertyType).remove(propertyName);
      propertyManagerAssociationGroup.deleteAssociation(themeProperty.getInternalAssociation());
      
	  announceThemePropertyChange(propertyType, propertyName);
    }
  }

  /** This method returns a theme property, based on its type and property name.
  @param propertyType The type of the theme property. Use the PROPERTYTYPE_* constants.
  @param propertyName This is the name associated to the property.
  @return The ThemeProperty reference, or null if none was found.
  */
  public ThemeProperty getThemeProperty(String propertyType, String propertyName) {
    return (ThemeProperty)getNameProperties(propertyType).get(propertyName);
  }

  /** Returns the Font with the given name.
  @param fontName The name associated to this Font.
  @return The Font reference for the appropriate font, or null if none was found.
  */
  public Font getFont(String fontName) {
    return (Font)getThemeProperty(PROPERTYTYPE_FONT, fontName);
  }

  public Color getColor(String colorName) {
    return (Color)getThemeProperty(PROPERTYTYPE_COLOR, colorName);
  }
  
  protected Enumeration getAllPropertiesByType(String propertyType) {
    return getNameProperties(propertyType).elements();
  }

  public Enumeration getAllFonts() {
    return getAllPropertiesByType(PROPERTYTYPE_FONT);
  }

  public Enumeration getAllColors() {
    return getAllPropertiesByType(PROPERTYTYPE_COLOR);
  }
  
  /** This method will provide all *currently* known properties, but *of any type*.
      Use the correct getAll* methods in order to get a certain subset of theme properties.
  */
  public Enumeration getAllThemeProperties() {
	// Copies the values into a new Vector, so later cache changes do not affect the returned
	// enumeration.
	Vector v = new Vector();
	for (Enumeration e = typeProperties.elements(); e.hasMoreElements();) {
		v.addAll(((Hashtable)e.nextElement()).values());
	}
    return v.elements();
  }
  
  /**
  * Obtains all defined console groups.
  * @return The available console groups.
  */
  public Enumeration getConsoleGroups() {
    // The Hashtable removes duplicate group names. Hashtable.put throws NullPointerException for a
    // null key, so a property with a null console group fails here. The order of the result is
    // unspecified.
    Hashtable allConsoleGroups = new Hashtable();
    Enumeration allThemeProperties = getAllThemeProperties();
    String consoleGroup = null;
    while(allThemeProperties.hasMoreElements()) {
      consoleGroup = ((ThemeProperty)allThemeProperties.nextElement()).getConsoleGroup();
      allConsoleGroups.put(consoleGroup, consoleGroup);
    }
    
    return allConsoleGroups.elements();
  }
  
  /**
  * Obtains all defined end user groups.
  * @return The available end user groups.
  */
  public Enumeration getEndUserGroups() {
    Hashtable allEndUserGroups = new Hashtable();
    Enumeration allThemeProperties = getAllThemeProperties();
    String endUserGroup = null;
    while(allThemeProperties.hasMoreElements()) {
      endUserGroup = ((ThemeProperty)allThemeProperties.nextElement()).getEndUserGroup();
      allEndUserGroups.put(endUserGroup, endUserGroup);
    }
    
    return allEndUserGroups.elements();
  }
  
  /**
  * Obtains all the theme properties for a given console group, sorted by
  * their name.
  * @param consoleGroup The console group.
  * @return The theme properties linked to the console group.
  */
  public Enumeration getThemePropertiesInConsoleGroup(String consoleGroup) {
    Vector allThemePropertiesInConsoleGroup = new Vector();
    Enumeration allThemeProperties = getAllThemeProperties();
    while (allThemeProperties.hasMoreElements()) {
      ThemeProperty currentThemeProperty = (ThemeProperty)allThemeProperties.nextElement();
      // Calls equals on the property's group, so a property with a null console group throws here.
      if (currentThemeProperty.getConsoleGroup().equals(consoleGroup)) {
        allThemePropertiesInConsoleGroup.add(currentThemeProperty);
      }
    }
    
    // Sorts by name using String.compareTo, which is case-sensitive. The end-user variant below
    // does not sort.
    Collections.sort(allThemePropertiesInConsoleGroup, new ThemePropertiesComparator());
    return allThemePropertiesInConsoleGroup.elements();
  }

  /**
  * Obtains all the theme properties for a given end user group.
  * @param endUserGroup The end-user group with which the theme property is associated.
  * @return The theme properties linked to the end user group.
  */
  public Enumeration getThemePropertiesInEndUserGroup(String endUserGroup) {
    Vector allThemePropertiesInEndUserGroup = new Vector();
    Enumeration allThemeProperties = getAllThemeProperties();
    while (allThemeProperties.hasMoreElements()) {
      ThemeProperty currentThemeProperty = (ThemeProperty)allThemeProperties.nextElement();
      if (currentThemeProperty.getEndUserGroup().equals(endUserGroup)) {
        allThemePropertiesInEndUserGroup.add(currentThemeProperty);
      }
    }
    
    return allThemePropertiesInEndUserGroup.elements();
  }
  
  private void updateTimestamp() {timestamp = System.currentTimeMillis();}
  public static long getTimestamp(){return timestamp;}
  
  /**
   * Throws instead of returning null, so callers handle a missing broadcaster through the
   * exception path.
   */
  protected Broadcaster getBroadcaster() throws BroadcasterException {
    ServiceManager s = ServiceManager.getServiceManager("broadcaster");
    Broadcaster b = (Broadcaster)s.getDefaultService();
    if (b != null) return b;
    throw new BroadcasterException("can't get broadcaster service");
  }

  protected void announceThemePropertyChange(String propertyType, String propertyName) {
    try {
      Broadcaster b = getBroadcaster();
      // The argument format "type:name" must match the parsing in the listener installed by
      // installListener.
      b.send(new StringEvent(THEMEPROPERTY_CHANGED, propertyType + ":" + propertyName));
    } catch (BroadcasterException e) {
      LOG.error("themeproperty_changed event not sent", e);
    }
    
    // The timestamp advances even when the broadcast could not be sent, so local readers of
    // getTimestamp still see the change.
    updateTimestamp();
  }
  
  /**
   * Together with the null check, synchronization keeps this instance from registering more than
   * one broadcast listener.
   */
  private synchronized void installListener() {
    if (listener != null) {
      return;
    }
    try {
      Broadcaster b = getBroadcaster();
      BroadcastListener l = new BroadcastListener() {
        public void broadcastReceived(BroadcastEvent ev) {
          try {
            StringEvent event = (StringEvent)ev;
            String eventType = event.getEventType();
            String arg = event.getArg();
            LOG.debug("ThemePropertyManager got event: " + eventType + " " + arg);
            if (THEMEPROPERTY_CHANGED.equals(eventType)) {
              // The type is everything before the first colon and the name is everything after it,
              // so a name may itself contain colons. For example,
              // "com.ixrotia.template.Color:a:b" gives the type "com.ixrotia.template.Color"
              // and the name "a:b". An argument with no colon makes substring throw, and the catch
              // below logs it.
              String propertyType = arg.substring(0, arg.indexOf(":"));
              String propertyName = arg.substring(arg.indexOf(":")+1);

              ThemeProperty changedProperty = getThemeProperty(propertyType, propertyName);
              // A name missing from this instance's cache is read back from the association group.
              // A name that is present is reloaded from the group, or removed if it no longer
              // exists there.
              if (changedProperty == null) {  //Property was created
                AssociationQuery aq = new AssociationQuery();
                aq.setValue("propertyType", propertyType);
                aq.setValue("propertyName", propertyName);
                Association newAssociation = propertyManagerAssociationGroup.getAssociationByQuery(aq);
                loadThemeProperty(newAssociation);
              } else {  //Property either was changed or deleted
                AssociationQuery aq = new AssociationQuery();
                aq.setValue("propertyType", propertyType);
                aq.setValue("propertyName", propertyName);
                Association changedAssociation = propertyManagerAssociationGroup.getAssociationByQuery(aq);
                if (changedAssociation == null) {
                  getNameProperties(propertyType).remove(propertyName);
                } else {
                  loadThemeProperty(changedAssociation);
                }
              } 
              updateTimestamp();
            }
          } catch (Exception e) {
            LOG.error("exception while handling event", e);
          }
        }
      };
      // The field is set only after registration succeeds. On failure it stays null.
      b.addListener(THEMEPROPERTY_CHANGED, l);
      listener = l;
    } catch (BroadcasterException e) {
      LOG.error("listener not installed due to exception", e);
    }
  }
  
  private void installLocalThemeChangeListener() {
    ThemeProperty property=null;
    AssociationGroupManager agm = AssociationGroupManager.getInstance();
    PropertyChangeListener listener = new ThemeChangeListener();
    
    //Install listener for theme changes
    agm.addPropertyChangeListener("com.ixrotia.template.Theme", listener);
    
    //Install listener for all Fonts
    Enumeration properties = getAllFonts();
    while(properties.hasMoreElements()) {
      property=(ThemeProperty)properties.nextElement();
      // The listener key uses the same "type:name" form as the broadcast argument.
      agm.addPropertyChangeListener(PROPERTYTYPE_FONT+":"+property.getName(), listener);
    }
    
    //Install listener for all COLORS
    properties = getAllColors();
    while(properties.hasMoreElements()) {
      property=(ThemeProperty)properties.nextElement();
      agm.addPropertyChangeListener(PROPERTYTYPE_COLOR+":"+property.getName(), listener);
    }
    
  }
  
  //Specialized comparator to sort a list of ThemeProperty's by name.
  class ThemePropertiesComparator implements Comparator {
      public int compare(Object o1, Object o2) {
        ThemeProperty tp1 = (ThemeProperty)o1;
        ThemeProperty tp2 = (ThemeProperty)o2;
        
        String name1=tp1.getName();
        // Compares names case-sensitively. A null name throws NullPointerException.
        return name1.compareTo(tp2.getName());
      }
    }
}
