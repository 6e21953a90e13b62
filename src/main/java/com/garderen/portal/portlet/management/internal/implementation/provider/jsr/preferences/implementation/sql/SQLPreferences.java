package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql;

import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.Preferences;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.MultiValuedMap;
import com.garderen.portal.util.internal.InputData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Portlet Management preferences persistence-related abstraction.
 */
public final class SQLPreferences implements Preferences, Serializable, Cloneable
{
  /** the svuid */
  private static final long serialVersionUID = 1L;

  /** the log */
  private static final LogWrapper LOG = 
      new LogWrapper( SQLPreferences.class, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql" );
  /** the starting number when persisting preference values. */
  private static final int ORDER_NUMBER_TO_START_AT = 1;

  /** the unique ID of this object. */
  private String UID;
  /** the UID of the parent object, if specified. */
  private String parentUID;
  /** the map containing the preference data. */
  private MultiValuedMap preferenceMap;

  /**
   * Constructor for the object.
   */
  public SQLPreferences( )
  {
    // Each new object gets a fresh UID, no parent and an empty map. Nothing is stored until save
    // is called.
    this( null, (String)null, (MultiValuedMap)null );
  }

  /**
   * Constructor for the object, taking parent as a parameter.
   * @param aParent The parent of this preferences object
   */
  public SQLPreferences( final SQLPreferences aParent )
  {
    // The child inherits only through the parent's UID and starts with an empty map. A null
    // aParent throws NullPointerException.
    this( null, aParent.UID, null );
  }

  /**
   * Constructor for the object; a null UID or map is replaced by a new one.
   * @param aUID the UID of this object
   * @param aParentUID the UID of the parent object
   * @param aPreferenceMap the preference data
   */
  private SQLPreferences( final String aUID, final String aParentUID, final MultiValuedMap aPreferenceMap )
  {
    this.UID = aUID == null ? UniqueIDFactory.makeUID() : aUID;
    this.parentUID = aParentUID;
    this.preferenceMap = aPreferenceMap == null ? new MultiValuedMap() : aPreferenceMap;
  }

  public String getID()
  {
    return this.UID;
  }

  public Preferences duplicate() throws PortletPersistenceException
  {
    Preferences parent = getParent();
    Preferences duplicatedParent = null;

    if (parent != null)
    {
      // The whole ancestor chain is copied and saved first, from the top down, so the copy's
      // parentUID points at the parent's copy and never at the original parent.
      duplicatedParent = parent.duplicate();
    }

    String newUID = UniqueIDFactory.makeUID();
    String newParentUID = null;
    if (duplicatedParent != null)
    {
      newParentUID = duplicatedParent.getID();
    }
    // The map is copied, so the duplicate is saved with this object's current
    // entries under the new UID.
    Preferences duplicate = new SQLPreferences(newUID, newParentUID, (MultiValuedMap)preferenceMap.clone());
    duplicate.save();

    return duplicate;
  }

  public Preferences getParent() throws PortletPersistenceException
  {
    final SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
    Preferences preferences = null;
    try
    {
      // A null parentUID marks the root of the chain.
      preferences = (this.parentUID == null) ? null : sqlPreferencesFactory.getPreferencesByUID(this.parentUID);
    }
    catch (PortletResourceNotFoundException prnfex)
    {
      // A parentUID with no stored row breaks inheritance, so it surfaces as an unchecked error
      // rather than as a missing parent.
      throw new IllegalStateException(prnfex.getMessage());
    }

    return preferences;
  }

  public void set(final String aKey, final String[] aValues)
  {
    if (aKey == null)
    {
      throw new NullPointerException("SQLPreferences.setValues(key==NULL,values){}");
    }
    // The old values are removed first, so set replaces them rather than appending. An empty array
    // leaves the key absent, and get then falls back to the parent. A null aValues throws
    // NullPointerException after the old values are already gone.
    this.preferenceMap.remove(aKey);
    for (int i = 0; i < aValues.length; i++)
    {
      final String value = aValues[i];
      this.preferenceMap.put(aKey, value);
    }
  }

  public String[] get(final String aKey) throws PortletPersistenceException
  {
    if (aKey == null)
    {
      throw new NullPointerException("SQLPreferences.getValues(key==NULL){}");
    }
    String[] value = null;
    // A key held locally shadows every ancestor. Otherwise the chain is walked upward, and the
    // result is null if no ancestor has the key.
    final List listValue = (List)this.preferenceMap.get(aKey);
    if (listValue != null)
    {
      value = (String[])listValue.toArray(new String[listValue.size()]);
    }
    else
    {
      final Preferences parent = getParent();
      if (parent != null)
      {
        value = parent.get(aKey);
      }
    }
    return value;
  }

  public void reset(final String aKey) throws PortletPersistenceException
  {
    if (aKey == null)
    {
      throw new NullPointerException("SQLPreferences.reset(key==NULL){}");
    }
    // Reset reaches the parent only when this object held no value for the key.
    final Object removedKey = this.preferenceMap.remove(aKey);
    if (removedKey == null)
    {
      final Preferences parent = getParent();
      if (parent != null)
      {
        parent.reset(aKey);
      }
    }
  }

  public Set keySet() throws PortletPersistenceException
  {
    final Set baseKeySet = this.preferenceMap.keySet();
    // The result is a copy, so adding the parent's keys never touches this object's map.
    final Set completeKeySet = new HashSet(baseKeySet);
    final Preferences parent = getParent();
    if (parent != null)
    {
      final Set parentKeySet = parent.keySet();
      completeKeySet.addAll(parentKeySet);
    }
    return completeKeySet;
  }

  public Map getPreferencesMap() throws PortletPersistenceException
  {
    final Map preferencesMap = new HashMap();
    final Set keySet = keySet();
    for (final Iterator iterator = keySet.iterator(); iterator.hasNext();)
    {
      final String key = (String)iterator.next();
      // The key set may contain null, so null keys are skipped.
      if (key != null)
      {
        final String[] value = get(key);
        preferencesMap.put(key, value);
      }
    }

    return preferencesMap;
  }

  /**
   * Saves this preferences object in the database. If a preferences object
   * with the same UID already exists in the database, its values will be
   * replaced by the values of this preferences object.
   * @exception PortletPersistenceException Error occured while saving the
   *              object to the persistence provider.
   */
  public void save() throws PortletPersistenceException
  {
    SQLPreferencesFactory.getInstance().save(this);
  }

  /**
   * Removes all rows currently stored in the database for this object's UID
   * and then inserts the contents of the map. An empty map is stored as a
   * single row without key and value.
   * @throws PortletPersistenceException Thrown if there is an error saving the
   *              preferences object to the database. In this case,
   *              generally there will also be a SQLException attached to the
   *              object.
   */
  public void saveImpl( boolean importing ) throws PortletPersistenceException
  {

    final Transaction t = TransactionManager.getInstance().getTransaction();
    t.begin();

    Connection connection = null;
    PreparedStatement statement = null;

    try
    {
      connection = t.getConnection();
      if (connection == null)
      {
        throw new PortletPersistenceException(
            "retrieved a null connection from the transaction. cannot go to the database.");
      }

      // The delete and the inserts run in one transaction, so a save fully replaces the stored
      // rows for this UID.
      removeMap(connection);

      final Set entrySet = this.preferenceMap.entrySet();
      if (!preferenceMap.isEmpty())
      {
        // The order number runs on across keys, so rows reload in insertion order. For example,
        // key a with 2 values takes 1 and 2, and key b with 1 value takes 3.
        int orderNumberToStartAt = ORDER_NUMBER_TO_START_AT;
        for (final Iterator iterator = entrySet.iterator(); iterator.hasNext();)
        {
          final Map.Entry entry = (Map.Entry)iterator.next();
          final String key = (String)entry.getKey();
          final List listValues = (List)entry.getValue();
          final String[] values = (String[])listValues.toArray(new String[listValues.size()]);
          orderNumberToStartAt = insertKey(key, values, connection, orderNumberToStartAt);
        }
      }
      else
      {
        // A placeholder row with a null key and value keeps an empty object findable. Without it,
        // getPreferences would report the UID as not found.
        insertKey(null, null, connection, ORDER_NUMBER_TO_START_AT);
      }
    }
    catch (final SQLException sqlex)
    {
      // Only SQL failures mark the transaction corrupt. A timeout is rethrown without doing so.
      t.setToCorrupt();
      throw new PortletPersistenceException(sqlex);
    }
    catch (final TimeoutException toex)
    {
      throw new PortletPersistenceException(toex);
    }
    finally
    {
      try
      {
        if (statement != null)
        {
          statement.close();
        }
      }
      catch (final SQLException sqlex)
      {
        LOG.warning(sqlex);
      }
      // This is paired with the begin above and runs on every path, including the null-connection
      // throw.
      t.end();
    }
  }

  private void removeMap( Connection connection ) throws SQLException
  {
    PreparedStatement statement = connection.prepareStatement( DBDictionary.DELETE_JSR_PREFERENCES );
    statement.setString( 1, this.UID );
    statement.executeUpdate();
    statement.close();
  }

  /**
   * Writes one row per value and returns the next unused order number. For example, starting at 1
   * with 3 values uses 1, 2 and 3 and returns 4. The null-key placeholder returns the start value
   * unchanged.
   */
  private int insertKey( String key, String[] values, Connection connection, int orderNumberToStartAt )
    throws SQLException
  {
    PreparedStatement statement = connection.prepareStatement( DBDictionary.INSERT_JSR_PREFERENCES );
    try
    {
    if (key != null)
    {
      boolean mustUseStandardUpdate = mustUseStandardUpdate( connection );
      for (int i = 0; i < values.length; i++)
      {
        final String value = values[i];
        statement.setString( 1, this.UID );
        statement.setString( 2, this.parentUID );
        statement.setString( 3, key );
        if (value != null)
        {
          byte[] valueAsBytes = new byte[0];
          try
          {
            // Values are stored as UTF-8 bytes, and getPreferences decodes them with the same
            // charset.
            valueAsBytes = value.getBytes( "UTF-8" );
          }
          catch (final UnsupportedEncodingException unsen)
          {
            throw new SQLException( "Cannot persist preference value as the system "
                + "does not support the UTF-8 encoding." + unsen );
          }
          final ByteArrayInputStream binaryStream = new ByteArrayInputStream( valueAsBytes );
          statement.setBinaryStream( 4, binaryStream, valueAsBytes.length );
        }
        else
        {
          // A null value is stored as SQL NULL. On reload, such a row may add nothing to the map.
          statement.setNull( 4, Types.LONGVARBINARY );
        }
        // The parameter indexes 1 to 5 must match the column order in INSERT_JSR_PREFERENCES.
        statement.setInt( 5, orderNumberToStartAt++ );
        if (mustUseStandardUpdate)
        {
          statement.executeUpdate();
        }
        else
        {
          statement.addBatch();
        }
      }
      if (!mustUseStandardUpdate)
      {
        // The batch is sent once, after all values of this key are added.
        statement.executeBatch();
      }
    }
    else
    {
      statement.setString( 1, this.UID );
      statement.setString( 2, this.parentUID );
      statement.setNull( 3, Types.VARCHAR );
      statement.setNull( 4, Types.LONGVARBINARY );
      statement.setInt( 5, orderNumberToStartAt );
      statement.executeUpdate();
    }
    }
    finally
    {
      statement.close();
    }
    return orderNumberToStartAt;
  }

  /**
   * Determines whether or not the specified database row updates should be made
   * via the batch or standard update methods.
   * @param connection The database connection that should be used for testing.
   * @throws SQLException If a database error occurs while extracting the
   *              metadata from the database.
   * @return true if the standard update method should be used; false if the
   *         batch update method should be used.
   */
  private boolean mustUseStandardUpdate( Connection connection ) throws SQLException
  {
    boolean mustUseStandardUpdate = true;
    if (connection != null)
    {
      final DatabaseMetaData databaseMetaData = connection.getMetaData();
      if (databaseMetaData != null)
      {
        final String databaseName = databaseMetaData.getDatabaseProductName();
        if (databaseName != null)
        {
          // This is a case-sensitive substring test on the product name. DB2 and Oracle get one
          // executeUpdate per row, and all other products use a batch. Missing metadata or a
          // missing name also falls back to per-row updates.
          mustUseStandardUpdate = ((databaseName.indexOf( "DB2" ) != -1) || (databaseName.indexOf( "Oracle" ) != -1));
        }
      }
    }
    return mustUseStandardUpdate;
  }
  
   /**
   * Deletes this preferences object and all its children (if any) from the
   * database.
   * @exception PortletPersistenceException Error occured while deleting the
   *              object from the persistence provider.
   */
  public void delete() throws PortletPersistenceException
  {
    SQLPreferencesFactory.getInstance().delete(this);
  }

  /**
   * Deletes this preferences object and all its children (if any) from the
   * database.
   * @exception PortletPersistenceException Error occured while deleting the
   *              object from the persistence provider.
   */
  public void deleteImpl() throws PortletPersistenceException
  {
    final SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
    final Transaction t = TransactionManager.getInstance().getTransaction();
    t.begin();

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try
    {
      connection = t.getConnection();
      if (connection == null)
      {
        throw new PortletPersistenceException(
            "retrieved a null connection from the transaction. cannot go to the database.");
      }
      
      // Child UIDs are collected before this object's rows are deleted. Each child has one row per
      // value, so the HashSet collapses the duplicates.
      statement = connection.prepareStatement( DBDictionary.RETRIEVE_CHILD_JSR_PREFERENCES );
      statement.setString( 1, this.UID );
      result = statement.executeQuery();
      
      HashSet preferenceUIDsToDelete = new HashSet();
      while( result.next() )
      {
        final String preferenceUID = result.getString( DBDictionary.TABLE_JSR_PREFERENCES_COLUMN_UID );
        preferenceUIDsToDelete.add( preferenceUID );
      }
      statement.close();

      // The first statement is already closed, so reusing the variable leaves only this one for
      // the finally block to close.
      statement = connection.prepareStatement( DBDictionary.DELETE_JSR_PREFERENCES );
      statement.setString( 1, this.UID );
      statement.executeUpdate();
      
      for ( Iterator iterator = preferenceUIDsToDelete.iterator(); iterator.hasNext(); )
      {
        final String preferenceUIDToDelete = (String)iterator.next();
        SQLPreferences sqlPreferences = null;
        try
        {
          // Each child is deleted through the factory, so its cache entry is invalidated and its
          // own children are removed recursively.
          sqlPreferences = sqlPreferencesFactory.getPreferencesByUID( preferenceUIDToDelete );
        }
        catch ( PortletResourceNotFoundException prnfex )
        {
          LOG.error( prnfex );
          // A child listed in the table but not loadable is treated as a broken chain.
          throw new IllegalStateException( prnfex.getMessage() );
        }
        sqlPreferences.delete();
      }
    }
    catch (final SQLException sqlex)
    {
      t.setToCorrupt();
      throw new PortletPersistenceException(sqlex);
    }
    catch (final TimeoutException toex)
    {
      throw new PortletPersistenceException(toex);
    }
    finally
    {
      try
      {
        if (statement != null)
        {
          statement.close();
        }
      }
      catch (final SQLException sqlex)
      {
        LOG.warning(sqlex);
      }
      t.end();
    }
  }

  /**
   * Returns the unique ID of this object.
   * @return ID of this object.
   */
  public String getUID()
  {
    return UID;
  }

  /**
   * Retrieve a preferences object from the database with the given UID.
   * @param UID UID of the preferences object to retrieve.
   * @return The requested preferences object.
   * @throws PortletPersistenceException Thrown if there is an error retrieving
   *              the preferences object.
   * @throws PortletResourceNotFoundException Thrown if the requested object
   *              does not exist.
   */
  public static SQLPreferences getPreferences( String UID ) throws PortletPersistenceException,
    PortletResourceNotFoundException
  {
    if (UID == null)
    {
      throw new NullPointerException("SQLPreferences.getPreferences(UID==null){}");
    }

    final Transaction t = TransactionManager.getInstance().getTransaction();
    t.begin();

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try
    {
      connection = t.getConnection();
      if (connection == null)
      {
        throw new PortletPersistenceException(
            "retrieved a null connection from the transaction. cannot go to the database.");
      }

      // Rows come back ordered by preference_order, so each key's values keep the order they were
      // saved in.
      statement = connection.prepareStatement( DBDictionary.RETRIEVE_JSR_PREFERENCES );
      statement.setString( 1, UID );
      result = statement.executeQuery();

      boolean first = true;
      String parentUID = null;
      final MultiValuedMap preferenceMap = new MultiValuedMap();
      while( result.next() )
      {
        if (first)
        {
          // save writes the same parentUID on every row of a UID, so reading it from the first row
          // is enough.
          parentUID = result.getString( DBDictionary.TABLE_JSR_PREFERENCES_COLUMN_PARENT_UID );
          first = false;
        }

        final String key = result.getString( DBDictionary.TABLE_JSR_PREFERENCES_COLUMN_KEY );
        // The null-key placeholder row of an empty object only marks the UID as found and adds no
        // entry.
        if (key != null)
        {
          byte[] byteArray = null;
          final InputStream preferencesInputStream = result
              .getBinaryStream( DBDictionary.TABLE_JSR_PREFERENCES_COLUMN_VALUE );
          if (preferencesInputStream != null)
          {
            final InputData iData = InputData.getInputData( preferencesInputStream );
            if (iData != null)
            {
              byteArray = iData.getData();
              String preferenceString = null;
              if (byteArray != null)
              {
                try
                {
                  preferenceString = new String(byteArray, "UTF-8");
                }
                catch (final UnsupportedEncodingException unsen)
                {
                  throw new SQLException( "Cannot retrieve preference value as the " + "system does not support the UTF-8 encoding."
                      + unsen );
                }
              }
              preferenceMap.put( key, preferenceString );
            }
          }
        }
      }

      // No rows at all means the UID was never saved or was deleted.
      if (first)
      {
        throw new PortletResourceNotFoundException( "jsr preferences with UID " + UID + " not found in the database." );
      }
      // The loaded map is handed over directly. Callers get copies through the factory's clone.
      return new SQLPreferences(UID, parentUID, preferenceMap);
    }
    catch (final SQLException sqlex)
    {
      t.setToCorrupt();
      throw new PortletPersistenceException(sqlex);
    }
    catch (final TimeoutException toex)
    {
      throw new PortletPersistenceException(toex);
    }
    finally
    {
      try
      {
        if (statement != null)
        {
          statement.close();
        }
      }
      catch (final SQLException sqlex)
      {
        LOG.warning(sqlex);
      }
      t.end();
    }
  }

  public Object clone()
  {
    SQLPreferences clone = null;
    try
    {
      clone = (SQLPreferences)super.clone();
    }
    catch (final CloneNotSupportedException cnsex)
    {
      // This cannot happen, since the class implements Cloneable.
      return null;
    }
    // The map is copied so that changes to a clone leave the cached instance as it was.
    clone.preferenceMap = (MultiValuedMap)this.preferenceMap.clone();
    return clone;
  }

  /**
   * This constants class maintains a set of Strings for database operations.
   */
  public static final class DBDictionary
  {

    /** the name of the JsrPreferences table. */
    public static final String TABLE_JSR_PREFERENCES = "JsrPreferences";

    /** the name of the preference_order column. */
    public static final String TABLE_JSR_PREFERENCES_COLUMN_PREFERENCE_ORDER = "preference_order";
    /** the name of the preference_uid column. */
    public static final String TABLE_JSR_PREFERENCES_COLUMN_UID = "preference_uid";
    /** the name of the preference_parent_uid column. */
    public static final String TABLE_JSR_PREFERENCES_COLUMN_PARENT_UID = "preference_parent_uid";
    /** the name of the preference_key column. */
    public static final String TABLE_JSR_PREFERENCES_COLUMN_KEY = "preference_key";
    /** the name of the preference_value column. */
    public static final String TABLE_JSR_PREFERENCES_COLUMN_VALUE = "preference_value";

    /** the maximum size of the preference_uid column. */
    public static final int SIZE_OF_TABLE_JSR_PREFERENCES_COLUMN_UID = 64;
    /** the maximum size of the preference_parent_uid column. */
    public static final int SIZE_OF_TABLE_JSR_PREFERENCES_COLUMN_PARENT_UID = 64;
    /** the maximum size of the preference_key column. */
    public static final int SIZE_OF_TABLE_JSR_PREFERENCES_COLUMN_KEY = 255;

    /** sql prepared statement-compatible string for inserts. */
    public static String INSERT_JSR_PREFERENCES = "INSERT INTO " + TABLE_JSR_PREFERENCES + " (" + TABLE_JSR_PREFERENCES_COLUMN_UID + ","
      + TABLE_JSR_PREFERENCES_COLUMN_PARENT_UID + "," + TABLE_JSR_PREFERENCES_COLUMN_KEY + "," + TABLE_JSR_PREFERENCES_COLUMN_VALUE + ","
      + TABLE_JSR_PREFERENCES_COLUMN_PREFERENCE_ORDER + ") VALUES (?, ?, ?, ?, ?)";
    /** sql prepared statement-compatible string for selects. */
    public static String RETRIEVE_JSR_PREFERENCES = "SELECT * FROM " + TABLE_JSR_PREFERENCES + " WHERE " + TABLE_JSR_PREFERENCES_COLUMN_UID + "=?"
      + " ORDER BY " + TABLE_JSR_PREFERENCES_COLUMN_PREFERENCE_ORDER + " ASC";
    /** sql prepared statement-compatible string for selects. */
    public static String RETRIEVE_CHILD_JSR_PREFERENCES = "SELECT * FROM " + TABLE_JSR_PREFERENCES + " WHERE "
        + TABLE_JSR_PREFERENCES_COLUMN_PARENT_UID + "=?";
    /** sql prepared statement-compatible string for delete. */
    public static String DELETE_JSR_PREFERENCES = "DELETE FROM " + TABLE_JSR_PREFERENCES + " WHERE "
        + TABLE_JSR_PREFERENCES_COLUMN_UID + "=?";
  }
}
