package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql;

import com.ixrotia.common.SerializationUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.Preferences;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystem;

import java.util.Stack;

public final class SQLPreferencesSystem implements PreferencesSystem {

  //=== CACHED CLASS REFERENCE USED BY THE LOGGER ===
  static Class sqlPreferencesSystemClass;

  //=== LOGGING ===
  private static final LogWrapper LOG = new LogWrapper((sqlPreferencesSystemClass == null ? sqlPreferencesSystemClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql.SQLPreferencesSystem") : sqlPreferencesSystemClass), "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql");

  //===FIELDS===
  private static SQLPreferencesSystem ourInstance = null;

  //===get an instance of this class===
  public static synchronized SQLPreferencesSystem getInstance(){
    if (ourInstance == null) ourInstance = new SQLPreferencesSystem();
    return ourInstance;
  }

  //===CallBack used to inform a preference storage system that a new portlet resource has been installed===
  public void createPreferences(String resourceID, String preferenceID) throws PortletPersistenceException {
    if (resourceID == null) throw new NullPointerException("SQLPreferencesSystem.doResourceCreated(resourceID==NULL){}");

    SQLResourcePreferenceFactory manager = SQLResourcePreferenceFactory.getInstance();
    manager.createPreference(resourceID, preferenceID);
  }//end CallBack

  //===CallBack used to inform a preference storage system that a new portlet resource has been loaded into memory===
  public void loadPreferences(String resourceID) throws PortletPersistenceException, PortletResourceNotFoundException {
    if (resourceID == null) throw new NullPointerException("SQLPreferencesSystem.doResourceLoaded(resourceID==NULL){}");

    SQLResourcePreferenceFactory manager = SQLResourcePreferenceFactory.getInstance();
    manager.retrievePreference(resourceID);
  }//end CallBack

  //===CallBack used to inform a preference storage system that an existing portlet resource has been removed===
  private void doResourceDeleted(String resourceID) throws PortletPersistenceException {
    if (resourceID == null) throw new NullPointerException("SQLPreferencesSystem.doResourceDeleted(resourceID==NULL){}");

    SQLResourcePreferenceFactory manager = SQLResourcePreferenceFactory.getInstance();
    manager.deletePreference(resourceID);
  }//end CallBack

  //===CallBack used to inform a preference storage system that an existing preference entity has been removed===
  public void deletePreferences(PreferenceEntity preferenceEntity) throws PortletPersistenceException {
    if (preferenceEntity == null) throw new NullPointerException("SQLPreferencesSystem.doEntityDeleted(preferenceEntity==NULL){}");

    String userID = preferenceEntity.getProperty(PreferenceScope.USER);
    String portletID = preferenceEntity.getProperty(PreferenceScope.PORTLET);
    if (userID == null && portletID == null) throw new IllegalArgumentException("Passed preferenceEntity does not have supported characteristics. Both the user and the portlet IDs are null.");

    if (portletID != null) doResourceDeleted(portletID);

    SQLEntityPreferenceFactory manager = SQLEntityPreferenceFactory.getInstance();
    manager.deletePreferenceEntity(preferenceEntity);
  }//end CallBack

  //===lookup existing preferences or loads from persistent storage===
  public Preferences getOrCreatePreferences(PreferenceEntity preferenceEntity) throws PortletPersistenceException{
    if (preferenceEntity == null) throw new NullPointerException("SQLPreferencesSystem.getOrCreate(preferenceEntity==NULL){}");

    //get characteristic
    String userID = preferenceEntity.getProperty(PreferenceScope.USER);
    String portletID = preferenceEntity.getProperty(PreferenceScope.PORTLET);
    if (userID == null && portletID == null) throw new IllegalArgumentException("Passed preferenceEntity does not have supported characteristics. Both the user and the portlet IDs are null.");

    //call the proper API method to load preferences...
    Preferences preferences = null;
    if (userID == null) { //PORTLET SPECIFIC PREFERENCES
      preferences = getOrCreate(portletID);
    }
    else { //USER SPECIFIC PREFERENCES
      SQLEntityPreferenceFactory preferenceEntityFactory = SQLEntityPreferenceFactory.getInstance();
      preferences = preferenceEntityFactory.getOrCreate(preferenceEntity);
    }//end if-else
    return preferences;
  }//end getOrCreate

  //===Helper Method used to lookup/create preferences based on a PortletResource's UID===
  private Preferences getOrCreate(String portletID) throws PortletPersistenceException{
    if (portletID == null) { throw new NullPointerException("SQLPreferencesSystem.getOrCreate(portletID==NULL){}"); }

    Preferences preferencesToReturn = null;

    //retrieve or create the resource preferences ID
    String preferenceID = null;
    try {
      preferenceID = SQLResourcePreferenceFactory.getInstance().retrievePreference(portletID);
    }//END try{}
    catch(PortletResourceNotFoundException prnfex) {
      //handled below by creating the association
    }//end catch(..){}
    if (preferenceID == null){
      //the resource does not yet exist, so create the association
      preferenceID = SQLResourcePreferenceFactory.getInstance().createPreference(portletID, null);
    }//end if

    try {
      preferencesToReturn = SQLPreferencesFactory.getInstance().getPreferencesByUID(preferenceID);
    }//end try{}
    catch(PortletResourceNotFoundException prnfex) {
      //the stored ID does not match a real object
      LOG.error(prnfex);
      throw new IllegalStateException(prnfex.getMessage());
    }//end catch(){}

    return preferencesToReturn;
  }//end getOrCreate

  //===export the associated preference data for a resource===
  public byte[] exportPreferences(String resourceID) throws PortletPersistenceException {
    if (resourceID == null) throw new NullPointerException("SQLPreferencesSystem.exportResource(resourceID==NULL){}");

    byte[] preferenceData = new byte[0];

    //get preferences based on the resource's ID
    SQLPreferences sqlPreferences = (SQLPreferences)getOrCreate(resourceID);
    Stack preferenceStack = new Stack();

    //push the node and all of its ancestors, the root ends up on top
    do {
      if (sqlPreferences != null){
        preferenceStack.push(sqlPreferences);
        sqlPreferences = (SQLPreferences)sqlPreferences.getParent();
      }//end if
    }while (sqlPreferences != null);

    preferenceData = SerializationUtils.getSerializedObjectData(preferenceStack);
    return preferenceData;
  }//end exportPreferences

  //===import the associated preference data for a resource===
  public void importPreferences(String resourceID, byte[] preferences) throws PortletPersistenceException {
    if (resourceID == null) throw new NullPointerException("SQLPreferencesSystem.importResource(resourceID==NULL,preferences){}");
    if (preferences == null) throw new NullPointerException("SQLPreferencesSystem.importResource(resourceID,preferences==NULL){}");

    Stack preferenceStack = (Stack)SerializationUtils.getObjectFromData(preferences);

    if (preferenceStack != null){
      while (!preferenceStack.isEmpty()){
        SQLPreferences sqlPreferences = (SQLPreferences)preferenceStack.pop();
        //this creates the Preferences object
        SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
        sqlPreferencesFactory.importPreferences(sqlPreferences);
        //the last node popped is the one associated with the resource
        if (preferenceStack.isEmpty()){
          String preferenceID = sqlPreferences.getUID();
          SQLResourcePreferenceFactory sqlResourcePreferenceFactory = SQLResourcePreferenceFactory.getInstance();
          sqlResourcePreferenceFactory.createPreference(resourceID, preferenceID);
        }//end IF
      }//end WHILE
    }//end IF

  }//end importPreferences

  //===utility to get the class based on a String name===
  static Class classForName(String className){
    try {
      return Class.forName(className);
    }//END try{}
    catch (ClassNotFoundException cnfex) {
      throw new NoClassDefFoundError(cnfex.getMessage());
    }//END catch(){}
  }//end classForName

}
