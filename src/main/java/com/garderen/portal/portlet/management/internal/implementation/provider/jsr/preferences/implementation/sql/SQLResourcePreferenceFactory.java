package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class SQLResourcePreferenceFactory extends CacheDataSource {

  //=== CACHED CLASS REFERENCE USED BY THE LOGGER ===
  static Class jsrPortletTypeManagerSpiImplClass;

  //=== LOGGING ===
  private static final LogWrapper LOG = new LogWrapper((jsrPortletTypeManagerSpiImplClass == null ? jsrPortletTypeManagerSpiImplClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletTypeManagerSpiImpl") : jsrPortletTypeManagerSpiImplClass), "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences");

  //=== CACHE NAME ===
  private static final String JSR_PREFERENCE_RESOURCE_CACHE = "jsr-preference-resource-cache";

  //=== CACHE ===
  private Cache preferenceResourceCache = null;

  //=== SINGLETON INSTANCE ===
  private static SQLResourcePreferenceFactory instance = null;

  public static synchronized SQLResourcePreferenceFactory getInstance(){
    return (instance == null ? (instance = new SQLResourcePreferenceFactory()) : instance);
  }

  //===CONSTRUCTORS===
  public SQLResourcePreferenceFactory() {
		try { initializeCache(); }
		catch(NamingException nex) { LOG.error("Cannot initialize manager because the cache could not be looked up.", nex); throw new RuntimeException("Cannot initialize manager because the cache could not be looked up.", nex); }
    catch(CacheException cex) { LOG.error("Cannot initialize manager because the cache specified already exists. Caused By: " + cex); throw new RuntimeException("Cannot initialize manager because the cache could not be created.", cex); }
  }//end constructor

  private void initializeCache() throws CacheException, NamingException {
		//===GET THE CACHE FACTORY FROM THE NAMING SERVICE===
		PortalInitialContext context = new PortalInitialContext(); //empty context
		CacheFactory cacheFactory = (CacheFactory)context.lookup(CacheFactory.CONTEXT_URI);
		//===CREATE THE CACHE INSTANCES===
		List strategyList = new ArrayList();
		strategyList.add(cacheFactory.createBroadcastingStrategy());
		strategyList.add(new PortletManagementSizeBasedStrategy());
		preferenceResourceCache = cacheFactory.createCache(JSR_PREFERENCE_RESOURCE_CACHE, strategyList, this);
	}//end initializeCache

  //===Create a Preferences Resource===
  public String createPreference(String resourceUID, String preferenceID) throws PortletPersistenceException{
    if (resourceUID == null) throw new NullPointerException("SQLResourcePreferenceFactory.createPreference(resourceID==NULL){}");

    //without a given preference, create and save a new one to associate
    if (preferenceID == null){
      SQLPreferences sqlPreferences = new SQLPreferences();
      sqlPreferences.save();
      preferenceID = sqlPreferences.getUID();
    }//end if

    //===BEGIN DB BUSINESS===
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection connection = null;
    PreparedStatement statement = null;

    try {
      connection = transaction.getConnection();
      if (connection == null) throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");

      statement = connection.prepareStatement(DBDictionary.CREATE_JSR_RESOURCE_PREFERENCES);

      //set JDBC parameters
      statement.setString(1, resourceUID);
      statement.setString(2,preferenceID);

      //execute/update
      statement.executeUpdate();

      return preferenceID;
    }//END try{}
    catch (SQLException sqlex){
      if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState()) == false){
        transaction.setToCorrupt();
        throw new PortletPersistenceException(sqlex);
      }//END if{}
      else{ throw new PortletPersistenceException(sqlex); }//END else{}
    }//END catch(){}
    catch (TimeoutException toex) { throw new PortletPersistenceException(toex); }
    finally {
      try{ if (statement != null){ statement.close(); } }
      catch (SQLException sqlex){ LOG.warning(sqlex); }
      transaction.end();
    }//END finally{}
  }//end createPreference

  //===load a Preferences Resource===
  public String retrievePreference(String resourceUID) throws PortletPersistenceException, PortletResourceNotFoundException{
    if (resourceUID == null) throw new NullPointerException("SQLResourcePreferenceFactory.getPreferenceID(resourceID==NULL){}");

    String preferenceUID = null;

    try {
      preferenceUID = (String)preferenceResourceCache.get(resourceUID);
    }//end try{}
    catch (CacheException cex){
      //unwrap the cause thrown by the data source
      Throwable cause = cex.getCause();
      if (cause instanceof PortletPersistenceException) throw (PortletPersistenceException)cause;
      else if (cause instanceof PortletResourceNotFoundException) throw (PortletResourceNotFoundException)cause;
    }//end catch(){}

    if (preferenceUID == null){
      throw new PortletResourceNotFoundException("could not retrieve jsr resource prefrences from cache or DB with resource UID= " + resourceUID);
    }//end if

    return preferenceUID;
  }//end getPreferenceID

  //===Remove a Preferences Resource from DB and from Cache===
  public void deletePreference(String resourceUID) throws PortletPersistenceException {
    if (resourceUID == null) throw new NullPointerException("SQLResourcePreferenceFactory.deletePreference(resourceUID==NULL){}");

    //dump the object from the cache by resourceUID
    try {
      preferenceResourceCache.invalidate(resourceUID);
    }//end try{}
    catch (CacheException cex) {
      throw new PortletPersistenceException(cex);
    }//end catch(){}

    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection connection;
    PreparedStatement statement;

    //also destroy the root-most node of the preference tree
    String preferenceUID = null;
    try {
      preferenceUID = retrievePreference(resourceUID);

      SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
      SQLPreferences sqlPreferences = sqlPreferencesFactory.getPreferencesByUID(preferenceUID);

      sqlPreferences.delete();
      connection = null;
      statement = null;
    }//end try{}
    catch (PortletResourceNotFoundException prnfex) {
      LOG.error("Cannot remove resource related preferences because they are not present in the database.");
      LOG.error(prnfex);
      transaction.end();
      throw new IllegalStateException("Preference Resource has a reference to a Preference that no longer exists.");
    }//end catch(){}
    catch (PortletPersistenceException ppex) {
      transaction.end();
      throw ppex;
    }//end catch(){}

    //only remove the preference resource reference here
    try {
      connection = transaction.getConnection();
      if (connection == null) throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");

      statement = connection.prepareStatement(DBDictionary.DELETE_JSR_RESOURCE_PREFERENCES);
      statement.setString(1, resourceUID);
      statement.executeUpdate();

    }//END try{}
    catch (SQLException sqlex){
      if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState()) == false){
        transaction.setToCorrupt();
        throw new PortletPersistenceException(sqlex);
      }//END if{}
      else{ throw new PortletPersistenceException(sqlex); }//END else{}
    }//END catch(){}
    catch (TimeoutException toex) { throw new PortletPersistenceException(toex); }
    finally {
      try{ if (statement != null){ statement.close(); } }
      catch (SQLException sqlex){ LOG.warning(sqlex); }
      transaction.end();
    }//END finally{}

    //dump any entry reloaded into the cache while the resource still existed
    try {
      preferenceResourceCache.invalidate(resourceUID);
    }//end try{}
    catch (CacheException cex) {
      throw new PortletPersistenceException(cex);
    }//end catch(){}

  }//end deletePreference

  //===Cache Data read-through to the datasource===
  public Object load(Object resourceUID, Map properties) throws CacheException {
    if (resourceUID == null) throw new NullPointerException("SQLResourcePreferenceFactory.load(resourceUID=NULL){}");

    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;

    try {
      connection = transaction.getConnection();
      if (connection == null) throw new CacheException(new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database."));

      statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_RESOURCE_PREFERENCES);

      //set JDBC parameters
      statement.setString(1, (String)resourceUID);

      //execute the query
      result = statement.executeQuery();

      //query for the preferences UID, the value to be cached
      if (result.next()){
        //return the preference UID
        return result.getString(DBDictionary.TABLE_JSR_RESOURCE_PREFERENCES_PREFERENCES_UID);
      }//end if
      else {
        throw new CacheException(new PortletResourceNotFoundException("Cannot retrieve preferenceID for resource with UID= " + resourceUID));
      }//end else
    }//END try{}
    catch (SQLException sqlex){
      if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState()) == false){
        transaction.setToCorrupt();
        throw new CacheException(new PortletPersistenceException(sqlex));
      }//END if{}
      else{ throw new CacheException(new PortletPersistenceException(sqlex)); }//END else{}
    }//END catch(){}
    catch (TimeoutException toex) { throw new CacheException(new PortletPersistenceException(toex)); }
    finally {
      try{ if (statement != null){ statement.close(); } }
      catch (SQLException sqlex){ LOG.warning(sqlex); }
      transaction.end();
    }//END finally{}
  }//end load

  //=== Cache Data read-through to the datasource ===
  public Map loadAll(Collection keys, Map properties) throws CacheException {
    Map map = new HashMap();
    Iterator iterator = keys.iterator();
    Object nextKey = null;

    while (iterator.hasNext()){
      nextKey = iterator.next();
      map.put(nextKey, load(nextKey, properties));
    }//end while

    return map;
  }//end loadAll

  //===utility to get the class based on a String name===
  static Class classForName(String className){
    try {
      return Class.forName(className);
    }//END try{}
    catch (ClassNotFoundException cnfex) {
      throw new NoClassDefFoundError(cnfex.getMessage());
    }//END catch(){}
  }//end classForName

  //===DATABASE DICTIONARY===
  public final static class DBDictionary {

    //===TABLE JsrResourcePreferences===
    public static final String TABLE_JSR_RESOURCE_PREFERENCES = "JsrResourcePreferences";
    public static final String TABLE_JSR_RESOURCE_PREFERENCES_RESOURCE_UID = "resource_uid";
    public static final String TABLE_JSR_RESOURCE_PREFERENCES_PREFERENCES_UID = "preference_uid";
    public static final int SIZE_OF_TABLE_JSR_RESOURCE_PREFERENCES_RESOURCE_UID = 64;
    public static final int SIZE_OF_TABLE_JSR_RESOURCE_PREFERENCES_PREFERENCE_UID = 64;

    //===QUERY STRINGS===
    public static String CREATE_JSR_RESOURCE_PREFERENCES = "INSERT INTO JsrResourcePreferences (resource_uid,preference_uid) VALUES (?, ?)";

    public static String RETRIEVE_JSR_RESOURCE_PREFERENCES = "SELECT * FROM JsrResourcePreferences WHERE resource_uid=?";

    public static String DELETE_JSR_RESOURCE_PREFERENCES = "DELETE FROM JsrResourcePreferences WHERE resource_uid=?";
  }//END static class DBDictionary{}
}
