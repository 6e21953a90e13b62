/*
 * Upgrades a SQL metastore database in place: upgrade runs a fixed series of steps, and main
 * drives it from the command line and turns the result into exit status 0 or 1. The steps add
 * missing columns, convert Oracle 'T'/'F' flags, give rows of the five metastore tables UIDs and
 * UID-based parent links, collect or delete rows whose parent is gone, and add NOT NULL
 * constraints. They then drop indexes on the folder path, widen folder names, insert a root folder
 * and finally remove autoincrement from the ids. Steps share no Java state; each opens its own
 * metastore connection through UpgradeUtils and closes it, so the database carries every result
 * forward. Later steps depend on columns and values written by earlier ones, which fixes the order
 * in upgrade.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.ByteUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.conversion.adapters.DB2Conversion;
import com.ixrotia.conversion.adapters.GenericConversion;
import com.ixrotia.conversion.adapters.MSSQLServerConversion;
import com.ixrotia.conversion.adapters.OracleConversion;
import com.ixrotia.conversion.adapters.SybaseConversion;
import com.ixrotia.metastore.sql.SQLMetaStore;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.DB2Connection;
import com.ixrotia.sql.adapters.MSSQLServerConnection;
import com.ixrotia.sql.adapters.OracleConnection;
import com.ixrotia.sql.adapters.SybaseConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MetastoreConversion implements Upgradable {

  /**
   * Logger for this class under the conversion category. The class object comes from
   * metastoreClass when it is set, otherwise from classForName, whose result is cached there;
   * because metastoreClass is declared further down without an initializer, the value stored
   * during this static initializer is not reset afterwards.
   */
  private static final LogWrapper LOG = new LogWrapper((MetastoreConversion.metastoreClass == null ? (MetastoreConversion.metastoreClass = classForName("com.ixrotia.conversion.MetastoreConversion")) : MetastoreConversion.metastoreClass),"com.ixrotia.conversion");
  private SQLMetaStore metastore; 
  /**
   * Width of the id range that each chunked pass selects, updates and commits as one transaction.
   * Ranges are by id value, not by row count, so a chunk holds fewer rows where ids have gaps; for
   * MAX(id) 50000 the ranges are (0,20000], (20000,40000] and (40000,60000].
   */
  private final int TABLE_UPDATE_CHUNK_SIZE = 20000;
  
   /**
    * Command-line entry point: an optional first argument names a properties file, and a missing
    * or empty one falls back to the default Props load. Log echoing is switched on before anything
    * runs, so progress appears on the console.
    */
   public static void main (String[] args) throws Exception {
     MetastoreConversion mc = null;
     LogConfiguration.getInstance().setEcho(true);
     
     if (args.length > 0 && !StringUtils.isEmpty(args[0])) {
       mc = new MetastoreConversion(args[0]);
     } else {
       mc = new MetastoreConversion();
     }

     // The process exit status mirrors the upgrade result, 0 for success and 1 for any failed
     // step, so calling scripts can test it.
     if (mc.upgrade("4.0","3.0")) {
       System.exit(0);
     } else {
       System.exit(1);
     }
   }

   
    /**
     * Loads configuration before any step runs, since every step asks UpgradeUtils for the
     * metastore connection. A null or empty path selects the no-argument Props.load().
     */
    public  MetastoreConversion(String propertiesFile)  {
      if (!StringUtils.isEmpty(propertiesFile)) {
        Props.load(propertiesFile);
      } else {
        Props.load();
      }
    }

    /**
     * Delegates with an empty path, which takes the default Props.load() branch.
     */
    public MetastoreConversion() {
      this("");
    }
    
    /**
     * Runs the conversion steps in a fixed order and returns false as soon as one reports failure.
     * Nothing is rolled back, so changes from earlier steps stay in the database; the column
     * additions, UID fills and root-folder insert check the current state first, so a rerun picks
     * up where a run stopped.
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
      boolean isSuccessful = true;

      try {

        // Its outcome is not checked: convertMetastoreDatabase logs the errors it catches and
        // returns normally, including when the metastore is not the SQL implementation, and the
        // later steps run in either case.
        convertMetastoreDatabase();
        
        // Runs before the UID work, so by the time makeColumnsNotNullable alters
        // Documents.check_expiration the Oracle flag values have already been converted.
        isSuccessful = cleanupDatabase();
        if ( !isSuccessful ) {
          return false;
        }
        
        // Returns false on any exception from the UID fill, relink or orphan passes, which stops
        // upgrade here.
        isSuccessful = addUIDToMetaStore();
        if ( !isSuccessful ) {
          return false;
        }

        // Drops the indexes on Folders.path and widens Folders.name; on Sybase it changes nothing
        // and reports success.
        isSuccessful = modifyFolderPathAndName();
        if ( !isSuccessful ) {
          return false;
        }

	LOG.info("[Conversion] MetastoreConversion creating root folder...");
        // Inserts the root folder only when no folder has an empty name; a SQLException from it
        // reaches the catch below and makes upgrade return false.
        createRootFolder();
	
        // Removing autoincrement comes after every insert in the sequence: createRootFolder and
        // collectOrphanedDocuments insert rows without an id and rely on the database to generate
        // one.
        isSuccessful = modifyAutoIncrementColumns();
        if ( !isSuccessful ) {
          return false;
        }
	
        LOG.info("[Conversion] MetastoreConversion.upgrade Cleaning up SQL threads before exiting....");
        // Waits five seconds before logging completion; an interruption of the wait is swallowed
        // and does not affect the result.
        try {
          Thread.currentThread().sleep(5000);
        }
        catch (Exception e) {
          // do nothing
        }
        
        LOG.info("[Conversion] MetastoreConversion.upgrade completed.");

      }
      catch (Exception e) {
        // Exceptions that escape a step, such as a SQLException from createRootFolder, land here,
        // are logged with the installed version, and turn the result into false instead of
        // propagating.
        LOG.error("[Conversion] MetastoreConversion.upgrade() Error converting metastore to version " + Installation.getVersion() , e);
        e.printStackTrace();
        isSuccessful = false;
      }

      return isSuccessful;

    }
    
    /**
     * Gives the five metastore tables UID columns and values, turns every id-based parent link
     * into a UID link, then settles rows whose parent is missing. Order matters: parent uniqueid
     * values must be filled before setParentUIDOnChild copies them, and every null in the affected
     * columns must be gone before makeColumnsNotNullable. Any exception stops the remaining steps,
     * is logged and yields false; chunks already committed stay.
     */
    private boolean addUIDToMetaStore() {
    	boolean isSuccessful = true;
        try {
            addUIDColumns();
            // Folders get UIDs derived from their path; the other tables get UIDs derived from
            // table name and row id.
            populateUIDInFoldersTable();
            populateUIDInTable("Properties");
            populateUIDInTable("Documents");
            populateUIDInTable("DocumentContents");
            populateUIDInTable("DocumentProperties");
            // Folders are linked to their parent folder first, then documents and properties to
            // folders, then contents and document properties to documents. A child whose old link
            // matches no parent row keeps a null UID link, which the following steps handle.
            setParentUIDOnChild("Folders", "Folders", "parent_id", "parent_uid");
            setParentUIDOnChild("Folders", "Documents", "folder_id", "folder_uid");
            setParentUIDOnChild("Folders", "Properties", "folder_id", "folder_uid");
            setParentUIDOnChild("Documents", "DocumentContents", "document_id", "document_uid");
            setParentUIDOnChild("Documents", "DocumentProperties", "document_id", "document_uid");
            // Folders left without a parent UID, whether their parent_id was null or pointed to no
            // folder, are hung under the UID generated for '/'.
            updateNullParentsOnFolders();
            // Runs after the relinking, so folder properties and document properties that found no
            // parent, and therefore still have a null UID link, are deleted.
            deleteOrphanedProperties();
            // Null names are replaced before makeColumnsNotNullable sets name NOT NULL on these
            // three tables.
            updateNullNames("Documents");
            updateNullNames("Properties");
            updateNullNames("DocumentProperties");
            // Either moves orphaned documents and contents into a collection folder or, in the
            // Sybase case that shouldCollectOrphans rules out, deletes them outright.
            if (shouldCollectOrphans()) {
              collectOrphanedDocuments();
            }
            else {
              removeOrphanDocuments();
              removeOrphanDocumentContents();
              removeOrphanDocumentProperties();
            }
            // Last step, run once every affected column has been filled; SQLExceptions inside it
            // are only logged and do not turn the result false.
            makeColumnsNotNullable();
        }
        catch (Exception e) { 
        	LOG.error("[Conversion] MetastoreConversion.addUIDToMetaStore() Error adding UID fields to MetaStore tables.", e);
        	e.printStackTrace();
	        	isSuccessful = false;
        }
        return isSuccessful;
    }
    
    
    /**
     * Adds NOT NULL to the UID, link and name columns through a database-specific conversion
     * adapter, skipping columns that already refuse nulls or do not exist. DB2 and Sybase
     * databases are left unchanged, and any database not matched below uses GenericConversion. The
     * first SQLException stops the remaining columns and is logged only.
     */
    private void makeColumnsNotNullable() {
      Connection conn = null;
      SQLConnection sqlConnection = null;
      try {
        conn = UpgradeUtils.getSpecificConnection("metastore");
        GenericConversion conversion = new GenericConversion(conn);
        sqlConnection = SQLConnectionManager.getSQLConnection(conn);
        // Choosing the adapter needs the SQLConnection wrapper; the adapter and the wrapper share
        // conn, which the finally block closes even on the early returns below.
        if (sqlConnection instanceof OracleConnection) {
          conversion = new OracleConversion(conn);
        } else if (sqlConnection instanceof MSSQLServerConnection) {
          conversion = new MSSQLServerConversion(conn);
        } else if (sqlConnection instanceof DB2Connection) {
          return;
        } else if (sqlConnection instanceof SybaseConnection) {
          return;
        }



        // Each call first reads the table's current metadata, so repeating a column, or rerunning
        // the whole method, alters nothing that is already NOT NULL.
        makeColumnNotNullable("Folders","uniqueid",conversion,sqlConnection);

        makeColumnNotNullable("Properties","uniqueid",conversion,sqlConnection);
        makeColumnNotNullable("Properties","folder_uid",conversion,sqlConnection);

        makeColumnNotNullable("Documents","uniqueid",conversion,sqlConnection);
        makeColumnNotNullable("Documents","folder_uid",conversion,sqlConnection);

        makeColumnNotNullable("DocumentContents","uniqueid",conversion,sqlConnection);
        makeColumnNotNullable("DocumentContents","document_uid",conversion,sqlConnection);

        makeColumnNotNullable("DocumentProperties","uniqueid",conversion,sqlConnection);
        makeColumnNotNullable("DocumentProperties","document_uid",conversion,sqlConnection);
        makeColumnNotNullable("DocumentProperties","name",conversion,sqlConnection);
        makeColumnNotNullable("Documents","folder_id",conversion,sqlConnection);
        makeColumnNotNullable("DocumentContents","document_id",conversion,sqlConnection);
        makeColumnNotNullable("DocumentProperties","document_id",conversion,sqlConnection);
        makeColumnNotNullable("DocumentProperties","name",conversion,sqlConnection);
        makeColumnNotNullable("Documents","name",conversion,sqlConnection);
        makeColumnNotNullable("Properties","name",conversion,sqlConnection);
        makeColumnNotNullable("Documents","check_expiration",conversion,sqlConnection);


      } catch (SQLException e) {
        // The exception is not rethrown, so the caller cannot tell which columns were altered
        // before the failure.
        LOG.error("[Conversion] MetastoreConversion.makeColumnsNotNullable()", e);
      } finally {
        if (conn != null) { try {conn.close(); } catch (SQLException e) {} }
      }
    }
    
    
    /**
     * Ignores every name and value it receives; no field is set.
     */
    public void setParameter(String name, String value)
    {
			
    }
				

    /**
     * Brings older metastore tables up to the column layout that later steps read: Documents.file
     * becomes filepath holding the bare file name, and longval, document_size, type, intval and
     * dateval columns are added where missing. Each addition is guarded by columnExists, so a
     * rerun only logs 'ok'. Any exception is logged and swallowed, and the connection is closed in
     * finally.
     */
    private void convertMetastoreDatabase() throws SQLException {


        LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase()"
                  + " Beginning conversion to bring metastore up to version "
                  + Installation.getVersion());
        Connection dbConnect = null;

        try {

          String metastoreType = System.getProperty("metastore.default.type");          
          // Applies only when the metastore.default.type system property names the SQL metastore
          // class; any other value, or no property at all, returns without touching the database.
          if ( !"com.ixrotia.metastore.sql.SQLMetaStore".equals(metastoreType) ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase()"
                     + " Not using SQL implementation of Metastore. Exiting routine ...");
            return;
          }
          
          // Metastore 4.0 file to filepath conversion
          dbConnect = UpgradeUtils.getSpecificConnection("metastore");        
          // The presence of filepath is taken as proof that the file-to-filepath move already
          // happened, so the copy and the drop of 'file' run at most once per database.
          if( DBManagerUtils.columnExists(dbConnect, "Documents", "filepath") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase()"
                     + " Metastore 'File' to 'Filepath' Conversion was done previously.");
          } else {
            Column column_filepath = new Column("filepath", ColumnType.VARCHAR, 255);
            DBManagerUtils.addColumn(dbConnect, "Documents", column_filepath);
            // The copy has to happen before the drop; reversing them would lose every stored path.
            propagateFilepath(dbConnect);
            dropFileColumn(dbConnect);
          }
          // Runs on every call, not only after the move, reducing each stored path to its final
          // component; names already stripped pass through unchanged.
          convertFilepathColumn(dbConnect);
          
          // DocumentProperties longval column
          if ( DBManagerUtils.columnExists(dbConnect, "DocumentProperties", "longval")) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.longval ok");
          } else {
            DBManagerUtils.addBLOBColumn(dbConnect, "DocumentProperties", "longval");
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.longval added");
          }
          
          // Metastore 4.0 document_size added
          if( DBManagerUtils.columnExists(dbConnect, "DocumentContents", "document_size") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentContents.document_size ok");
          } else {
            Column column_document_size = new Column("document_size", ColumnType.INTEGER, 0);
            DBManagerUtils.addColumn(dbConnect, "DocumentContents", column_document_size);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentContents.document_size added");
          }
          
          // Metastore 4.0 Strong Property Typing -- Properties Table
          if( DBManagerUtils.columnExists(dbConnect, "Properties", "type") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.type ok");
          } else {
            Column column_type = new Column("type", ColumnType.INTEGER,0);
            DBManagerUtils.addColumn(dbConnect, "Properties", column_type);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.type added");
          }
          
          if( DBManagerUtils.columnExists(dbConnect, "Properties", "intval") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.intval ok");
          } else {
            Column column_intval = new Column("intval", ColumnType.INTEGER,0);
            DBManagerUtils.addColumn(dbConnect, "Properties", column_intval);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.intval added");         
          }
          
          if( DBManagerUtils.columnExists(dbConnect, "Properties", "dateval") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.dateval ok");
          } else {
            Column column_dateval = new Column("dateval", ColumnType.TIMESTAMP, 0);
            DBManagerUtils.addColumn(dbConnect, "Properties", column_dateval);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() Properties.dateval added");
          }
          
          // Strong metadata property typing -- DocumentProperties table
          if( DBManagerUtils.columnExists(dbConnect, "DocumentProperties", "type") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.type ok");
          } else {
            Column column_type = new Column("type", ColumnType.INTEGER,0);
            DBManagerUtils.addColumn(dbConnect, "DocumentProperties", column_type);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.type added");
          }
          
          if( DBManagerUtils.columnExists(dbConnect, "DocumentProperties", "intval") ) {
            LOG.info("DocumentProperties.intval ok");
          } else {
            Column column_intval = new Column("intval", ColumnType.INTEGER,0);
            DBManagerUtils.addColumn(dbConnect, "DocumentProperties", column_intval);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.intval added");
          }
          
          if( DBManagerUtils.columnExists(dbConnect, "DocumentProperties", "dateval") ) {
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.dateval ok");
          } else {
            Column column_dateval = new Column("dateval", ColumnType.TIMESTAMP,0);
            DBManagerUtils.addColumn(dbConnect, "DocumentProperties", column_dateval);
            LOG.info("[Conversion] MetastoreConversion.convertMetastoreDatabase() DocumentProperties.dateval added");
          }

          LOG.info("\n[Conversion] MetastoreConversion.convertMetastoreDatabase()"
                  + " Metastore database conversion successful.\n");
        } catch (Exception e) {
          // A failure in any step above skips the remaining checks in this method but is only
          // logged, so upgrade continues.
          LOG.error("[Conversion] MetastoreConversion.convertMetastoreDatabase()"
                  + " failed.", e);
        } finally {
          if (dbConnect != null) {
            DBManagerUtils.closeDBConnection(dbConnect);
          }
        }

    }

  

  /**
   * Copies every Documents.file value into filepath with one UPDATE; it must run after the
   * filepath column is added and before dropFileColumn.
   */
  private void propagateFilepath (Connection dbConnect ) throws SQLException {
  
    String sql = "UPDATE Documents SET filepath = file";
    
    Statement statement = dbConnect.createStatement();
    statement.executeUpdate(sql);
    statement.close();
    DBManagerUtils.closeStatement(statement);
    
  }



  /**
   * Removes the old column; the name is double-quoted, so it is sent as a delimited identifier.
   */
  private void dropFileColumn (Connection dbConnect ) throws SQLException {
    
    String sql = "ALTER TABLE Documents DROP COLUMN \"file\" ";
    Statement statement = dbConnect.createStatement();
    statement.executeUpdate(sql);
    DBManagerUtils.closeStatement(statement);
  }

  /**
   * Rewrites each non-null Documents.filepath to the text after its last platform path separator,
   * issuing one UPDATE per row while the SELECT's result set is still open. Errors are logged
   * together with the last path read and are not rethrown.
   */
  private void convertFilepathColumn(Connection dbConnect) throws SQLException {

      String file = "";
      Statement statement = null;
      ResultSet rs = null;
      PreparedStatement ps = null;

      try {

        String sql1 = "SELECT id, filepath FROM Documents";
        statement  = dbConnect.createStatement();
        rs = statement.executeQuery(sql1);

        while(rs.next()) {

          int id = rs.getInt("id");
          file   = rs.getString("filepath");

          // Documents without a file are skipped.
          if (file == null ) {
            continue;
          }
          else {
            File currentFile = new File(file);
            String slash = File.separator;
            int lastslash = StringUtils.lastIndexOf(file,slash,true);
            // When the separator is found, everything up to and including it is dropped; with '/'
            // as separator, '/data/docs/report.txt' becomes 'report.txt', while a value without
            // it, such as 'report.txt', is written back unchanged.
            if ( lastslash != -1 ) {
              file = file.substring(lastslash + 1);
            }
            String sql2 = "UPDATE Documents SET filepath = ? WHERE id = ?";
            // A new PreparedStatement is prepared and closed for each row.
            ps = dbConnect.prepareStatement(sql2);

            ps.setString(1,file);
            ps.setInt(2,id);
            ps.executeUpdate();
            ps.close();

          }
        }

      DBManagerUtils.closeStatement(statement);

    }
    catch (Exception e) {
      LOG.error("\n[Conversion] MetastoreConversion.convertFilepathColumn()"
                  + " Error occurred with converting Filepath column for file "
                  + file + " .\n",e);
    }
    finally {
      if (ps != null) { try { ps.close(); } catch (Exception e) {} }
      if (rs != null) { try { rs.close(); } catch (Exception e) {} }
      if (statement != null) { try { statement.close(); } catch (Exception e) {} }
    }


  }

  /**
   * Adds each of the ten UID and UID-link columns as VARCHAR(64) only when it is absent, so the
   * method can be rerun. Nothing is caught here: a SQLException propagates to addUIDToMetaStore
   * after the connection is closed.
   */
  private void addUIDColumns() throws SQLException {
    Connection dbConnection = UpgradeUtils.getSpecificConnection("metastore");
    try {
    if( DBManagerUtils.columnExists(dbConnection, "Folders", "uniqueid") ) {
    	LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Folders.uniqueid ok");
	} else {
		Column column = new Column("uniqueid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "Folders", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Folders.uniqueid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "Folders", "parent_uid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Folders.parent_uid ok");
	} else {
    	Column column = new Column("parent_uid", ColumnType.VARCHAR, 64);
    	DBManagerUtils.addColumn(dbConnection, "Folders", column);
    	LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Folders.parent_uid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "Properties", "uniqueid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Properties.uniqueid ok");
	} else {
		Column column = new Column("uniqueid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "Properties", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Properties.uniqueid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "Properties", "folder_uid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Properties.folder_uid ok");
	} else {
		Column column = new Column("folder_uid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "Properties", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Properties.folder_uid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "Documents", "uniqueid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Documents.uniqueid ok");
	} else {
		Column column = new Column("uniqueid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "Documents", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Documents.uniqueid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "Documents", "folder_uid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Documents.folder_uid ok");
	} else {
		Column column = new Column("folder_uid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "Documents", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() Documents.folder_uid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "DocumentContents", "uniqueid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentContents.uniqueid ok");
	} else {
		Column column = new Column("uniqueid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "DocumentContents", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentContents.uniqueid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "DocumentContents", "document_uid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentContents.document_uid ok");
	} else {
		Column column = new Column("document_uid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "DocumentContents", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentContents.document_uid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "DocumentProperties", "uniqueid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentProperties.uniqueid ok");
	} else {
		Column column = new Column("uniqueid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "DocumentProperties", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentProperties.uniqueid added");
	}
	if( DBManagerUtils.columnExists(dbConnection, "DocumentProperties", "document_uid") ) {
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentProperties.document_uid ok");
	} else {
		Column column = new Column("document_uid", ColumnType.VARCHAR, 64);
		DBManagerUtils.addColumn(dbConnection, "DocumentProperties", column);
		LOG.info("[Conversion] MetastoreConversion.addUIDColumns() DocumentProperties.document_uid added");
	}
		
    } finally {
      DBManagerUtils.closeDBConnection(dbConnection);
    }
  }
  
  /**
   * Fills Folders.uniqueid from each folder's path with generateUID, so equal paths get equal
   * UIDs. MAX(id) is read first on a short-lived connection; each id chunk then runs on its own
   * connection with autocommit off and is committed by itself. Only rows whose uniqueid is still
   * null are selected, so a failed run can be repeated and continues with the rows left unfilled.
   */
  private void populateUIDInFoldersTable() throws SQLException {
    
    boolean cursorUpdate = false;
	// variables for finding the highest id in the table
	Statement maxSizeStmt = null;
	ResultSet maxSizeRs = null;	   
    Statement stmt = null;
    Statement updateStmt = null;
    ResultSet rs = null;
    String selectSQL = null;
    String cursorName = "uidcursor";
    String path = null;
    Connection dbConnection = UpgradeUtils.getSpecificConnection("metastore");
    
	// Some jdbc drivers do not support updatable result sets. So we use
	// an updatable result set if supported and otherwise simple updates
	// through a named cursor.
    int chunkStartingId=0;
	int chunkLastId=TABLE_UPDATE_CHUNK_SIZE;
	int maxIdInTable = 0;
    
    try {
      cursorUpdate = false;
      DatabaseMetaData dmd = dbConnection.getMetaData();
      // cursorUpdate is true when the driver cannot provide forward-only updatable result sets;
      // rows are then updated through a named cursor with UPDATE ... WHERE CURRENT OF, otherwise
      // through ResultSet.updateString and updateRow.
      cursorUpdate = !dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
      LOG.debug("cursor update is "+ cursorUpdate);
    } catch ( Error err) {
      // Any Error or Exception while probing, such as an AbstractMethodError from a driver lacking
      // the method, falls back to the named-cursor path.
      cursorUpdate = true;
    } catch ( Exception e) {
      cursorUpdate = true;
    }
    
    // first get the highest id in the table
    String noOfRowsString = "Select MAX(id) from Folders";
    try {    		
       	maxSizeStmt = dbConnection.createStatement();
    	// MAX(id) sets the loop bound; a failure here is only logged and leaves maxIdInTable at 0.
    	maxSizeRs = maxSizeStmt.executeQuery(noOfRowsString);
    	while ( maxSizeRs.next() ) 
    	{
    		maxIdInTable = maxSizeRs.getInt(1);
    	}
    	
    	// With fewer ids than one chunk, the first range ends at MAX(id); for example MAX(id) 1500
    	// gives the range (0,1500].
    	if (maxIdInTable < chunkLastId)
    	{
    		chunkLastId = maxIdInTable;
    	}
    } catch (SQLException e) {
    	LOG.error("[Conversion] MetastoreConversion.populateUIDInFoldersTable:Exception in getting row count!", e);
    } finally {
    	// closing resources
        if( maxSizeRs != null ) {
            try { maxSizeRs.close(); } catch( Exception e ) {}
        }
	    if( maxSizeStmt != null ) {
	    	try { maxSizeStmt.close(); } catch( Exception e ) {}
	    }
	    DBManagerUtils.closeDBConnection(dbConnection);
    }
    
    // iterate through the chunks and populate uniqueids
	while (chunkStartingId <= maxIdInTable)
	{
		// A new connection per chunk keeps each transaction to a single id range; the loop goes on
		// while the start of the range has not passed MAX(id).
		dbConnection = UpgradeUtils.getSpecificConnection("metastore");
		//autocommit set to FALSE
        boolean autoCommit = dbConnection.getAutoCommit();
        // The original autocommit setting is remembered for the finally block and switched off, so
        // the whole chunk commits as one unit.
        if( autoCommit )
            dbConnection.setAutoCommit(false);

		// FOR UPDATE is appended only in cursor mode, where the named cursor must lock the rows
		// that WHERE CURRENT OF later updates.
		selectSQL = "SELECT id, uniqueid, path FROM Folders " 
	              + "WHERE uniqueid IS NULL "
	              + "AND id > "
	              + chunkStartingId
	              + " AND id <= "
	              + chunkLastId
	              + (cursorUpdate ? " FOR UPDATE" : "");
		
		LOG.info("Updating Folders where id > " + chunkStartingId + " AND id <= " + chunkLastId);
		
		try {
			if ( cursorUpdate ) {
		      stmt =  dbConnection.createStatement();
		      stmt.setCursorName(cursorName);
		    } else {
		      // still want to use updatable cursor if possible
		      stmt = dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
		    }
		
		    String updateSQL = null;
		    updateStmt = dbConnection.createStatement();
		    rs = stmt.executeQuery(selectSQL);
		    int counter = 1;
		    
		    while(rs.next()) {
		      path = rs.getString(3);	  
		      if ( cursorUpdate ) {
		        String guid = generateUID(path);
		        updateSQL = "UPDATE Folders SET uniqueid = '" 
		                  + guid
		                  + "' WHERE CURRENT OF "
		                  + cursorName;
		        updateStmt.executeUpdate(updateSQL);
		      } else {
		        rs.updateString(2,generateUID(path));
		        rs.updateRow();
		      }
		    }
		    // The range bounds advance only after a successful commit, so a failure never skips an
		    // uncommitted range.
		    dbConnection.commit();
            chunkStartingId = chunkLastId;
            chunkLastId = chunkLastId + TABLE_UPDATE_CHUNK_SIZE;
		} catch (SQLException e ) {
			// Only the current chunk is rolled back, since earlier chunks are already committed;
			// the exception is rethrown after the finally cleanup, ending the pass.
			LOG.error("[Conversion] MetastoreConversion.populateUIDInFoldersTable:Exception in updating rows!", e);
			// handle database exception
			if (dbConnection != null)
			{
		      	try 
		    	{
		    		dbConnection.rollback();
		    	} 
		      	catch ( SQLException e1) 
		      	{
		    	  LOG.error("[Conversion] MetastoreConversion.populateUIDInFoldersTable:Exception in rolling back updated rows!", e1);
		      	}
				
			}
		      throw e;
		} finally {
		    if( updateStmt != null ) {
		      try { updateStmt.close(); } catch( Exception e ) {}
		    }
		    if ( rs != null ) {
		      try { rs.close();} catch( Exception e ) {}
		    }
		    if( stmt != null ) {
		      try { stmt.close();} catch( Exception e ) {}
		    }
		    // Autocommit is set back only when it was on originally, because it was changed only
		    // in that case.
		    if( dbConnection != null  && autoCommit){
		      try
		      {
		        dbConnection.setAutoCommit(autoCommit);
		      }
		      catch( SQLException e )
		      {
		    	  LOG.error("[Conversion] MetastoreConversion.populateUIDInFoldersTable:Exception in setting autocommit to TRUE!",e);
		      }
		    }
		    DBManagerUtils.closeDBConnection(dbConnection);
		}
	}
  }
  
  /**
   * Same chunked, resumable fill as populateUIDInFoldersTable, for any table with id and uniqueid
   * columns; the UID comes from UpgradeUtils.getDeterministicUID with the table name and the row's
   * id read as a string.
   */
  private void populateUIDInTable(String tableName) throws SQLException {
		    
		    boolean cursorUpdate = false;
			// variables for finding the highest id in the table
			Statement maxSizeStmt = null;
			ResultSet maxSizeRs = null;	   
		    Statement stmt = null;
		    Statement updateStmt = null;
		    ResultSet rs = null;
		    String selectSQL = null;
		    String cursorName = "uidcursor";
		    String path = null;
			// Some jdbc drivers do not support updatable result sets. So we use
			// an updatable result set if supported and otherwise simple updates
			// through a named cursor.
		    int chunkStartingId=0;
			int chunkLastId=TABLE_UPDATE_CHUNK_SIZE;
			int maxIdInTable = 0;
		    String uid = "";
		    int rowsUpdated = 0;
		    
		    Connection dbConnection = UpgradeUtils.getSpecificConnection("metastore");
		    
		    try {
		      cursorUpdate = false;
		      DatabaseMetaData dmd = dbConnection.getMetaData();
		      cursorUpdate = !dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
		    } catch ( Error err) {
		      // Unlike the Folders pass, only AbstractMethodError selects the named cursor here;
		      // any other Error leaves cursorUpdate false and keeps the updatable result set path.
		      if ( err instanceof AbstractMethodError) 
		    	  cursorUpdate = true;
		    } catch ( Exception e) {
		      cursorUpdate = true;
		    }
		    
		    // first get the highest id in the table
		    String noOfRowsString = "Select MAX(id) from " + tableName;
		    try {    		
		       	maxSizeStmt = dbConnection.createStatement();
		    	maxSizeRs = maxSizeStmt.executeQuery(noOfRowsString);
		
		    	while ( maxSizeRs.next() ) 
		    	{
		    		maxIdInTable = maxSizeRs.getInt(1);
		    	}
		    	
		    	if (maxIdInTable < chunkLastId)
		    	{
		    		chunkLastId = maxIdInTable;
		    	}
		    	
		    } catch (SQLException e) {
		    	LOG.error("[Conversion] MetastoreConversion.populateUIDInFoldersTable:Exception in getting row count!", e);
		    } finally {
		    	// closing resources
		        if( maxSizeRs != null ) {
		            try { maxSizeRs.close(); } catch( Exception e ) {}
		        }
			    if( maxSizeStmt != null ) {
			    	try { maxSizeStmt.close(); } catch( Exception e ) {}
			    }
			    DBManagerUtils.closeDBConnection(dbConnection);
		    }
		    
		    // iterate through the chunks and populate uniqueids
			while (chunkStartingId <= maxIdInTable)
			{
				dbConnection = UpgradeUtils.getSpecificConnection("metastore");
				//autocommit set to FALSE
		        boolean autoCommit = dbConnection.getAutoCommit();
		        if( autoCommit )
		            dbConnection.setAutoCommit(false);
		
				// tableName is concatenated into the SQL, so it must be a plain table name; every
				// caller in this class passes a literal.
				selectSQL = "SELECT id, uniqueid FROM " + tableName
			              + " WHERE uniqueid IS NULL "
			              + "AND id > "
			              +  chunkStartingId
			              + " AND id <= "
			              + chunkLastId
			              + (cursorUpdate ? " FOR UPDATE" : "");
			
				LOG.info("Updating " + tableName +" where id > " + chunkStartingId + " AND id <= " + chunkLastId);
				
				try {
			        if ( cursorUpdate ) {
		                stmt = dbConnection.createStatement();
		                stmt.setCursorName(cursorName);
		            } else {
		              // still want to use updatable cursor if possible
		              stmt = dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
		            }
			
				    String updateSQL = null;
				    updateStmt = dbConnection.createStatement();
				    rs = stmt.executeQuery(selectSQL);
				    while(rs.next()) {
				      String objectID = rs.getString(1);
				      uid = UpgradeUtils.getDeterministicUID(tableName, objectID);
				      if ( cursorUpdate ) {
				        updateSQL = "UPDATE " + tableName 
				                  + " SET uniqueid = '" 
				                  + uid
				                  + "' WHERE CURRENT OF "
				                  + cursorName;
				        updateStmt.executeUpdate(updateSQL);
				      } else {
				        rs.updateString(2,uid);
				        rs.updateRow();
				      }
				      rowsUpdated++;
				    }
					dbConnection.commit();
                    chunkStartingId = chunkLastId;
                    chunkLastId = chunkLastId + TABLE_UPDATE_CHUNK_SIZE;
				} catch (SQLException e ) {
					LOG.error("[Conversion] MetastoreConversion.populateUIDInTable:Exception in updating rows!", e);
		
					// handle database exception
					if (dbConnection != null)
					{
				      	try 
				    	{
				    		dbConnection.rollback();
				    	} 
				      	catch ( SQLException e1) 
				      	{
				    	  LOG.error("[Conversion] MetastoreConversion.populateUIDInTable:Exception in rolling back updated rows!", e1);
				      	}
						
					}
				      throw e;
				} finally {
				    if( updateStmt != null ) {
				      try { updateStmt.close(); } catch( Exception e ) {}
				    }
				    if ( rs != null ) {
				      try { rs.close();} catch( Exception e ) {}
				    }
				    if( stmt != null ) {
				      try { stmt.close();} catch( Exception e ) {}
				    }
				    if( dbConnection != null  && autoCommit){
				      try
				      {
				        dbConnection.setAutoCommit(autoCommit);
				      }
				      catch( SQLException e )
				      {
				    	  LOG.error("[Conversion] MetastoreConversion.populateUIDInTable:Exception in setting autocommit to TRUE!",e);
				      }
				    }
				    DBManagerUtils.closeDBConnection(dbConnection);
				}
			}
  }
  
  /**
   * Copies each parent's uniqueid into newParentLinkField of the child rows whose
   * oldParentLinkField equals that parent's id. Chunks are ranges of child ids and each chunk
   * commits on its own. Children whose old link matches no parent row are left with a null new
   * link.
   */
  private void setParentUIDOnChild(String parentTable, String childTable, String oldParentLinkField, String newParentLinkField) throws SQLException {
    int chunkStartingId=0;
	int chunkLastId=TABLE_UPDATE_CHUNK_SIZE;
	int maxIdInTable = 0;
	// variables for finding the highest id in the table
	Statement maxSizeStmt = null;
	ResultSet maxSizeRs = null;	

    Connection dbConnection = UpgradeUtils.getSpecificConnection("metastore");
    // first get the highest id in the child table
    String noOfRowsString = "Select MAX(id) from " + childTable;
    try {    		
       	maxSizeStmt = dbConnection.createStatement();
    	maxSizeRs = maxSizeStmt.executeQuery(noOfRowsString);
    	while ( maxSizeRs.next() ) 
    	{
    		maxIdInTable = maxSizeRs.getInt(1);
    	}
    	
    	if (maxIdInTable < chunkLastId)
    	{
    		chunkLastId = maxIdInTable;
    	}
    	
    } catch (SQLException e) {
    	LOG.error("[Conversion] MetastoreConversion.setParentUIDOnChild:Exception in getting child row count!", e);
    } finally {
    	// closing resources
        if( maxSizeRs != null ) {
            try { maxSizeRs.close(); } catch( Exception e ) {}
        }
	    if( maxSizeStmt != null ) {
	    	try { maxSizeStmt.close(); } catch( Exception e ) {}
	    }
	    DBManagerUtils.closeDBConnection(dbConnection);
    }
    
    // iterate through the chunks and link children to their parents
	while (chunkStartingId <= maxIdInTable)
	{
	  // Finds the parents referenced by children in the current range; the UPDATE then sets every
	  // child with that parent id, including children outside the range, so a parent met in
	  // several chunks is written again with the same value.
	  String selectSQL = "SELECT id, uniqueid FROM " + parentTable
	                   + " WHERE id in (SELECT DISTINCT " + oldParentLinkField + " FROM " + childTable + " where id > " + chunkStartingId + " AND id <= " + chunkLastId + " )";
	
	  Statement selectStatement = null;
	  PreparedStatement updateStatement = null;
	  ResultSet rs = null;
  	  boolean autoCommit = true;
	
	  // Table and column names are concatenated into both statements, so callers must pass fixed
	  // identifiers; only the values go through parameters.
	  String updateSQL = "UPDATE " + childTable 
	                     + " SET " + newParentLinkField + " = ?"
	                     + " WHERE " + oldParentLinkField + " = ?";
	   
	   LOG.info("[MetastoreConversion].setParentUIDOnChild: Set parent-child UID relationship on table: "
	                + parentTable + " : " + childTable + "where "+childTable+".id > " 
	                + chunkStartingId + " AND "+childTable+".id <= " + chunkLastId);
	   try {
             dbConnection = UpgradeUtils.getSpecificConnection("metastore");
         //autocommit set to FALSE
	     autoCommit = dbConnection.getAutoCommit();
	      if( autoCommit )
	        dbConnection.setAutoCommit(false);
         selectStatement = dbConnection.createStatement();
         rs = selectStatement.executeQuery(selectSQL);	
         updateStatement = dbConnection.prepareStatement(updateSQL);
	    // Example: for Folders to Documents, a parent row with id 7 and uniqueid U sets folder_uid
	    // to U on every Documents row whose folder_id is 7.
	    while(rs.next())  {
	      int id = rs.getInt(1);
	      String uniqueid = rs.getString(2);
	      updateStatement.setString(1,uniqueid);
	      updateStatement.setInt(2,id);
	      updateStatement.executeUpdate();
	    }
		dbConnection.commit();
        chunkStartingId = chunkLastId;
        chunkLastId = chunkLastId + TABLE_UPDATE_CHUNK_SIZE;
	  } catch ( SQLException sqle) {
	    // A failure rolls back only the current chunk and is rethrown after cleanup; earlier
	    // chunks stay committed.
	    LOG.error("Exception in updating Child table: " + childTable + " with Parent: " + parentTable, sqle);
		// handle database exception
		if (dbConnection != null)
		{
	      	try 
	    	{
	    		dbConnection.rollback();
	    	} 
	      	catch ( SQLException e1) 
	      	{
	    	  LOG.error("[Conversion] MetastoreConversion.setParentUIDOnChild:Exception in rolling back updated rows!", e1);
	      	}
			
		}
	    throw sqle;
	  } finally {
	    if( rs != null) {
	      try { rs.close();} catch( Exception e ) {}
	    }
	    if( updateStatement != null ) {
	      try { updateStatement.close();} catch( Exception e ) {}
	    }
	    if( selectStatement != null ) {
	      try { selectStatement.close();} catch( Exception e ) {}
	    }
	    if( dbConnection != null  && autoCommit) {
	      try
	      {
	        dbConnection.setAutoCommit(autoCommit);
	      }
	      catch( SQLException e )
	      {
	    	  LOG.error("[Conversion] MetastoreConversion.setParentUIDOnChild:Exception in setting autocommit to TRUE!",e);
	      }
	    }
	    DBManagerUtils.closeDBConnection(dbConnection);
	  }
	}
 }
  
  /**
   * Gives every folder with a null parent_uid the UID that generateUID computes for '/', making it
   * a child of that value; a SQLException is only logged.
   */
  private void updateNullParentsOnFolders() {
    Connection dbConnection = null;
    Statement statement= null;
    LOG.info("[MetastoreConversion].updateNullParentsOnFolders: Updating broken parent child hierarchy");
    String parentuid = generateUID("/");
    String updateSQL = "UPDATE Folders SET parent_uid = '" + parentuid + "' WHERE parent_uid IS NULL";
    try {
      dbConnection = UpgradeUtils.getSpecificConnection("metastore");
      statement = dbConnection.createStatement();
      statement.executeUpdate(updateSQL);
    } catch ( SQLException sqle ) {
      LOG.error("[MetastoreConversion].updateNullParentsOnFolders: Error in updating broken parent child hierarchy", sqle);
    } finally {
      // If the connection could not be opened, statement is null and the exception thrown by close
      // is absorbed here.
      try { statement.close(); } catch (Exception e) {}
      DBManagerUtils.closeDBConnection(dbConnection);
    }
  }
  
  /**
   * Drops every index on Folders that covers the path column, then widens Folders.name from
   * VARCHAR(32) to VARCHAR(255) through the connection's modifyColumn. Sybase returns true without
   * any change. A SQLException sets the result to false without logging, and the resources are
   * closed in finally.
   */
  private boolean modifyFolderPathAndName() throws SQLException {
	
    boolean isSuccessful = true;				
    Connection dbConnection = null;	 				
    DatabaseMetaData dbmd = null;				
    Statement stmt = null; 				
    ResultSet rs = null;				
    Column oldColumn = null;
    Column newColumn = null;		
    ColumnAlteredChange change = null;
    SQLConnection sqlConnection = null;

    try {		
      dbConnection = UpgradeUtils.getSpecificConnection("metastore");
      sqlConnection = SQLConnectionManager.getSQLConnection(dbConnection);

      if ( sqlConnection instanceof SybaseConnection) {
        // Sybase is skipped here.
        return true;
      }
      dbmd = dbConnection.getMetaData();				   
      // getIndexInfo yields one row per indexed column, so an index containing path is matched
      // through its path row; rows with a null column or index name are skipped.
      rs = dbmd.getIndexInfo(null,null,"Folders",false,false);
      stmt = dbConnection.createStatement();
      while (rs.next()) {
        String columnName = rs.getString("COLUMN_NAME");
        String indexName = rs.getString("INDEX_NAME");
        if (columnName != null ) {
          if (columnName.equalsIgnoreCase("path") && indexName != null) {
           // SQL Server takes the table.index form of DROP INDEX, the other databases the index
           // name alone.
           String dropIndexSQL = (sqlConnection instanceof MSSQLServerConnection) ? "DROP INDEX Folders." + indexName : "DROP INDEX " + indexName;
	   stmt.executeUpdate(dropIndexSQL);
          }
        }
      }

      oldColumn = new Column("name",ColumnType.VARCHAR,32);
      newColumn = new Column("name",ColumnType.VARCHAR,255);
      change = new ColumnAlteredChange(oldColumn,newColumn,new ChangeTolerences(sqlConnection));     
      sqlConnection.modifyColumn("Folders",change);
    } catch (SQLException e) {
      isSuccessful = false;
    } finally {
      if (rs != null) {
        try { rs.close();} catch( Exception e ) {}
      }
      if (stmt != null) {
        try { stmt.close();} catch( Exception e ) {}
      }
      DBManagerUtils.closeDBConnection(dbConnection);
    }

    return isSuccessful;
  }
  
  /**
   * Deletes Properties rows lacking either folder link and DocumentProperties rows lacking either
   * document link, logging each count. Because it runs after setParentUIDOnChild, rows whose old
   * link pointed at no existing parent still have a null UID link and are removed here. Errors are
   * only logged.
   */
  private void deleteOrphanedProperties() throws SQLException {
    Connection dbConnection = null;
    Statement stmt = null;
    String deletePropertiesSQL = "DELETE from Properties WHERE folder_uid IS NULL OR folder_id IS NULL";
    String deleteDocumentPropertiesSQL = "DELETE from DocumentProperties WHERE document_uid IS NULL OR document_id IS NULL";
    LOG.info("[MetastoreConversion].deleteOrphanedProperties: Removing orphan documents");
    try {
      dbConnection = UpgradeUtils.getSpecificConnection("metastore");
      stmt = dbConnection.createStatement();
      int rowCount = stmt.executeUpdate(deletePropertiesSQL);
      LOG.info(rowCount + " orphaned" + (rowCount == 1?" property ":" properties ") + "deleted");
      rowCount = stmt.executeUpdate(deleteDocumentPropertiesSQL);
      LOG.info(rowCount + " orphaned document" + (rowCount == 1?" property ":" properties ") + "deleted");
    } catch ( SQLException sqle ) {
      LOG.error("[MetastoreConversion].deleteOrphanedProperties: ERROR in removing orphan documents", sqle);
    } finally {
      // stmt stays null when the connection fails; the catch absorbs the exception that close then
      // throws.
      try { stmt.close(); } catch ( Exception e ) {}
      DBManagerUtils.closeDBConnection(dbConnection);      
    }
  }
  
  /**
   * Puts orphans under a newly inserted "/orphaned_documents/" folder whose parent_uid is the root
   * UID. Each content row without a document gets a fresh document, and each document without a
   * folder is moved there. The folder is inserted once and reused by later calls.
   */
  private void collectOrphanedDocuments() {
    Connection dbConnection = null;
    PreparedStatement ps = null;
    Statement stmt = null;
    String folderName = "orphaned_documents";
    String folderPath = "/orphaned_documents/";
    String documentName = "orphaned_document_contents";
    String createOrphanFolderSQL = "INSERT INTO Folders (parent_id, name, path, uniqueid, parent_uid) VALUES(?, ?, ?, ?, ?)";
    String createOrphanedDocumentSQL = "INSERT INTO Documents (folder_id, name, type, filepath, created, modified, expires, check_expiration, uniqueid, folder_uid) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    String updateOrphanedDocumentSQL = "UPDATE Documents SET folder_id = ?, name = ?, folder_uid = ? WHERE id = ?";
    int folder_id = 0;
    LOG.info("[MetastoreConversion].collectOrphanedDocuments: Collecting orphan documents");
    try {
      dbConnection = UpgradeUtils.getSpecificConnection("metastore");
      ps = dbConnection.prepareStatement(createOrphanFolderSQL);
      stmt = dbConnection.createStatement();
      // The folder UID is derived from its fixed path, so every run computes the same value and
      // finds a folder inserted by an earlier run.
      String folder_uid = generateUID(folderPath);
      folder_id = folder_uid.hashCode();
      PreparedStatement findFolder = dbConnection.prepareStatement("SELECT id FROM Folders WHERE uniqueid = ?");
      findFolder.setString(1, folder_uid);
      ResultSet existingFolder = findFolder.executeQuery();
      if (existingFolder.next()) {
        folder_id = existingFolder.getInt(1);
        findFolder.close();
      } else {
        findFolder.close();
        // parent_id is 0, while parent_uid is the UID generated for '/'.
        ps.setInt(1,0);
        ps.setString(2,folderName);
        ps.setString(3,folderPath);
        ps.setString(4,folder_uid);
        ps.setString(5,generateUID("/"));
        ps.executeUpdate();
        // Takes MAX(id) as the id of the folder just inserted. This relies on the generated id being
        // the highest and on no other writer inserting meanwhile. The hashCode value assigned above
        // is always replaced, here or by the existing folder's id.
        folder_id = getLastId(dbConnection,"Folders");
      }
      ps.close();
      // First phase: each content row with a null document_id or document_uid gets a document of
      // its own in the collection folder.
      Set s = getAllOrphanedDocumentContentIDs(dbConnection);
      Iterator iterator = s.iterator();
      // counter numbers the names across both phases, giving orphaned_document_contents_0, _1 and
      // so on, so every created or moved document gets a distinct suffix.
      int counter = 0;
      ps = dbConnection.prepareStatement(createOrphanedDocumentSQL);
      while (iterator.hasNext()) {
        String uniqueid = (String)iterator.next();
        boolean createNewDocument = true;
        int new_document_id = 0;
        String document_uid = UniqueIDFactory.makeUID();
        // Repeats until it inserts a document whose new id and UID no content row refers to yet.
        // Example: the inserted document gets id 57 but a content row already has document_id 57;
        // that row is relinked to document 57 and its new UID, and another document, say 58, is
        // inserted for the orphan.
        while (createNewDocument) {
          document_uid = UniqueIDFactory.makeUID();
          ps.setInt(1,folder_id);
          ps.setString(2, documentName+"_"+counter++);
          ps.setNull(3,java.sql.Types.VARCHAR);
          ps.setNull(4,java.sql.Types.VARCHAR);
          // created, modified and expires all receive the current time; type and filepath stay
          // null and check_expiration is false.
          ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
          ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
          ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
          ps.setBoolean(8, false);
          ps.setString(9, document_uid);
          ps.setString(10, folder_uid);
          ps.executeUpdate();
          new_document_id = getLastId(dbConnection,"Documents");
          boolean contentExists = documentContentExists(dbConnection,document_uid,new_document_id);
          if (contentExists) {
            // Sets both link columns at once, so rows found through either the new UID or the new
            // id end up consistent with the document just inserted.
            String linkSQL = "UPDATE DocumentContents SET document_uid = '" + document_uid +"', document_id = " + new_document_id + " WHERE document_uid = '" + document_uid + "' OR document_id = " + new_document_id;
            int updatedContent = stmt.executeUpdate(linkSQL);
            LOG.info(updatedContent + (updatedContent == 1?" row ":" rows ") + "linked to New Document: "+documentName);
          } else {
            createNewDocument = false;
          }
        }
        // The orphan content row is attached by its uniqueid to the last document inserted in the
        // loop, which no other content row references.
        String contentLinkSQL = "UPDATE DocumentContents SET document_uid = '" + document_uid + "', document_id = " + new_document_id + " WHERE uniqueid = '" + uniqueid + "'";
        LOG.info(contentLinkSQL);
        int rowCount = stmt.executeUpdate(contentLinkSQL);
        LOG.info(rowCount + (rowCount == 1?" row ":" rows ") + "linked to " + documentName);
      }
      //collect orphaned documents and put them into this new folder.
      ps.close();
      ps = dbConnection.prepareStatement(updateOrphanedDocumentSQL);
      // Second phase: documents with a null folder_id or folder_uid, including those whose old
      // folder did not exist, are moved into the collection folder and renamed with the continuing
      // counter.
      iterator = getAllOrphanedDocumentIDs(dbConnection).iterator();
      while (iterator.hasNext()) {
        int id = ((Integer)iterator.next()).intValue();
        ps.setInt(1,folder_id);
        ps.setString(2, documentName+"_"+counter++);
        ps.setString(3, folder_uid);
        ps.setInt(4, id);
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      // Errors are logged and not rethrown, so addUIDToMetaStore still goes on to
      // makeColumnsNotNullable.
      LOG.error("[MetastoreConversion].collectOrphanedDocuments: Error while collecting orphan documents",e);
    } finally {
      try { if (ps != null) {  ps.close(); } } catch (Exception e) {}
      try { if (stmt != null) {  stmt.close(); } } catch (Exception e) {}
      DBManagerUtils.closeDBConnection(dbConnection);
    }
  }
  
  /**
   * Builds a hex string through ByteUtils from the calcMD5 digest of the value's bytes.
   * String.getBytes() uses the platform default charset, so a path with non-ASCII characters can
   * give a different UID under another default charset. The same path gives the same UID on every
   * call, which lets callers find rows made by earlier runs.
   */
  private String generateUID(String value) {
    byte[] strBytes = value.getBytes();
    return ByteUtils.byteArrayToHexString(ByteUtils.calcMD5(strBytes,strBytes.length));
  }



  /**
   * Collects the uniqueid values of content rows missing either document link; the HashSet drops
   * duplicates. The result set is released together with its statement, since closing a JDBC
   * Statement closes its current ResultSet.
   */
  private Set getAllOrphanedDocumentContentIDs(Connection dbConnection) throws SQLException {
    Set idSet = new HashSet();
    String getOrphanIDsSQL = "SELECT uniqueid from DocumentContents where document_id IS NULL OR document_uid IS NULL";
    Statement stmt = null;
    try {
      stmt = dbConnection.createStatement();
      ResultSet rs = stmt.executeQuery(getOrphanIDsSQL);
      while (rs.next()) {
        idSet.add(rs.getString(1));
      }
      return idSet;
    } finally {
      try { if (stmt != null) { stmt.close(); } } catch (Exception e) {}
    }
  }
  
  /**
   * Ids of documents missing either folder link, boxed as Integer; the result set is released when
   * the statement closes.
   */
  private Set getAllOrphanedDocumentIDs(Connection dbConnection) throws SQLException {
    Set idSet = new HashSet();
    String getOrphanIDsSQL = "SELECT id from Documents where folder_id IS NULL OR folder_uid is NULL";
    Statement stmt = null;
    try {
      stmt = dbConnection.createStatement();
      ResultSet rs = stmt.executeQuery(getOrphanIDsSQL);
      while (rs.next()) {
        idSet.add(new Integer(rs.getInt(1)));
      }
      return idSet;
    } finally {
      try { if (stmt != null) { stmt.close(); } } catch (Exception e) {}
    }
  }
  
  /**
   * Returns the highest id in tableName, or 0 for an empty table, since getInt reads SQL NULL as
   * 0. tableName is concatenated into the SQL.
   */
  private int getLastId(Connection dbConnection, String tableName) throws SQLException {
    int id = 0;
    String getLastIDSQL = "SELECT MAX(id) from " + tableName;
    Statement stmt = null;
    try {
      stmt = dbConnection.createStatement();
      ResultSet rs = stmt.executeQuery(getLastIDSQL);
      while (rs.next()) {
        id = rs.getInt(1);
      }
      return id;
    } finally {
      try { if (stmt != null) { stmt.close(); } } catch (Exception e) {}
    }
  }
  
  /**
   * True when at least one DocumentContents row refers to the given document UID or to the given
   * id.
   */
  private boolean documentContentExists(Connection dbConnection, String documentUID, int id) throws SQLException {
    boolean result = false;
    String getContentSQL = "SELECT uniqueid from DocumentContents where document_uid = ? OR document_id = ?";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = dbConnection.prepareStatement(getContentSQL);
      stmt.setString(1,documentUID);
      stmt.setInt(2,id);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = true;
      }
    } finally {
      try { if (rs != null) { rs.close(); } } catch (Exception e) {}
      try { if (stmt != null) { stmt.close(); } } catch (Exception e) {}
    }    
    return result;
  }
  
  /**
   * Alters the column only when columnIsNotNullable reports that it still accepts nulls.
   */
  private void makeColumnNotNullable(String tableName, String columnName, GenericConversion conversion, SQLConnection conn) throws SQLException {    
    if (columnIsNotNullable(tableName, columnName, conn)) return;
    conversion.makeColumnNotNullable(tableName,columnName);
  }
  
  /**
   * A missing table or column counts as not nullable, so the caller leaves it alone; otherwise the
   * noNulls flag of the column in the SQLConnection's table metadata decides. A metadata
   * SQLException is logged and rethrown.
   */
  private boolean columnIsNotNullable(String tableName, String columnName, SQLConnection conn) throws SQLException {
    Table table = null;
    try {
      table = conn.getTable(tableName);
      if (table == null) return true;
    } catch(SQLException e) {
      LOG.error(e);
      throw e;
    }
    Column column = table.getColumn(columnName);
    if (column == null) return true;
    return column.noNulls();
  }

   /**
    * Gives every row with a null name a fresh UniqueIDFactory UID as its name, in one pass over
    * the whole table without chunking. Unlike the UID passes it keeps the connection's autocommit
    * setting and only logs a SQLException, so the caller continues.
    */
   private void updateNullNames(String tableName) throws SQLException {
    LOG.info("[Conversion] MetastoreConversion.updateNullNames populating "+tableName+" table.");

    boolean cursorUpdate = false;
    
    Statement stmt = null;
    Statement updateStmt = null;
    ResultSet rs = null;
    String selectSQL = null;
    String cursorName = "uidcursor";
    String path = null;
    String uid = null;
    int rowsUpdated = 0;
    Connection dbConnection = UpgradeUtils.getSpecificConnection("metastore");
    
	// Some jdbc drivers do not support updatable result sets. So we use
	// an updatable result set if supported and otherwise simple updates
	// through a named cursor.
    try {
      cursorUpdate = false;
      DatabaseMetaData dmd = dbConnection.getMetaData();
      cursorUpdate = !dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
    } catch ( Error err) {
      // As in populateUIDInTable, only AbstractMethodError selects the named cursor; any other
      // Error keeps the updatable result set path.
      if ( err instanceof AbstractMethodError) {
        cursorUpdate = true;
      }
    } catch ( Exception e) {
      cursorUpdate = true;
    }
    
    // fill in null names in the table.
    selectSQL = "SELECT id, name "
	              + "FROM " + tableName
				  + " WHERE name IS NULL"
				  + (cursorUpdate ? " FOR UPDATE" : "");
    // The select carries FOR UPDATE only in cursor mode, matching the named cursor that the UPDATE
    // refers to.
    try { 
      if ( cursorUpdate ) {
         stmt = dbConnection.createStatement();
         stmt.setCursorName(cursorName);
	        } else {
         // still want to use updatable cursor if possible
         stmt = dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
      }

      String updateSQL = null;
      updateStmt = dbConnection.createStatement();
      rs = stmt.executeQuery(selectSQL);
      while(rs.next()) {
    	 uid = UniqueIDFactory.makeUID();
         if ( cursorUpdate ) {
           updateSQL = "UPDATE " + tableName 
                  + " SET name = '" 
                  + uid
                  + "' WHERE CURRENT OF "
                  + cursorName;
          updateStmt.executeUpdate(updateSQL);
         } else {
           rs.updateString(2,uid);
           rs.updateRow();
         }
       rowsUpdated++;
      }
    } catch (SQLException e) {
	  LOG.error("[Conversion] MetastoreConversion.updateNullNames: Error while updating null names for table: "+tableName,e);
    } finally {
        if ( updateStmt != null ) {
            try { updateStmt.close(); } catch( Exception e ) {}
        }
        if ( rs != null ) {
            try { rs.close();} catch( Exception e ) {}
        }
        if( stmt != null ) {
            try { stmt.close();} catch( Exception e ) {}
        }
	    DBManagerUtils.closeDBConnection(dbConnection);
       }   
  }

  /**
   * Oracle-only flag cleanup of Documents.check_expiration; other databases return true.
   */
  private boolean cleanupDatabase() {
      boolean isSuccessful = true;
      // for Oracle, convert 'T'/'F' values in the Metastore tables to booleans
      isSuccessful = update_Bit_Values( "Documents", "check_expiration");
      return isSuccessful;
   }
   
   /**
    * Rewrites 'F' and then 'T' in the given column with the values the driver writes for
    * setBoolean(false) and setBoolean(true); other values stay as they are. Non-Oracle databases
    * return true without changes, and a SQLException returns false after logging. tableName and
    * columnName are concatenated into the SQL.
    */
   private boolean update_Bit_Values (String tableName, String columnName) {
     boolean isSuccessful = false;
     Connection dbConnection = null;
     String updateFalse = "UPDATE " + tableName + " SET " 
                        + columnName + " = ? WHERE " 
                        + columnName + " = 'F'";
     String updateTrue = "UPDATE " + tableName + " SET " 
                        + columnName + " = ? WHERE " 
                        + columnName + " = 'T'";
     PreparedStatement ps = null;
    
     try {
       LOG.info("[Conversion] MetastoreConversion.update_Bit_Values updating " + tableName + " : " + columnName);
       dbConnection = UpgradeUtils.getSpecificConnection("metastore");
       SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(dbConnection);
       // need to fix booleans for Oracle only
       if ( !(sqlConnection instanceof OracleConnection) ) {
         return true;
       } 
       // Each UPDATE matches only its literal letter, so rows converted by an earlier run are not
       // touched again.
       ps = dbConnection.prepareStatement(updateFalse);    
       ps.setBoolean(1,false);
       ps.executeUpdate();
       ps.close();
       ps = dbConnection.prepareStatement(updateTrue);
       ps.setBoolean(1,true);
       ps.execute();
       isSuccessful = true;
     } catch (SQLException e ) {
       LOG.error("[Conversion] MetastoreConversion.update_Bit_Values error while updating " 
                       + tableName + " : " + columnName, e);
       isSuccessful = false;
     } finally {      
       if( ps != null ) {
        try { ps.close(); } catch( Exception e ) {}
       }
       DBManagerUtils.closeDBConnection(dbConnection);
     }
     return isSuccessful;
   }
   
   /**
    * Removes the autoincrement property from the five tables using the adapter that matches the
    * database, with GenericConversion for any other. Tables are handled in the listed order; the
    * first SQLException stops the rest and returns false.
    */
   private boolean modifyAutoIncrementColumns() {

     boolean isSuccessful = true;
     LOG.info("[Conversion] MetastoreConversion.modifyAutoIncrementColumns...");
     Connection conn = null;
     try {
        conn = UpgradeUtils.getSpecificConnection("metastore");
        // setup conversion connection & statements
        GenericConversion genConversion = new GenericConversion(conn);
        SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(conn);

        if (sqlConnection instanceof OracleConnection) {
            genConversion = new OracleConversion(conn);
        } else if (sqlConnection instanceof MSSQLServerConnection) {
            genConversion = new MSSQLServerConversion(conn);
        } else if (sqlConnection instanceof DB2Connection) {
            genConversion = new DB2Conversion(conn);
        } else if (sqlConnection instanceof SybaseConnection) {
            genConversion = new SybaseConversion(conn);
        } 
        
    
        // remove the autoincrement property from the metastore tables
        genConversion.removeAutoIncrementProperty("DocumentContents");
        genConversion.removeAutoIncrementProperty("DocumentProperties");
        genConversion.removeAutoIncrementProperty("Documents");
        genConversion.removeAutoIncrementProperty("Folders");
        genConversion.removeAutoIncrementProperty("Properties");
        LOG.info("[Conversion] MetastoreConversion.modifyAutoIncrementColumns...done");
    } 
    catch (SQLException e) {
        LOG.error("[Conversion] MetastoreConversion.modifyAutoIncrementColumns error while modifying autoincrement column",e);
        isSuccessful = false;
    }
    finally{
        DBManagerUtils.closeDBConnection(conn);
    }
    return isSuccessful;
   }

  /**
   * True unless the database is Sybase and has a Folders_seq table.
   */
  private boolean shouldCollectOrphans() {
    boolean result = true;
    Connection conn = null;
    try {
      conn = UpgradeUtils.getSpecificConnection("metastore");
      SQLConnection sqlConn = SQLConnectionManager.getSQLConnection(conn);
      // orphans are not collected for Sybase installations that keep
      // autoincrement keys in seq tables; they are removed instead.
      if (sqlConn instanceof SybaseConnection && sqlConn.tableExists("Folders_seq")) {
          result = false;
      }
    } catch (SQLException e) {
      // A SQLException is logged and leaves the result true, so collecting is the fallback.
      LOG.error("[Conversion] MetastoreConversion.shouldCollectOrphans error while finding if it should collect orphans folders/documents/contents",e);
    } finally {
      if (conn != null) { try { conn.close(); } catch(SQLException e) {} }
    }  
    return result;
  }
  
  /**
   * Deletes content rows with a null link or with a document_id no longer present in Documents; it
   * runs after removeOrphanDocuments, so the contents of documents deleted there are caught too.
   */
  private void removeOrphanDocumentContents() throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = UpgradeUtils.getSpecificConnection("metastore");
      String deleteStr = "DELETE from DocumentContents where document_id IS NULL OR document_uid IS NULL OR document_id NOT IN (SELECT id from Documents)";
      stmt = conn.prepareStatement(deleteStr);
      // A SQLException is logged and stops the remaining UID steps.
      stmt.executeUpdate();        
    } catch (SQLException e) {
      LOG.error("[Conversion] MetastoreConversion.removeOrphanDocumentContents error while removing orphan document contents", e);
      throw e;
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (Exception e) {}
      }
      DBManagerUtils.closeDBConnection(conn);
    }
  }
  
  /**
   * Deletes documents with a null folder link or with a folder_id matching no folder; the
   * exception is rethrown after logging, stopping addUIDToMetaStore.
   */
  private void removeOrphanDocuments() throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = UpgradeUtils.getSpecificConnection("metastore");
      String deleteStr = "DELETE from Documents where folder_id IS NULL OR folder_uid is NULL OR folder_id NOT IN (SELECT id from Folders) ";
      stmt = conn.prepareStatement(deleteStr);
      stmt.executeUpdate();        
    } catch (SQLException e) {
      LOG.error("[Conversion] MetastoreConversion.removeOrphanDocuments error while removing orphan documents", e);
      throw e;
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (Exception e) {}
      }
      DBManagerUtils.closeDBConnection(conn);
    }
  }
  
  /**
   * Same as removeOrphanDocumentContents for DocumentProperties, checking document_id against the
   * remaining Documents rows.
   */
  private void removeOrphanDocumentProperties() throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = UpgradeUtils.getSpecificConnection("metastore");
      String deleteStr = "DELETE from DocumentProperties where document_id IS NULL OR document_uid IS NULL OR document_id NOT IN (SELECT id from Documents)";
      stmt = conn.prepareStatement(deleteStr);
      stmt.executeUpdate();
    } catch (SQLException e) {
      LOG.error("[Conversion] MetastoreConversion.removeOrphanDocumentProperties error while removing orphan document properties", e);
      throw e;
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (Exception e) {}
      }
      DBManagerUtils.closeDBConnection(conn);
    }
  }
  
  /**
   * Inserts a root folder with path '/' and an empty name when no folder has an empty name;
   * uniqueid and parent_uid both receive the same fixed string, making the root its own parent.
   * Nothing is caught: SQL errors reach upgrade, while the resources are closed in finally.
   */
  private void createRootFolder() throws SQLException {
    Connection con = null;
    SQLConnection sqlConnection = null;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    ResultSet rs = null;
    try {
      String rootFolderPath = "/";
      String name = "";
      String uid = "6666cd76f96956469e7be39d750cc7d9";
      con = UpgradeUtils.getSpecificConnection("metastore");

      stmt1 = con.prepareStatement("SELECT * from Folders where name = ?");
      stmt1.setString(1,name);
      rs = stmt1.executeQuery();
      if (!rs.next()) {
        stmt2 = con.prepareStatement("INSERT INTO Folders(parent_id, name, path, uniqueid, parent_uid) VALUES (?,?,?,?,?)");

        // parent_id is the hashCode of '/', which for a one-character string is its character
        // code, 47.
        stmt2.setInt(1,rootFolderPath.hashCode());
        stmt2.setString(2,name);
        stmt2.setString(3,rootFolderPath);
        stmt2.setString(4,uid);
        stmt2.setString(5,uid);
        stmt2.executeUpdate();
      }  
    } finally {
      if (rs != null) {
        try { rs.close(); } catch (SQLException ex ) { } //ignore
      }     
      if (stmt1 != null) {
        try { stmt1.close(); } catch (SQLException ex ) { } //ignore
      }      
      if (stmt2 != null) {
        try { stmt2.close(); } catch (SQLException ex ) { } //ignore
      }
      if (con != null) {
        try { con.close(); } catch (SQLException ex ) { } //ignore
      }
    }
  }
  
  // class literal cache used by the LOG initializer
  static Class metastoreClass;
  /**
   * Loads a class by name for the LOG initializer, turning ClassNotFoundException into
   * NoClassDefFoundError so the failure is unchecked and can be thrown from a static initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException notFound) {
      throw new NoClassDefFoundError(notFound.getMessage());
    }
 }
}
