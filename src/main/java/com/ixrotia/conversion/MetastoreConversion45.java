/*
 * Converts the metastore tables to a new layout in place, then registers every folder and document
 * uid with the unique-ID store on the default database. upgrade runs the steps in a fixed order.
 * It opens the metastore and default connections and repairs duplicated folders. It inserts the
 * root folder if it is missing, loads the target schema and converts five tables. Most tables are
 * converted by building a copy from the schema, streaming rows into it with periodic commits,
 * dropping the old table and bringing the copy in under the old name. The connections and schema
 * live in instance fields that upgrade sets before any helper runs, and any exception makes
 * upgrade return false.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.Installation;
import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.changes.TableAlteredChange;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.SQLDBManager;
import com.ixrotia.uid.internal.UIDPersistenceException;
import com.ixrotia.uid.internal.UIDRegistrationBatch;
import com.ixrotia.uid.internal.UniquelyIdentifiableMemento;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
 * Each call to upgrade overwrites the connection, wrapper and schema fields, so one instance
 * handles one upgrade run at a time.
 */
public class MetastoreConversion45
  implements Upgradable
{
  /**
   * metastoreConversionClass is declared further down but is still null during static
   * initialization, so this initializer resolves the class by name through classForName and stores
   * it there. The field has no initializer of its own, so the stored value stays.
   */
  private static final LogWrapper LOG = new LogWrapper((MetastoreConversion45.metastoreConversionClass == null) ? (metastoreConversionClass = classForName("com.ixrotia.conversion.MetastoreConversion45")) : MetastoreConversion45.metastoreConversionClass, "com.ixrotia.conversion");
  /**
   * The copy and registration loops use this value as a literal 20000 and commit or save once the
   * pending count goes above it, that is, after 20001 rows.
   */
  private static final int ROWS_PENDING_COMMIT = 20000;
  /**
   * 26214400 bytes is 25 * 1024 * 1024. The two content copy loops also commit once more than this
   * many declared content bytes are pending.
   */
  private static final int CONTENT_SIZE_PENDING_COMMIT = 26214400;
  /**
   * Set by upgrade and used by every cleanup query, table copy and uid read. The copy methods
   * switch its auto-commit off and back on.
   */
  private Connection metaStoreConnection = null;
  /**
   * Receives the uid registrations and is closed in upgrade's finally block.
   */
  private Connection defaultConnection = null;
  /**
   * Wraps the metastore connection and is used for all table creation, dropping and altering, and
   * for building the schema.
   */
  private SQLConnection sqlConnection = null;
  /**
   * Target table definitions loaded from the installation's default schema file. Each conversion
   * takes its source Table from here, so the definitions describe the new columns, not the old
   * tables.
   */
  private Schema schema = null;
  /**
   * createRootFolder writes these same values as literals, not through these constants.
   */
  static final String ROOT_FOLDER_PATH = "/";
  /**
   * Root folder uid. The root row stores it as both its own uid and its parent uid, and
   * rootFolderExists looks it up with the same literal.
   */
  static final String ROOT_FOLDER_UID = "6666cd76f96956469e7be39d750cc7d9";
  static final String ROOT_FOLDER_NAME = "";
  /**
   * Cache for the class object resolved by the LOG initializer.
   */
  static Class metastoreConversionClass;

  /**
   * Both version strings are used only in the log prefix. Returns true when every step finishes
   * and false after the first exception. Steps that already committed stay committed, because each
   * copy commits as it goes.
   */
  public boolean upgrade(String toVersion, String fromVersion)
    throws UpgradeException
  {
    boolean result = true;

    String logPrefix = new StringBuffer().append("[Conversion] MetastoreConversion45.upgrade(\"").append(toVersion).append("\", \"").append(fromVersion).append("\") ").toString();
    try
    {
      LOG.info(new StringBuffer().append(logPrefix).append("Getting connection ...").toString());
      // Both connections are looked up by name through UpgradeUtils. The helper methods all rely
      // on these fields being set here first.
      this.metaStoreConnection = UpgradeUtils.getSpecificConnection("metastore");
      this.defaultConnection = UpgradeUtils.getSpecificConnection("default");
      // The schema builder and all table DDL come from this wrapper around the metastore
      // connection.
      this.sqlConnection = SQLConnectionManager.getSQLConnection(this.metaStoreConnection);

      // Cleanup has to come before the table conversion, because its queries use old columns such
      // as Folders.name and the Properties table, which the conversion drops.
      cleanup();
      LOG.info(new StringBuffer().append(logPrefix).append("Creating root folder ...").toString());
      
      // The root folder is inserted with the old Folders columns (id, parent_id, name), so it must
      // exist before upgradeFoldersTable copies Folders into the new layout.
      createRootFolder();

      // The builder is made by the wrapper's script maker and filled from the default schema file.
      // The result provides the column and primary-key definitions for every copy table.
      SchemaBuilder schemaBuilder = this.sqlConnection.getScriptMaker().makeSchemaBuilder();
      schemaBuilder.copyFrom(Installation.getDefaultSchemaFromFile());
      this.schema = schemaBuilder.buildSchema();

      LOG.debug(new StringBuffer().append(logPrefix).append("Heap size=").append(Runtime.getRuntime().totalMemory()).append(", Available memory=").append(Runtime.getRuntime().freeMemory()).toString());

      LOG.info(new StringBuffer().append(logPrefix).append("Upgrading tables ...").toString());
      // Must follow schema loading, because every conversion step reads its table definition from
      // this.schema.
      upgradeTables();

      LOG.info(new StringBuffer().append(logPrefix).append("Registering UIDs ...").toString());
      // Runs after the conversion, so the uids are read from the converted Folders and Documents
      // tables.
      registerUIDs();

      LOG.info(new StringBuffer().append(logPrefix).append("Done.").toString());
    }
    catch (Exception ex)
    {
      LOG.error(new StringBuffer().append(logPrefix).append("failed.").toString(), ex);

      result = false;
    }
    finally
    {
      // Only the default connection is closed here. The connections that createRootFolder and
      // rootFolderExists open are closed inside those methods.
      if (this.defaultConnection != null)
      {
        try
        {
          this.defaultConnection.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close connection", ex);
        }
      }
      // The wrapper is finished even when the upgrade failed part way.
      if (this.sqlConnection != null)
      {
        this.sqlConnection.done();
      }
    }

    return result;
  }

  /**
   * Accepts and ignores every parameter; this conversion has no settings.
   */
  public void setParameter(String name, String value)
  {
  }

  /**
   * Package-visible entry for the pre-upgrade repair. It has to run while the old tables still
   * exist.
   */
  void cleanup()
    throws SQLException
  {
    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Starting to cleanup MetaStore before upgrade....");
    cleanupFoldersTable();
    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Finished cleaning up MetaStore.");
  }

  /**
   * The corrupt-uid map is computed once and shared by all three steps. Documents and folder
   * properties are moved to the surviving folder first, and only then are the duplicate folder
   * rows deleted and their child folders re-parented.
   */
  private void cleanupFoldersTable()
    throws SQLException
  {
    Map corruptUIDMap = getCorruptUIDMap();

    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Starting to clean MetaStoreDocuments before upgrade....");
    cleanupDocumentDependents(corruptUIDMap);
    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Finished cleaning up MetaStoreDocuments.");

    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Starting to cleanup MetaStoreFolder Properties before upgrade....");
    cleanupPropertiesDependents(corruptUIDMap);
    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Finished cleaning up MetaStoreFolder Properties.");

    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Starting to cleanup MetaStoreFolders before upgrade....");
    cleanupCorruptFolders(corruptUIDMap);
    LOG.info("[Conversion] MetastoreConversion45.cleanup(): Finished cleaning up MetaStoreFolders.");
  }

  // Maps the uid of each duplicated folder whose uid is not the MD5 of its path
  // to the uid of the existing folder that matches that MD5.
  private Map getCorruptUIDMap()
  {
    Map corruptUIDMap = new HashMap();

    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;

    ResultSet rs1 = null;
    ResultSet rs2 = null;
    try
    {
      // The self-join returns every folder that shares parent_uid and name with another folder of
      // a different uid. Two folders A and B both named x under the same parent give one row for A
      // and one for B.
      stmt1 = this.metaStoreConnection.prepareStatement("SELECT a.uniqueid, a.path from Folders a, Folders b WHERE a.parent_uid = b.parent_uid AND a.name = b.name AND a.uniqueid <> b.uniqueid");

      rs1 = stmt1.executeQuery();
      while (rs1.next())
      {
        String uniqueid = rs1.getString(1);
        String path = rs1.getString(2);

        // The expected uid is the MD5 of the folder path. If A's uid equals MD5(path) it is
        // skipped as the correct copy, while B's mismatching uid goes on to the lookup below.
        String realUID = StringUtils.getMD5(path);

        if (!realUID.equals(uniqueid))
        {
          try
          {
            // A new statement is prepared for each mismatching row and closed in this iteration's
            // finally block.
            stmt2 = this.metaStoreConnection.prepareStatement("SELECT id from Folders where uniqueid = ?");
            stmt2.setString(1, realUID);
            rs2 = stmt2.executeQuery();
            // A mapping is added only when a folder with the expected uid actually exists. A
            // duplicate with no correctly keyed sibling is left untouched, so nothing is ever
            // mapped to a missing folder.
            if (rs2.next())
            {
              corruptUIDMap.put(uniqueid, realUID);
            }
          }
          catch (SQLException e)
          {
            // A failed lookup only skips this row; the scan goes on with the next duplicate.
            LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.getCorruptUIDMap().").append(e.getMessage()).toString());
          }
          finally
          {
            if (rs2 != null)
            {
              try
              {
                rs2.close();
              }
              catch (SQLException ex)
              {
                LOG.error("Cannot close result set", ex);
              }
            }
            if (stmt2 != null)
            {
              try
              {
                stmt2.close();
              }
              catch (SQLException ex)
              {
                LOG.error("Cannot close SELECT statement", ex);
              }
            }
          }
        }
      }

    }
    catch (SQLException e)
    {
      // If the outer query fails, the map built so far is returned, possibly empty, and the later
      // cleanup steps then have nothing to do.
      LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.getCorruptUIDMap().").append(e.getMessage()).toString());
    }
    finally
    {
      if (rs1 != null)
      {
        try
        {
          rs1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
    }

    return corruptUIDMap;
  }

  /**
   * Works in two passes over the same map. The first deletes each corrupt folder row. The second
   * re-points the direct children of each corrupt uid to its correct uid. The second pass matches
   * on parent_uid values, not on folder rows, so deleting first does not stop it.
   */
  private void cleanupCorruptFolders(Map corruptUIDMap)
    throws SQLException
  {
    PreparedStatement stmt1 = null;
    try
    {
      // One prepared delete is reused for every corrupt uid, and a failure for one uid does not
      // stop the others.
      stmt1 = this.metaStoreConnection.prepareStatement("DELETE FROM Folders where uniqueid = ?");

      Iterator i = corruptUIDMap.entrySet().iterator();
      while (i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        String corruptUID = (String)entry.getKey();

        try
        {
          stmt1.setString(1, corruptUID);
          stmt1.executeUpdate();
        }
        catch (SQLException e)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.cleanupCorruptFolders(). Could not remove corrupt FolderUID[").append(corruptUID).append("].").append(e.getMessage()).toString());
        }
      }
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }

    try
    {
      // The same variable is reused after the first statement was closed, and the second finally
      // block closes the new statement.
      stmt1 = this.metaStoreConnection.prepareStatement("UPDATE Folders SET parent_uid = ? where parent_uid = ?");

      Iterator i = corruptUIDMap.entrySet().iterator();
      while (i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        String corruptUID = (String)entry.getKey();
        String correctUID = (String)entry.getValue();

        try
        {
          stmt1.setString(1, correctUID);
          stmt1.setString(2, corruptUID);
          // For corrupt B with correct A, every folder whose parent_uid is B now gets parent_uid
          // A. Deeper descendants keep their parents, which are those moved children.
          stmt1.executeUpdate();
        }
        catch (SQLException e)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.cleanupCorruptFolders(). Could not").append("move all direct children of corrupt FolderUID[").append(corruptUID).append("] to right folder.").append(e.getMessage()).toString());
        }
      }
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }
  }

  /**
   * Finds every document whose folder_uid is a corrupt uid and points it at the correct folder. A
   * document that cannot be updated is removed together with its properties.
   */
  private void cleanupDocumentDependents(Map corruptUIDMap)
    throws SQLException
  {
    Map uidAndFolderUIDMap = getObjectUIDAndCorrectFolderUIDMap(corruptUIDMap, "Documents");

    PreparedStatement stmt1 = null;
    try
    {
      // Each document is updated on its own row key, so one failing update does not affect the
      // others.
      stmt1 = this.metaStoreConnection.prepareStatement("UPDATE Documents SET folder_uid = ? WHERE uniqueid = ?");
      Iterator i = uidAndFolderUIDMap.entrySet().iterator();
      while (i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        String documentUID = (String)entry.getKey();
        String correctUID = (String)entry.getValue();

        try
        {
          stmt1.setString(1, correctUID);
          stmt1.setString(2, documentUID);
          stmt1.executeUpdate();
        }
        catch (SQLException e)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.cleanupDocumentDependents(). Could").append(" not replace corrupt FolderUID by correct FolderUID[").append(correctUID).append("] for the document.").append(" It is possible that the corrupt FolderUID does not exist in Documents table:  ").append(e.getMessage()).toString());
          // Fallback when the re-point fails: the document is removed along with its properties
          // instead of being left in a folder that is about to be deleted.
          removeDocumentCascade(documentUID);
        }
      }

    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }
  }

  /**
   * Removes the document's properties first and then the document row. Each delete has its own try
   * block, so the document delete is tried even if the property delete failed, and neither failure
   * is passed to the caller.
   */
  private void removeDocumentCascade(String uniqueid)
  {
    PreparedStatement stmt1 = null;
    try
    {
      stmt1 = this.metaStoreConnection.prepareStatement("DELETE FROM DocumentProperties where document_uid = ?");

      stmt1.setString(1, uniqueid);
      stmt1.executeUpdate();
      LOG.info(new StringBuffer().append("[Conversion] MetastoreConversion45.removeDocumentCascade(). Deleted properties of a document[").append(uniqueid).append("] from a corrupt folder.").toString());
    }
    catch (SQLException e)
    {
      LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.removeDocumentCascade(). Could not").append(" remove properties of document[").append(uniqueid).append("] from a corrupt folder.").append(e.getMessage()).toString());
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }

    try
    {
      stmt1 = this.metaStoreConnection.prepareStatement("DELETE FROM Documents where uniqueid = ?");

      stmt1.setString(1, uniqueid);
      stmt1.executeUpdate();
      LOG.info(new StringBuffer().append("[Conversion] MetastoreConversion45.removeDocumentCascade(). Deleted document[").append(uniqueid).append("] from a corrupt folder.").toString());
    }
    catch (SQLException e)
    {
      LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.removeDocumentCascade(). Could not").append(" remove document[").append(uniqueid).append("] from a corrupt folder.").append(e.getMessage()).toString());
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }
  }

  /**
   * Same repair as for documents, applied to folder properties in the old Properties table. A
   * property that cannot be re-pointed is deleted through removeFolderProperty.
   */
  private void cleanupPropertiesDependents(Map corruptUIDMap)
    throws SQLException
  {
    Map uidAndFolderUIDMap = getObjectUIDAndCorrectFolderUIDMap(corruptUIDMap, "Properties");

    PreparedStatement stmt1 = null;
    try
    {
      stmt1 = this.metaStoreConnection.prepareStatement("UPDATE Properties SET folder_uid = ? WHERE uniqueid = ?");
      Iterator i = uidAndFolderUIDMap.entrySet().iterator();
      while (i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        String correctUID = (String)entry.getValue();
        String uniqueID = (String)entry.getKey();
        try
        {
          stmt1.setString(1, correctUID);
          stmt1.setString(2, uniqueID);
          stmt1.executeUpdate();
        }
        catch (SQLException e)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.cleanupPropertiesDependents(). Could").append(" not replace corrupt FolderUID by correct FolderUID[").append(correctUID).append("] for the FolderProperties.").append(" It is possible that the corrupt FolderUID does not exist in Properties table.").toString());

          // Deletes only the one property row whose update failed.
          removeFolderProperty(uniqueID);
        }
      }
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }
  }

  /**
   * Deletes one old-style folder property by uniqueid. Failures are logged at debug level and
   * ignored.
   */
  private void removeFolderProperty(String uniqueid)
  {
    PreparedStatement stmt1 = null;
    try
    {
      stmt1 = this.metaStoreConnection.prepareStatement("DELETE FROM Properties where uniqueid = ?");

      stmt1.setString(1, uniqueid);
      stmt1.executeUpdate();
    }
    catch (SQLException e)
    {
      LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.removeFolderProperty(). Could ").append("not remove Folder property[").append(uniqueid).append("] from a corrupt folder.").append(e.getMessage()).toString());
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }
  }

  /**
   * Builds a map from the uid of each object in tableName that sits in a corrupt folder to the uid
   * of the correct folder. If one object uid were returned for two corrupt folders, the later
   * HashMap put would win.
   */
  private Map getObjectUIDAndCorrectFolderUIDMap(Map corruptUIDMap, String tableName)
    throws SQLException
  {
    Map map = new HashMap();

    PreparedStatement stmt1 = null;
    ResultSet rs1 = null;
    try
    {
      // The table name is joined into the SQL text; the two callers pass only the constants
      // Documents and Properties.
      stmt1 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("Select uniqueid from ").append(tableName).append(" WHERE folder_uid = ?").toString());

      Iterator i = corruptUIDMap.entrySet().iterator();
      while (i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        String corruptUID = (String)entry.getKey();
        String correctUID = (String)entry.getValue();

        try
        {
          stmt1.setString(1, corruptUID);
          // The query is run again for each corrupt uid, and the result set is closed in the inner
          // finally block before the next run.
          rs1 = stmt1.executeQuery();

          while (rs1.next())
          {
            String uid = rs1.getString(1);
            // The value is the correct folder uid, so the caller can update each object without
            // looking at corruptUIDMap again.
            map.put(uid, correctUID);
          }
        }
        catch (SQLException e)
        {
          // A failed query skips only that corrupt folder's children.
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.getObjectUIDAndCorrectFolderUIDMap()").append(". Could not get child objects for corrupt FolderUID[").append(corruptUID).append("].").toString());
        }
        finally
        {
          if (rs1 != null)
          {
            try
            {
              rs1.close();
            }
            catch (SQLException ex)
            {
              LOG.error("Cannot close result set", ex);
            }
          }
        }
      }
    }
    finally
    {
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }
    }

    return map;
  }

  /**
   * The order matters. copyDocumentContentsTable joins the old Documents table to read its type
   * column, so DocumentContents has to be copied before Documents is converted. Folder properties
   * and Folders come last and do not depend on the document tables.
   */
  private void upgradeTables()
    throws SQLException, SchemaBuilderException
  {
    upgradeDocumentPropertiesTable();
    upgradeDocumentContentsTable();
    upgradeDocumentsTable();
    upgradeFolderPropertiesTable();
    upgradeFoldersTable();
  }

  /**
   * Builds a copy table from the schema definition, fills it from the old table, drops the old
   * table and then runs a TableAlteredChange from the copy to the original definition. The log
   * calls that last step a rename.
   */
  private void upgradeFoldersTable()
    throws SQLException, SchemaBuilderException
  {
    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Get original table ...");
    // This is the target layout from the schema. The old Folders table is read only through the
    // SELECT in copyFoldersTable.
    Table source = this.schema.getTable("Folders");

    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Create temporary table ...");
    Table target = createTableForCopy(source);

    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Copy data to temporary table ...");
    copyFoldersTable(target.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Drop original table ...");
    // Reached only after the copy returned normally. If the copy throws, the old table stays and
    // the copy table is left beside it.
    this.sqlConnection.dropTable(source.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Rename temporary table ...");
    this.sqlConnection.alterTable(new TableAlteredChange(target, source, this.sqlConnection.getChangeTolerences()));
    LOG.debug("[Conversion] MetastoreConversion45.upgradeFoldersTable() Done.");
  }

  /**
   * No copy table is created here. The rows go straight into a FolderProperties table, which the
   * insert needs to exist already, and then the old Properties table is dropped.
   */
  private void upgradeFolderPropertiesTable()
    throws SQLException, SchemaBuilderException
  {
    LOG.debug("[Conversion] MetastoreConversion45.upgradeFolderPropertiesTable() Copy data to new table ...");
    copyFolderPropertiesTable("FolderProperties");

    LOG.debug("[Conversion] MetastoreConversion45.upgradeFolderPropertiesTable() Drop original table ...");
    this.sqlConnection.dropTable("Properties");
    LOG.debug("[Conversion] MetastoreConversion45.upgradeFolderPropertiesTable() Done.");
  }

  /**
   * Follows the same create, copy, drop and alter pattern as upgradeFoldersTable, using
   * copyDocumentPropertiesTable for the data.
   */
  private void upgradeDocumentPropertiesTable()
    throws SQLException, SchemaBuilderException
  {
    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Get original table ...");
    Table source = this.schema.getTable("DocumentProperties");

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Create temporary table ...");
    Table target = createTableForCopy(source);

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Copy data to temporary table ...");
    copyDocumentPropertiesTable(target.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Drop original table ...");
    this.sqlConnection.dropTable(source.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Rename temporary table ...");
    this.sqlConnection.alterTable(new TableAlteredChange(target, source, this.sqlConnection.getChangeTolerences()));

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentPropertiesTable() Done.");
  }

  /**
   * Same pattern again. This runs after the contents copy, which still needed the old Documents
   * type column.
   */
  private void upgradeDocumentsTable()
    throws SQLException, SchemaBuilderException
  {
    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Get original table ...");
    Table source = this.schema.getTable("Documents");

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Create temporary table ...");
    Table target = createTableForCopy(source);

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Copy data to temporary table ...");
    copyDocumentsTable(target.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Drop original table ...");
    this.sqlConnection.dropTable(source.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Rename temporary table ...");
    this.sqlConnection.alterTable(new TableAlteredChange(target, source, this.sqlConnection.getChangeTolerences()));

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentsTable() Rename temporary table ...");
  }

  /**
   * The contents are copied twice: from the old table into a copy table, then into a new
   * DocumentContents table with the original name. Between the drop below and the second copy, the
   * data exists only in the copy table.
   */
  private void upgradeDocumentContentsTable()
    throws SQLException, SchemaBuilderException
  {
    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Get original table ...");
    Table source = this.schema.getTable("DocumentContents");

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Create temporary table ...");
    Table target = createTableForCopy(source);

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Copy data to temporary table ...");
    copyDocumentContentsTable(target.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Drop original table ...");
    // After this drop, a failure leaves the converted contents only in the copy table.
    this.sqlConnection.dropTable(source.getName());

    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Rename temporary table ...");
    // Recreate the table under its original name and copy the data back instead of renaming
    createTableForCopy(source, "DocumentContents");
    // Reads the copy table by its generated name and inserts into the newly created
    // DocumentContents.
    copyRenamedDocumentContentsTable(target.getName());
    this.sqlConnection.dropTable(target.getName());
    LOG.debug("[Conversion] MetastoreConversion45.upgradeDocumentContentsTable() Done.");
  }

  // The temporary name is the original name plus a UID fragment, kept to 30 characters.
  private Table createTableForCopy(Table original)
    throws SQLException, SchemaBuilderException
  {
    String oldName = original.getName();
    // The UID fragment is 29 minus the name's length characters long. For Folders (7 characters)
    // that is 7 + 1 + 22 = 30 characters; for DocumentContents (16) it is 16 + 1 + 13 = 30.
    String newName = new StringBuffer().append(oldName).append("_").append(UniqueIDFactory.makeUID().substring(0, 29 - oldName.length())).toString();

    return createTableForCopy(original, newName);
  }

  /**
   * Builds and creates a table with the original's columns under newName, plus a primary key built
   * from the original's primary-key index. Returns the built Table so callers can get its name and
   * use it in a TableAlteredChange.
   */
  private Table createTableForCopy(Table original, String newName)
    throws SQLException, SchemaBuilderException
  {
    Table result = null;
    TableBuilder builder = new TableBuilder(true);
    builder.setName(newName);
    builder.addColumns(original);

    // The primary key keeps the original's index definition; only the index name is replaced
    // below.
    Index pkIndex = original.getPrimaryKey();
    IndexBuilder pkBuilder = new IndexBuilder(pkIndex);
    // A fresh name of PK_ plus 15 UID characters (18 characters in total) keeps this index from
    // taking the name of the original table's primary-key index, which still exists while both
    // tables do.
    String pkIndexName = new StringBuffer().append("PK_").append(UniqueIDFactory.makeUID().substring(0, 15)).toString();
    pkBuilder.setIndexName(pkIndexName);
    builder.addPrimaryKey(pkBuilder.makeIndex());

    result = builder.buildTable();

    // The table exists in the database from here on, even if a later step fails.
    this.sqlConnection.createTable(result);

    return result;
  }

  /**
   * Converts each old Folders row to the new form. It stores the path as UTF-8 bytes with their
   * count in path_size, plus a prefix of at most 255 characters and a digest. The old id,
   * parent_id and name columns are not carried over.
   */
  private void copyFoldersTable(String targetTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      // Auto-commit is switched off so rows can be committed in batches. The finally block commits
      // the rest and restores the old setting.
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      // Reads the old table by its fixed name; the converted rows go to targetTableName.
      stmt1 = this.metaStoreConnection.prepareStatement("SELECT path, uniqueid, parent_uid FROM Folders");
      stmt2 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("INSERT INTO ").append(targetTableName).append("(uniqueid, parent_uid, path_size, path, path_prefix, path_digest) VALUES (?, ?, ?, ?, ?, ?)").toString());

      rs = stmt1.executeQuery();

      int rowCount = 0;
      while (rs.next())
      {
        String path = rs.getString(1);
        String uid = rs.getString(2);
        String parentUID = rs.getString(3);

        byte[] bytes = null;
        try
        {
          // UTF-8 is a charset every Java platform must support, so this catch is not expected to
          // run.
          bytes = path.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException ex)
        {
          LOG.error("Unable to get bytes for long text property", ex);
        }

        // A 300-character path keeps its first 255 characters; a path of 255 characters or fewer
        // is stored whole.
        String pathPrefix = path.substring(0, Math.min(path.length(), 255));

        // The digest covers the full path, including the part the prefix cuts off.
        String pathDigest = DigestUtils.getMD5(path);

        stmt2.setString(1, uid);
        stmt2.setString(2, parentUID);

        // path_size counts bytes, not characters: the path /é has 2 characters but 3 UTF-8 bytes.
        stmt2.setInt(3, bytes.length);
        stmt2.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);

        stmt2.setString(5, pathPrefix);
        stmt2.setString(6, pathDigest);

        rowCount += stmt2.executeUpdate();
        // The test is greater-than, so the first commit comes after 20001 rows, and the counter
        // then starts again from zero.
        if (rowCount > 20000)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.copyFoldersTable() Committing ").append(rowCount).append(" rows ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      // Also runs when the loop threw, so rows copied before a failure are committed too. A failed
      // commit or restore is only logged.
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Copies every row of the old Properties table into targetTableName, renaming type to
   * property_type and keeping SQL NULLs in the numeric and date columns.
   */
  private void copyFolderPropertiesTable(String targetTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      // The column order of the SELECT differs from that of the INSERT, so each value is read by
      // its own index and bound to its own position.
      stmt1 = this.metaStoreConnection.prepareStatement("SELECT name, val, type, intval, dateval, folder_uid FROM Properties");
      stmt2 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("INSERT INTO ").append(targetTableName).append("(folder_uid, name, property_type, val, intval, dateval) VALUES (?, ?, ?, ?, ?, ?)").toString());

      rs = stmt1.executeQuery();

      int rowCount = 0;
      while (rs.next())
      {
        String name = rs.getString(1);
        String val = rs.getString(2);
        int type = rs.getInt(3);
        // wasNull only reports on the column read just before it, so each flag is taken straight
        // after its getter. Without the flags, a NULL integer would be read as 0 and copied as 0.
        boolean typeNull = rs.wasNull();
        int intval = rs.getInt(4);
        boolean intvalNull = rs.wasNull();
        Timestamp dateval = rs.getTimestamp(5);
        boolean datevalNull = rs.wasNull();
        String folderUID = rs.getString(6);

        stmt2.setString(1, folderUID);
        stmt2.setString(2, name);

        // The old type column becomes property_type.
        if (typeNull)
          stmt2.setNull(3, Types.INTEGER);
        else
          stmt2.setInt(3, type);
        stmt2.setString(4, val);

        // A NULL intval stays NULL instead of becoming 0.
        if (intvalNull)
          stmt2.setNull(5, Types.INTEGER);
        else
          stmt2.setInt(5, intval);

        if (datevalNull)
          stmt2.setNull(6, Types.TIMESTAMP);
        else
          stmt2.setTimestamp(6, dateval);

        rowCount += stmt2.executeUpdate();
        if (rowCount > 20000)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.copyFolderPropertiesTable() Committing ").append(rowCount).append(" rows ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Copies DocumentProperties into targetTableName. longval is read as a binary stream, decoded as
   * UTF-8 into a string and encoded back to UTF-8 bytes for the insert. The other nullable columns
   * are copied with the same wasNull handling as folder properties.
   */
  private void copyDocumentPropertiesTable(String targetTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      // longval is the third column and is read before the columns after it, because JDBC needs a
      // column's stream read in full before any later column is fetched.
      stmt1 = this.metaStoreConnection.prepareStatement("SELECT name, val, longval, type, intval, dateval, document_uid FROM DocumentProperties");
      stmt2 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("INSERT INTO ").append(targetTableName).append("(document_uid, name, property_type, val, longval, intval, dateval) VALUES (?, ?, ?, ?, ?, ?, ?)").toString());

      rs = stmt1.executeQuery();

      int rowCount = 0;
      while (rs.next())
      {
        String name = rs.getString(1);
        String val = rs.getString(2);
        String longval = null;
        try
        {
          // A NULL longval gives a null stream, leaving longval null, and the property is inserted
          // with a NULL longval.
          InputStream in = rs.getBinaryStream(3);
          if (in != null)
          {
            StringBuffer buf = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
            char[] cbuf = new char[1024];
            int read = 0;
            while ((read = reader.read(cbuf, 0, cbuf.length)) != -1)
            {
              buf.append(cbuf, 0, read);
            }
            reader.close();
            longval = buf.toString();
          }
        }
        catch (IOException ex)
        {
          // The document uid, column 7, has not been read yet at this point, so the message has no
          // uid to show. The property is still inserted, with a NULL longval.
          LOG.error(new StringBuffer().append("Cannot read long value for property \"").append(name).append("\" on document \"").append("???").append("\"").toString(), ex);
        }

        int type = rs.getInt(4);
        boolean typeNull = rs.wasNull();
        int intval = rs.getInt(5);
        boolean intvalNull = rs.wasNull();
        Timestamp dateval = rs.getTimestamp(6);
        boolean datevalNull = rs.wasNull();
        String documentUID = rs.getString(7);

        // bytes stays null when longval is null; the insert then binds NULL of type LONGVARBINARY.
        byte[] bytes = null;
        if (longval != null)
        {
          try
          {
            bytes = longval.getBytes("UTF8");
          }
          catch (UnsupportedEncodingException ex)
          {
          }
        }

        stmt2.setString(1, documentUID);
        stmt2.setString(2, name);

        if (typeNull)
          stmt2.setNull(3, Types.INTEGER);
        else
          stmt2.setInt(3, type);
        stmt2.setString(4, val);
        if (bytes != null)
          stmt2.setBinaryStream(5, new ByteArrayInputStream(bytes), bytes.length);
        else {
          stmt2.setNull(5, Types.LONGVARBINARY);
        }
        if (intvalNull)
          stmt2.setNull(6, Types.INTEGER);
        else
          stmt2.setInt(6, intval);

        if (datevalNull)
          stmt2.setNull(7, Types.TIMESTAMP);
        else {
          stmt2.setTimestamp(7, dateval);
        }
        rowCount += stmt2.executeUpdate();
        if (rowCount > 20000)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.copyDocumentPropertiesTable() Committing ").append(rowCount).append(" rows ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Copies every Documents row into targetTableName with the columns reordered. The old type
   * column is not copied; its value reaches the new DocumentContents.document_type instead.
   */
  private void copyDocumentsTable(String targetTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      stmt1 = this.metaStoreConnection.prepareStatement("SELECT name, created, modified, expires, check_expiration, uniqueid, folder_uid FROM Documents");
      stmt2 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("INSERT INTO ").append(targetTableName).append("(uniqueid, folder_uid, name, created, modified, expires, check_expiration) VALUES (?, ?, ?, ?, ?, ?, ?)").toString());

      rs = stmt1.executeQuery();

      int rowCount = 0;
      while (rs.next())
      {
        String name = rs.getString(1);
        Timestamp created = rs.getTimestamp(2);
        Timestamp modified = rs.getTimestamp(3);
        Timestamp expires = rs.getTimestamp(4);
        // getBoolean returns false for SQL NULL, so a NULL check_expiration is written as false.
        boolean check_expiration = rs.getBoolean(5);
        String uid = rs.getString(6);
        String folderUID = rs.getString(7);

        stmt2.setString(1, uid);
        stmt2.setString(2, folderUID);
        stmt2.setString(3, name);
        stmt2.setTimestamp(4, created);
        stmt2.setTimestamp(5, modified);
        stmt2.setTimestamp(6, expires);
        stmt2.setBoolean(7, check_expiration);

        rowCount += stmt2.executeUpdate();
        if (rowCount > 20000)
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.copyDocumentsTable() Committing ").append(rowCount).append(" rows ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Copies contents into targetTableName, taking each document's type from the old Documents
   * table. The inner join means only contents rows with a matching Documents row are copied.
   * Commits after more than 20000 rows or more than 25 MiB of declared size.
   */
  private void copyDocumentContentsTable(String targetTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      // type comes from Documents and is written as document_type, which is why this copy has to
      // run before Documents is converted.
      stmt1 = this.metaStoreConnection.prepareStatement("SELECT type, document_size, document_uid, contents FROM Documents, DocumentContents WHERE Documents.uniqueid=DocumentContents.document_uid");
      stmt2 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("INSERT INTO ").append(targetTableName).append("(document_uid, document_type, document_size, contents) VALUES (?, ?, ?, ?)").toString());

      // Asks the driver to fetch one row at a time, so only one large contents value needs to be
      // held in memory.
      stmt1.setFetchSize(1);
      rs = stmt1.executeQuery();

      int rowCount = 0;
      int sizeUncommited = 0;
      while (rs.next())
      {
        String type = rs.getString(1);
        int size = rs.getInt(2);
        String documentUID = rs.getString(3);

        byte[] contents = null;
        try
        {
          InputStream in = rs.getBinaryStream(4);
          if (in != null)
          {
            int bytesRead = 0;
            int totalBytesRead = 0;
            // The buffer is sized from document_size, not from the stream. At most that many bytes
            // are read, and the stored length always equals document_size.
            contents = new byte[size];
            try
            {
              // A single read may return fewer bytes than asked for, so the loop continues until
              // size bytes are in or the stream reports end (-1).
              while ((totalBytesRead < size) && (bytesRead != -1))
              {
                bytesRead = in.read(contents, totalBytesRead, size - totalBytesRead);

                if (bytesRead != -1)
                  totalBytesRead += bytesRead;
              }
            }
            finally
            {
              in.close();
            }

          }

        }
        catch (IOException ex)
        {
          LOG.error(new StringBuffer().append("Cannot read contents on document \"").append(documentUID).append("\"").toString(), ex);
        }

        stmt2.setString(1, documentUID);
        stmt2.setString(2, type);
        stmt2.setInt(3, size);
        if (contents != null)
          stmt2.setBinaryStream(4, new ByteArrayInputStream(contents), size);
        else
          stmt2.setNull(4, Types.LONGVARBINARY);
        rowCount += stmt2.executeUpdate();
        // The byte count adds up declared sizes. With 1 MiB documents, 25 MiB equals the limit and
        // does not trigger a commit; the 26th document makes 27262976 bytes, so the commit runs
        // then.
        sizeUncommited += size;
        if ((rowCount > 20000) || (sizeUncommited > 26214400))
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.copyDocumentContentsTable() Committing ").append(rowCount).append(" row(s), ").append(sizeUncommited).append(" byte(s) ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
          sizeUncommited = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Fills the newly created DocumentContents from the copy table. Each contents stream is read up
   * to document_size bytes in the same way, with the same row and byte commit limits. No join is
   * needed, because document_type was already stored in the copy.
   */
  private void copyRenamedDocumentContentsTable(String temporaryTableName)
    throws SQLException
  {
    boolean oldAutoCommit = true;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try
    {
      oldAutoCommit = this.metaStoreConnection.getAutoCommit();
      this.metaStoreConnection.setAutoCommit(false);

      // The copy table's name is generated, so the SQL is built from it at run time.
      stmt1 = this.metaStoreConnection.prepareStatement(new StringBuffer().append("SELECT document_uid, document_type, document_size, contents FROM ").append(temporaryTableName).toString());
      stmt2 = this.metaStoreConnection.prepareStatement("INSERT INTO DocumentContents(document_uid, document_type, document_size, contents) VALUES (?, ?, ?, ?)");

      stmt1.setFetchSize(1);
      rs = stmt1.executeQuery();

      int rowCount = 0;
      int sizeUncommited = 0;
      while (rs.next())
      {
        String documentUID = rs.getString(1);
        String documentType = rs.getString(2);
        int documentSize = rs.getInt(3);

        byte[] contents = null;
        try
        {
          InputStream in = rs.getBinaryStream(4);
          if (in != null)
          {
            int bytesRead = 0;
            int totalBytesRead = 0;

            // Sized from document_size, so the rows written back keep the same declared length as
            // the copy.
            contents = new byte[documentSize];
            try
            {
              while ((totalBytesRead < documentSize) && (bytesRead != -1))
              {
                bytesRead = in.read(contents, totalBytesRead, documentSize - totalBytesRead);

                if (bytesRead != -1)
                  totalBytesRead += bytesRead;
              }
            }
            finally
            {
              in.close();
            }
          }
        }
        catch (IOException ex)
        {
          LOG.error(new StringBuffer().append("Cannot read contents on document \"").append(documentUID).append("\"").toString(), ex);
        }

        stmt2.setString(1, documentUID);
        stmt2.setString(2, documentType);
        stmt2.setInt(3, documentSize);

        if (contents != null)
          stmt2.setBinaryStream(4, new ByteArrayInputStream(contents), documentSize);
        else
          stmt2.setNull(4, Types.LONGVARBINARY);
        rowCount += stmt2.executeUpdate();
        // Adds declared sizes as the first copy does, so the 25 MiB limit applies to both copies
        // the same way.
        sizeUncommited += documentSize;
        if ((rowCount > 20000) || (sizeUncommited > 26214400))
        {
          LOG.debug(new StringBuffer().append("[Conversion] MetastoreConversion45.renameDocumentContentsTable() Committing ").append(rowCount).append(" row(s), ").append(sizeUncommited).append(" byte(s) ...").toString());

          this.metaStoreConnection.commit();
          rowCount = 0;
          sizeUncommited = 0;
        }
      }
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt2 != null)
      {
        try
        {
          stmt2.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close INSERT statement", ex);
        }
      }
      if (stmt1 != null)
      {
        try
        {
          stmt1.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close SELECT statement", ex);
        }
      }
      if (this.metaStoreConnection != null)
      {
        try
        {
          this.metaStoreConnection.commit();
          this.metaStoreConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  /**
   * Finds the service-instance id by opening nested archives in memory. MetaStore.car in the
   * bootstrap directory holds MetaStoreService.car, which holds an entry named with the
   * MetaStoreInstanceDefault prefix, which holds component.xml. The id becomes part of the uid
   * type for folders and for documents.
   */
  private void registerUIDs()
    throws IOException, SQLException, TransformerException, UIDPersistenceException
  {
    byte[] metaStoreServiceCAR = readZipEntry(new File(Installation.bootstrap_dir, "MetaStore.car"), "MetaStoreService.car");
    // Matched by prefix: the first entry whose name starts with MetaStoreInstanceDefault is used.
    byte[] metaStoreInstanceDefaultCAR = readZipEntry(metaStoreServiceCAR, "MetaStoreInstanceDefault");
    byte[] componentXML = readZipEntry(metaStoreInstanceDefaultCAR, "component.xml");

    Document doc = DOMUtils.getDocument(new ByteArrayInputStream(componentXML));

    // Selects the id attribute of the service-instance element and reads its value.
    String id = ((Attr)XPathAPI.selectSingleNode(doc, "/component/detail/service-instance/@id")).getValue();

    // Folders are registered before Documents, each under its own type string made from the same
    // instance id.
    registerUIDs("Folders", new StringBuffer().append("MetaStoreFolder ").append(id).toString());
    registerUIDs("Documents", new StringBuffer().append("MetaStoreDocument ").append(id).toString());
  }

  /**
   * Inserts the root folder only when rootFolderExists finds no row with the root uid. Uses its
   * own metastore connection, which it closes afterwards, and the old Folders columns.
   */
  private void createRootFolder()
    throws SQLException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The existence check makes this step idempotent, so a repeated run does not insert a second
    // root row.
    if (!rootFolderExists())
    {
      try
      {
        con = UpgradeUtils.getSpecificConnection("metastore");
        // Writes the old id and parent_id columns, which the later Folders conversion drops.
        stmt = con.prepareStatement("INSERT INTO Folders(id, parent_id, name, path, uniqueid, parent_uid) VALUES (?, ?, ?, ?, ?, ?)");

        // String.hashCode of a one-character string is that character's code, so both id and
        // parent_id are 47. The root is its own parent.
        stmt.setInt(1, "/".hashCode());
        stmt.setInt(2, "/".hashCode());
        stmt.setString(3, "");
        stmt.setString(4, "/");
        // The uid and parent uid are the same value, so the root points to itself by uid as well.
        stmt.setString(5, "6666cd76f96956469e7be39d750cc7d9");
        stmt.setString(6, "6666cd76f96956469e7be39d750cc7d9");

        stmt.executeUpdate();
      }
      finally
      {
        if (rs != null)
        {
          try
          {
            rs.close();
          }
          catch (SQLException ex)
          {
            LOG.error("Cannot close result set", ex);
          }
        }
        if (stmt != null)
        {
          try
          {
            stmt.close();
          }
          catch (SQLException ex)
          {
            LOG.error("Cannot close statement", ex);
          }
        }

        if (con != null)
        {
          try
          {
            con.close();
          }
          catch (SQLException ex)
          {
            LOG.error("Cannot close connection", ex);
          }
        }
      }
    }
  }

  private boolean rootFolderExists()
    throws SQLException
  {
    boolean result = false;
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      con = UpgradeUtils.getSpecificConnection("metastore");
      // Only the presence of a row matters; the selected columns are never read.
      stmt = con.prepareStatement("SELECT * from Folders where uniqueid = ?");

      stmt.setString(1, "6666cd76f96956469e7be39d750cc7d9");
      rs = stmt.executeQuery();

      if (rs.next())
        result = true;
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }

      if (con != null)
      {
        try
        {
          con.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close connection", ex);
        }
      }
    }

    return result;
  }

  /**
   * Reads every uniqueid from tableName on the metastore connection, wraps each one in a memento
   * of uidType and saves the mementos in batches through an SQLDBManager on the default
   * connection.
   */
  private void registerUIDs(String tableName, String uidType)
    throws SQLException, UIDPersistenceException
  {
    // The manager is built on the default pool, but every save below is given
    // this.defaultConnection explicitly.
    ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
    SQLDBManager dbManager = new SQLDBManager(pool);

    UIDRegistrationBatch registrations = new UIDRegistrationBatch();

    boolean oldAutoCommit = true;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Auto-commit is off for the whole scan, and nothing is committed between batches. The
      // single commit in the finally block covers every save, including saves made before a
      // failure.
      oldAutoCommit = this.defaultConnection.getAutoCommit();
      this.defaultConnection.setAutoCommit(false);

      // uids are read from the metastore but written through the default connection, so the two
      // databases are used side by side.
      stmt = this.metaStoreConnection.prepareStatement(new StringBuffer().append("SELECT uniqueid FROM ").append(tableName).toString());
      rs = stmt.executeQuery();

      int rowCount = 0;
      while (rs.next())
      {
        String uid = rs.getString(1);
        rowCount++;

        registrations.add(new UniquelyIdentifiableMemento(uid, uidType));
        // The counter goes up before the test, so each full batch holds 20001 mementos. For 45000
        // uids the saves hold 20001, 20001 and 4998.
        if (rowCount > 20000)
        {
          dbManager.save(this.defaultConnection, registrations);
          registrations.clear();
          rowCount = 0;
        }
      }

      // Saves the remainder after the loop. When the row count is an exact multiple of a full
      // batch, or the table is empty, this batch is empty.
      dbManager.save(this.defaultConnection, registrations);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close result set", ex);
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot close statement", ex);
        }
      }

      if (this.defaultConnection != null)
      {
        try
        {
          this.defaultConnection.commit();
          this.defaultConnection.setAutoCommit(oldAutoCommit);
        }
        catch (SQLException ex)
        {
          LOG.error("Cannot commit transaction", ex);
        }
      }
    }
  }

  private byte[] readZipEntry(File file, String name)
    throws IOException
  {
    byte[] result = null;

    // The archive is opened from disk and is always closed in the finally block, whether or not
    // the entry is found.
    ZipFile zipFile = new ZipFile(file);
    try
    {
      ZipEntry entry = zipFile.getEntry(name);
      // The name must match exactly. When no such entry exists, the method returns null.
      if (entry != null)
      {
        InputStream in = zipFile.getInputStream(entry);
        result = readZipEntry(in, entry);
        in.close();
      }
    }
    finally
    {
      zipFile.close();
    }

    return result;
  }

  // Returns the contents of the first entry whose name starts with the given prefix.
  private byte[] readZipEntry(byte[] fileContents, String namePrefix)
    throws IOException
  {
    byte[] result = null;

    // Reads a zip that is already in memory, for the nested archives.
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(fileContents));
    ZipEntry entry;
    // The loop stops at the first matching entry, or when the entries run out, and then null is
    // returned.
    while ((result == null) && ((entry = in.getNextEntry()) != null))
    {
      if (entry.getName().startsWith(namePrefix))
        result = readZipEntry(in, entry);
      else {
        // Moves past a non-matching entry without reading its data.
        in.closeEntry();
      }
    }

    return result;
  }

  private byte[] readZipEntry(InputStream in, ZipEntry entry)
    throws IOException
  {
    // ZipEntry.getSize returns -1 when the size is not known ahead of time, which can happen with
    // streamed entries. Such entries are read in 4096-byte chunks until end of stream.
    if (entry.getSize() < 0)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1)
        out.write(buf, 0, n);
      return out.toByteArray();
    }

    // With a known size, the buffer is exactly that long and is filled by repeated reads.
    byte[] result = new byte[(int)entry.getSize()];

    int read_so_far = 0;
    int left_to_read = (int)entry.getSize();
    while (left_to_read > 0)
    {
      int read_this_turn = in.read(result, read_so_far, left_to_read);
      // A stream that ends before the stated size counts as a corrupt entry: for an entry of 10000
      // bytes that ends after 6000, EOFException is thrown rather than returning a partly filled
      // array.
      if (read_this_turn == -1)
        throw new EOFException("Unexpected end of zip entry " + entry.getName());
      read_so_far += read_this_turn;
      left_to_read -= read_this_turn;
    }

    return result;
  }

  /**
   * Used by the LOG initializer to load this class by name.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked ClassNotFoundException becomes an unchecked error, so it can be thrown from a
      // static field initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
