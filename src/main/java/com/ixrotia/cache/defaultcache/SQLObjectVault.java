/*
 * Stores cached objects as serialized bytes in a CachedObjects table, one row per region id and
 * item id. Keys are built from MD5 digests of the cache ID and the item's unique key string. Store
 * writes a row with an UPDATE, falling back to an INSERT. Load returns a row only if its
 * expiration time is after the cache's current pulse, and the constructor purges rows that expired
 * more than an hour ago. Every database operation borrows a pooled connection and releases it in a
 * finally block. Transactional keys never touch the table: load asks their data source and store
 * does nothing.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.AdvancedCacheScheme;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheScheme;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

public class SQLObjectVault implements DistributedObjectVault {
  /**
   * Holds the Class object for the logger, filled on first use by classForName.
   */
  static Class sQLObjectVaultClass;
  /**
   * classForName resolves the class by name and caches it in the static field; a missing class surfaces
   * as NoClassDefFoundError.
   */
  private static final LogWrapper LOG = new LogWrapper(sQLObjectVaultClass==null?(sQLObjectVaultClass=classForName("com.ixrotia.cache.defaultcache.SQLObjectVault")):sQLObjectVaultClass, "com.ixrotia.cache.defaultcache");
  /**
   * May be null, in which case getConnection yields null and every operation returns early with
   * its default result.
   */
  private ConnectionPool connectionPool;
  /**
   * Supplies the current pulse that load compares against each row's expiration_time.
   */
  private DefaultCache defaultCache;
  // 1 hour
  private static final long CLEANUP_SAFETY_MARGIN = 3600000L;

  /**
   * Runs the expired-row purge at once, so the pool should be usable by the time this is
   * constructed; a purge failure is only logged.
   */
  public SQLObjectVault(ConnectionPool connectionPool_,
                        DefaultCache defaultCache_) {
    this.connectionPool = connectionPool_;
    defaultCache=defaultCache_;
    // Clean out all expired items from previous runs of the cache
    cleanOldObjects();
  }

  /**
   * Removes the single row for the key's shelf and drawer. A missing connection or an SQL error
   * leaves the row in place without throwing.
   */
  public void delete(VaultKey vaultKey) {
    Connection con = null;
    PreparedStatement pStmt = null;
    String regionId = vaultKey.getShelf();
    String itemId = vaultKey.getDrawer();
    
    // Locking on the key object only serializes callers that share this same key instance, not
    // different keys with equal shelf and drawer.
    synchronized (vaultKey) {

      try{
        con = getConnection();
        if (con == null)
          return;
        String queryDeleteObject = "Delete from CachedObjects where region_id = ? AND item_id = ?";

        pStmt = con.prepareStatement(queryDeleteObject);
        pStmt.setString(1, regionId);
        pStmt.setString(2, itemId);

        pStmt.executeUpdate();

      } catch ( SQLException e ) {
        LOG.error(new StringBuffer().append( "SQLObjectVault.delete:Unable to delete object, regionId: ")
          .append(regionId).append( " and itemId: ").append(itemId).toString(), e);

      } finally {
        closeStatement(pStmt);
        closeConnection(con);
      }
    }

  }

  /**
   * Transactional item sets get a TransactionalVaultKey that carries the scheme's data source and
   * a key for it; all others get a DistributedVaultKey holding only the two digests and the
   * handle.
   */
  public VaultKey getNewKey(CacheItemSet cacheItemSet, CacheItemKey cacheItemKey, CacheItemHandle cacheItemHandle) {

    if (cacheItemSet != null && cacheItemSet.getAttributes().isTransactional()) {
      // construct a transactional vault key...

      CacheScheme cacheScheme = cacheItemSet.getAttributes();
      Object cacheItemKeyOrSpecialistKey=cacheItemKey;

      // For schemes that are not AdvancedCacheScheme, the data source is handed only the
      // specialist key rather than the full CacheItemKey.
      if (! (cacheScheme instanceof AdvancedCacheScheme)) {
        // the cacheItemSet is not advanced, so only use the specialist
        // key...
        cacheItemKeyOrSpecialistKey=cacheItemKey.getSpecialistKey();
      }

      return new TransactionalVaultKey(this,
                                       StringUtils.getMD5(cacheItemSet.getCacheID()),
                                       StringUtils.getMD5(cacheItemSet.getUniqueKeyString(cacheItemKey)),
                                       cacheItemSet.getAttributes().getCacheDataSource(),
                                       cacheItemKeyOrSpecialistKey,
                                       cacheItemHandle);
    }
        
    return new DistributedVaultKey(this, StringUtils.getMD5(cacheItemSet.getCacheID()),
                                   StringUtils.getMD5(cacheItemSet.getUniqueKeyString(cacheItemKey)), cacheItemHandle);
  }


  /**
   * Returns the row's last_modified_time in milliseconds. It returns 0 for a null key, no
   * connection, no matching row, or an SQL error, so callers cannot tell those cases from one
   * another.
   */
  public long lastModified(DistributedVaultKey distributedVaultKey) {
    long lastModifiedTime = 0L;

    if (distributedVaultKey == null)
      return lastModifiedTime;
    synchronized (distributedVaultKey) {
      Connection con = null;
      PreparedStatement pStmt = null;
      ResultSet result = null;
      if (distributedVaultKey != null) {
        String regionId = distributedVaultKey.getShelf();
        String itemId = distributedVaultKey.getDrawer();

        try{
          con = getConnection();
          if (con == null)
            return lastModifiedTime;
          String queryGetLastModifiedTime = "Select last_modified_time from CachedObjects where region_id = ? AND item_id = ?";

          pStmt = con.prepareStatement(queryGetLastModifiedTime);
          pStmt.setString(1, regionId);
          pStmt.setString(2, itemId);

          result = pStmt.executeQuery();

          if ( result.next() ) {
            Timestamp temp = result.getTimestamp(1);
            lastModifiedTime = temp.getTime();
          }
        } catch ( SQLException e ) {
          LOG.error(new StringBuffer().append( "SQLObjectVault.lastModified:Unable to get the lastModifiedTime for the object, regionId: ")
            .append(regionId).append( " and itemId: ").append(itemId).toString(), e);
        } finally {
          closeResultSet(result);
          closeStatement(pStmt);
          closeConnection(con);
        }
      }
    }
    return lastModifiedTime;
  }

  /**
   * Transactional keys are loaded straight from their data source. Other keys read the stored
   * bytes and deserialize them, returning null when there is no live row.
   */
  public Object load(VaultKey vaultKey) {
    synchronized (vaultKey) {

      if (vaultKey instanceof TransactionalVaultKey) {
        TransactionalVaultKey transactionalVaultKey = (TransactionalVaultKey)vaultKey;

        return transactionalVaultKey.getCacheDataSource().load(transactionalVaultKey.getKey());
      }

      String regionId = vaultKey.getShelf();
      String itemId = vaultKey.getDrawer();
      long currentPulse = defaultCache.getCurrentPulse();
      // The expiration filter makes expired rows invisible. For example, an item stored at pulse
      // 1000 with a 500 ms period expires at 1500, so a load at pulse 1600 returns null even
      // though the row still exists.
      String queryGetValue = "Select item_value from CachedObjects where region_id = ? AND item_id = ? AND expiration_time > ?";

      Object obj = null;

      Connection con = null;
      PreparedStatement pStmt = null;
      ResultSet result = null;
      try {
        con = getConnection();
        if (con == null)
          return obj;
        pStmt = con.prepareStatement(queryGetValue);
        pStmt.setString(1, regionId);
        pStmt.setString(2, itemId);
        pStmt.setTimestamp(3, new Timestamp(currentPulse) );
        result = pStmt.executeQuery();

               /* Retrieve the object using the vaultKey */
        if (result.next() ) {
          // The blob bytes are read through the SQLConnection wrapper obtained for this connection
          // rather than directly from the ResultSet.
          SQLConnection sqlCon = SQLConnectionManager.getSQLConnection(con);
          byte[] blobBytes = sqlCon.getColumnBytes(result, "item_value");

          obj = SerializationUtils.getObjectFromData(blobBytes);
        }
      } catch (SQLException e ) {
        LOG.error(new StringBuffer().append( "SQLObjectVault.load:Unable to LOAD the object for region: ")
          .append(regionId).append( " AND key: ").append(itemId).toString(), e);
      } finally {
        closeResultSet(result);
        closeStatement(pStmt);
        closeConnection(con);
      }
      return obj;
    }
  }


  /**
   * Builds a fresh key and writes the object using the cache service's current pulse as the
   * modification time. It returns the key even if the write failed, because write errors are only
   * logged.
   */
  public VaultKey store(CacheItemSet cacheItemSet,
                        CacheItemKey cacheItemKey,
                        Object obj,
                        CacheItemHandle cacheItemHandle) {
    VaultKey vaultKey = getNewKey(cacheItemSet,
                                  cacheItemKey,
                                  cacheItemHandle);
    
    long currentPulse = cacheItemSet.getCacheService().getCurrentPulse();
    
    store(vaultKey, obj, currentPulse);

    return vaultKey;
  }


  /**
   * Upserts the row by trying an UPDATE first and inserting only when no row matched. Expiration
   * is the modification time plus the key's period; for example, 10000 + 60000 gives 70000.
   */
  public void store(VaultKey vaultKey, Object obj, long last_modified_Time) {
    synchronized (vaultKey) {

      if (vaultKey instanceof TransactionalVaultKey) {
        // transactional keys are not written to the CachedObjects table
        return;
      }

      Connection con = null;
      PreparedStatement pStmt = null;
      int updateCount = 0;

      String regionId = vaultKey.getShelf();
      String itemId = vaultKey.getDrawer();
      // The object is serialized once and reused for both the UPDATE and the INSERT.
      byte[] blobBytes = SerializationUtils.getSerializedObjectData(obj);

      String queryUpdate = "UPDATE CachedObjects SET item_value = ?, last_modified_time = ?, expiration_time = ? where region_id = ? AND item_id = ?";
      try{
        con = getConnection();
        if (con == null)
          return;
        pStmt = con.prepareStatement(queryUpdate);

        // Null or zero-length serialized data is written as SQL NULL instead of an empty stream.
        if (blobBytes != null && blobBytes.length != 0)
          pStmt.setBinaryStream(1, new ByteArrayInputStream(blobBytes), blobBytes.length);
        else
          pStmt.setNull(1, Types.LONGVARBINARY );

        pStmt.setTimestamp(2, new Timestamp(last_modified_Time) );
        pStmt.setTimestamp(3, new Timestamp(last_modified_Time + vaultKey.getExpirationPeriod() ) );

        pStmt.setString(4, regionId);
        pStmt.setString(5, itemId);

        updateCount = pStmt.executeUpdate();
        // A count of zero means no row exists yet for this region and item.
        if(updateCount==0){
          String queryInsert = "INSERT INTO CachedObjects (region_id, item_id, item_value, last_modified_time, expiration_time) VALUES (?,?,?,?,?)";

          // The UPDATE statement must be closed before the variable is reassigned, because the
          // finally block only closes whichever statement it holds last.
          closeStatement(pStmt);
          pStmt = con.prepareStatement(queryInsert);
          pStmt.setString(1, regionId);
          pStmt.setString(2, itemId);
          if (blobBytes != null && blobBytes.length != 0)
            pStmt.setBinaryStream(3, new ByteArrayInputStream(blobBytes), blobBytes.length);
          else
            pStmt.setNull(3, Types.LONGVARBINARY );
          
          pStmt.setTimestamp(4, new Timestamp(last_modified_Time) );
          pStmt.setTimestamp(5, new Timestamp(last_modified_Time + vaultKey.getExpirationPeriod() ) );
          pStmt.executeUpdate();
        }
      } catch ( SQLException e ) { 
        // An integrity-constraint violation can occur when another writer inserts the same row
        // after this UPDATE found none. That case is logged at debug level only and the other
        // writer's row is kept.
        if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())){
          LOG.debug(new StringBuffer().append( "SQLObjectVault.store cache item (itemId = ").append(itemId).append(", regionId = ").append(regionId).append(") already exists.").append(e.getMessage()).toString(), e);
        }
        else {
          LOG.error(new StringBuffer().append( "SQLObjectVault.store:Unable to store object: ")
            .append(itemId).append( " for region: ").append(regionId).toString(), e);
        }
      } finally {
        closeStatement(pStmt);
        closeConnection(con);
      }
    }
  }


  /**
   * Deletes every row in the region, taking the region id as the MD5 of the cache ID. It locks on
   * the item set rather than on any key.
   */
  public void cleanUp(CacheItemSet cacheItemSet) {
    if (cacheItemSet == null) {
      return;
    }
    synchronized(cacheItemSet) {

      String regionId = DigestUtils.getMD5(cacheItemSet.getCacheID());

      Connection con = null;
      PreparedStatement pStmt = null;

      try {
        con = getConnection();
        if (con == null)
          return;
        String queryCleanUpRegion = "Delete from CachedObjects where region_id = ?";
        pStmt = con.prepareStatement(queryCleanUpRegion);
        pStmt.setString(1, regionId);

        pStmt.executeUpdate();

      } catch ( SQLException e ) {
        LOG.error(new StringBuffer().append( "SQLObjectVault.cleanUp:Unable to cleanUp the CacheRegion: ")
          .append(regionId).toString(), e);
      } finally {
        closeStatement(pStmt);
        closeConnection(con);
      }
    }
  }


  /**
   * The cutoff uses wall-clock time, not the cache pulse, minus one hour. For example, at
   * currentTimeMillis 7200000 only rows expiring before 3600000 are deleted.
   */
  private void cleanOldObjects() {
    long cleanupTimeLimit = System.currentTimeMillis()-CLEANUP_SAFETY_MARGIN;

    /*
      Removes objects whose expiration_time < cleanupTimeLimit
     */

    Connection con = null;
    PreparedStatement pStmt = null;

    try {
      con = getConnection();
      if (con == null)
        return;

      String queryCleanUpRegion = "Delete from CachedObjects where expiration_time < ?";
      pStmt = con.prepareStatement(queryCleanUpRegion);

      pStmt.setTimestamp(1, new Timestamp(cleanupTimeLimit));

      pStmt.executeUpdate();

    } catch ( SQLException e ) {
      LOG.error("SQLObjectVault.cleanOldObjects:Unable to clean OLD objects from CACHEDOBJECTS table", e);
    } finally {
      closeStatement(pStmt);
      closeConnection(con);
    }
  }

  /**
   * Both timeouts and SQL errors are logged and turned into a null return, which callers treat as
   * "skip the operation silently".
   */
  private Connection getConnection() {
    Connection con = null;
    if (connectionPool != null) {
      try {
        con = connectionPool.getConnection();
      } catch (TimeoutException te) {
        LOG.error("SQLObjectVault.getConnection: timed out getting a database connection from pool", te);
      } catch (SQLException se) {
        LOG.error("SQLObjectVault.getConnection: error getting database connection", se);
      } 
    }

    return con;
  }
  /**
   * Close failures are swallowed so that cleanup in finally blocks never replaces the original
   * exception or result.
   */
  private void closeConnection(Connection con) {
    try{ if(con != null) con.close(); }catch (SQLException e) {}
  }
  private void closeResultSet(ResultSet result) {
    try{ if(result != null) result.close(); }catch (SQLException e) {}
  }
  private void closeStatement(Statement pStmt) {
    try{ if(pStmt != null) pStmt.close(); }catch (SQLException e) {}
  }

  /**
   * Turns a checked ClassNotFoundException into a NoClassDefFoundError so it can be used in a
   * static field initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
