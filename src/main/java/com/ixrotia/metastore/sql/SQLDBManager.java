/*
 * Persists a folder and document tree with typed properties in the SQL tables Folders, Documents,
 * FolderProperties, DocumentProperties, DocumentContents and ChangeSet. Each method opens its own
 * pooled connection, and most of them turn TimeoutException and SQLException into the metastore's
 * own exceptions. Folder paths are stored as UTF-8 bytes with an explicit byte size, plus an MD5
 * digest for exact lookups and a 255-character prefix for LIKE-based subtree searches, whose hits
 * are re-checked against the full path in Java. Delete, rename and move run in three steps: a
 * reserve method writes the affected UIDs with their old paths and names into ChangeSet under a
 * new session ID, a private worker selects its targets through that session, and releaseHierarchy
 * reads old and new values back as ChangeRecords and removes the session rows. Property writes try
 * an UPDATE first and fall back to an INSERT when no row matched, and property reads choose the
 * value column by the stored property_type.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotCreateDocumentException;
import com.ixrotia.metastore.extended.CannotCreateFolderException;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ChangeRecord;
import com.ixrotia.metastore.extended.ChangeSet;
import com.ixrotia.metastore.extended.DocumentAlreadyExistsException;
import com.ixrotia.metastore.extended.FolderAlreadyExistsException;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.internal.GenericMetaStoreDocument;
import com.ixrotia.metastore.internal.GenericMetaStoreFolder;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SQLDBManager
implements DBManager
{
  // Logger
  private static final LogWrapper LOG = new LogWrapper(SQLDBManager.class, "com.ixrotia.metastore.sql");

  // Number of characters to read at a time for long properties
  private static final int LONG_PROPERTY_READ_BUFFER_SIZE = 1024;

  // Check expiration false by default
  private static final boolean DEFAULT_CHECK_EXPIRATION = false;

  // Meta store
  private SQLMetaStore store;

  // DB connection pool
  private ConnectionPool connectionPool = null;

  /**
   * Constructs a <code>SQLDBManager</code>
   */
  public SQLDBManager(SQLMetaStore store, ConnectionPool connectionPool)
  {
    // Both references are stored as passed in. The store supplies path arithmetic (normalizePath,
    // appendPath, getParentPath, getLastFolderName) and is the owner handed to every folder and
    // document object built here. The pool supplies a fresh connection to each database method.
    this.store = store;
    this.connectionPool = connectionPool;
  }

  /**
   * Returns the <code>SQLMetaStore</code> being managed
   */
  public SQLMetaStore getMetaStore()
  {
    // Passed as the first constructor argument of each GenericMetaStoreFolder and
    // GenericMetaStoreDocument this class returns.
    return store;
  }

  /**
   * Returns the <code>ConnectionPool</code>
   */
  public ConnectionPool getConnectionPool()
  {
    // loadDocumentContents hands this same pool to the ByteArrayDocumentContents or
    // StreamingDocumentContent it builds.
    return connectionPool;
  }

  /**
   * Returns a <code>Connection</code> from the <code>ConnectionPool</code>
   */
  public Connection getConnection()
  throws TimeoutException,
         SQLException
  {
    // Nothing here closes the returned connection, so the caller owns it and must close it. The
    // other methods of this class use the connectionPool field directly and close their own
    // connections.
    return getConnectionPool().getConnection();
  }

  /**
   * Sets only parent_uid of one Folders row and leaves path, path_prefix and path_digest as they
   * were, unlike moveFolder, which rewrites them. It runs without a reservation or an explicit
   * transaction. A folderUID that matches no row changes nothing and the method still returns
   * normally.
   */
  public void updateFolderParent(String folderUID, String parentUID)
  throws CannotUpdateFolderException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();

      stmt = con.prepareStatement("UPDATE Folders SET parent_uid=? WHERE uniqueid=?");
      stmt.setString(1, parentUID);
      stmt.setString(2, folderUID);
      stmt.executeUpdate();
    }
    catch (TimeoutException ex) {
      // Pool timeouts and driver errors both become CannotUpdateFolderException with the cause
      // attached; only the message prefix tells them apart.
      throw new CannotUpdateFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotUpdateFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      // Resources are closed in reverse order of opening, statement before connection. Failures
      // while closing are swallowed, so they cannot replace an exception that is already
      // propagating from the try block.
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Creates a new folder
   */
  public MetaStoreFolder createFolder(String uid, String parentUID, String path)
  throws CannotCreateFolderException
  {
    // Remains null only on paths that end in an exception, so a normal return always carries the
    // newly built folder.
    MetaStoreFolder result = null;

    // Compute prefix and digest
    String pathPrefix = computePrefix(path);
    // The digest covers the whole path and serves exact lookups such as getFolderByPath. The
    // prefix computed just above keeps at most 255 characters and serves the LIKE-based subtree
    // searches.
    String pathDigest = computeDigest(path);

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      byte[] bytes = null;
      try {
	// The path column holds UTF-8 bytes and path_size holds their count, because every reader
	// allocates exactly path_size bytes before decoding. For example "/é" is two characters but
	// three bytes, so 3 is stored.
	bytes = path.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException ex) {
	LOG.error("Unable to get bytes for long text property", ex);
      }

      con = connectionPool.getConnection();

      stmt = con.prepareStatement("INSERT INTO Folders(uniqueid, parent_uid, path_size, path, path_prefix, path_digest) VALUES (?, ?, ?, ?, ?, ?)");
      stmt.setString(1, uid);
      stmt.setString(2, parentUID);
      // The byte count, not path.length(), goes into path_size, and it also bounds the stream
      // handed to the driver.
      stmt.setInt(3, bytes.length);
      stmt.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);
      stmt.setString(5, pathPrefix);
      stmt.setString(6, pathDigest);
      int rowCount = stmt.executeUpdate();

      // A row count other than one is reported as a creation failure even though the driver raised
      // no SQLException.
      if (rowCount != 1) {
	throw new CannotCreateFolderException("Database operation resulted in " + rowCount + " row(s).");
      }
      else {
	// The folder object is built from the arguments rather than read back from the table.
	result = new GenericMetaStoreFolder(getMetaStore(), uid, parentUID, path);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotCreateFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      // Check for constraint violation
      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
	// When DBManagerUtils classifies the SQLState as an integrity-constraint violation, the
	// failure surfaces as FolderAlreadyExistsException, so callers can tell constraint violations
	// apart from other database errors. Any other SQLState stays CannotCreateFolderException.
	throw new FolderAlreadyExistsException("Database constraint violated: " + ex.getMessage(), ex);
      }
      else {
	throw new CannotCreateFolderException("Problem with DB: " + ex.getMessage(), ex);
      }
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Gets a folder with the given UID
   */
  public MetaStoreFolder getFolderByUID(String uid)
  throws CannotLoadFolderException
  {
    MetaStoreFolder result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();

      // Reads the parent link and the stored path bytes for one UID. path_prefix and path_digest
      // are not fetched because the folder object takes only the full path.
      stmt = con.prepareStatement("SELECT parent_uid, path_size, path FROM Folders WHERE uniqueid=?");
      stmt.setString(1, uid);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	// An unknown UID raises FolderNotFoundException instead of returning null, so a normal return
	// carries a folder.
	throw new FolderNotFoundException("No folder with UID " + uid);
      }
      
      String parentUID = rs.getString(1);
      int pathSize = rs.getInt(2);
      InputStream in = rs.getBinaryStream(3);
      // The buffer is sized from path_size, the byte count createFolder stored, and the bytes are
      // decoded as UTF-8 to give back the original string; a path whose UTF-8 form is 3 bytes gets
      // a 3-byte buffer.
      byte[] buf = new byte[pathSize];
      in.read(buf, 0, pathSize);
      in.close();
      String path = new String(buf, "UTF8");

      result = new GenericMetaStoreFolder(getMetaStore(), uid, parentUID, path);
    }
    catch (IOException ex) {
      // IOException can only come from reading or closing the binary path stream; it is reported
      // as a load failure, the same way database errors are.
      throw new CannotLoadFolderException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotLoadFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Gets a folder with the given path
   */
  public MetaStoreFolder getFolderByPath(String path)
  throws CannotLoadFolderException
  {
    MetaStoreFolder result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();

      // The lookup compares the MD5 of the argument against path_digest, so a path that differs
      // from the stored one, even by a trailing slash, produces a different digest and is not
      // found. If several rows share the digest, only the first returned row is used.
      stmt = con.prepareStatement("SELECT uniqueid, parent_uid FROM Folders WHERE path_digest=?");
      // Unlike the retrieve methods, this method does not pass the argument through
      // store.normalizePath before hashing.
      stmt.setString(1, computeDigest(path));
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	throw new FolderNotFoundException("No folder with path " + path);
      }
      
      String uid = rs.getString(1);
      String parentUID = rs.getString(2);

      // The returned folder carries the argument as its path; the stored path bytes are not read.
      result = new GenericMetaStoreFolder(getMetaStore(), uid, parentUID, path);
    }
    catch (TimeoutException ex) {
      throw new CannotLoadFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Gets all UID->path mappings for all folders
   */
  public Map getAllFolderPaths()
  throws MetaStoreException
  {
    // Maps each folder UID to its decoded path; an empty Folders table gives an empty map.
    Map result = new HashMap();

    Connection con = null;
    PaginatedPreparedStatement stmt = null;
    PaginatedResultSet rs = null;

    try {
      con = connectionPool.getConnection();

      // The paginated statement is assembled from a column list, a table name, a where clause and
      // a key column. The where clause 1=1 is true for every row, so all folders are read, with
      // uniqueid passed as the key column.
      stmt = new PaginatedPreparedStatement(con, "uniqueid, path_size, path", "Folders", "1=1", "uniqueid");
      rs = stmt.executeQuery();

      while (rs.next()) {
	String uid = rs.getString(1);
	// Decodes the same way as getFolderByUID: path_size bytes are read from the binary column and
	// turned back into a string as UTF-8.
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
	
	result.put(uid, path);
      }
    }
    catch (IOException ex) {
      throw new MetaStoreException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new MetaStoreException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new MetaStoreException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Delete an entire folder
   */
  public Collection deleteFolder(String folderUID)
  throws CannotDeleteFolderException
  {
    // Holds the ChangeRecords from releaseHierarchy. It stays null if reservation fails, but that
    // case leaves by exception.
    Collection result = null;
    String sessionID = null;

    try {
      // The reservation commits on its own connection before any delete starts. It records this
      // folder, every folder whose path lies under it and the documents in them, all under one new
      // session ID. If it throws, sessionID stays null and the finally block has nothing to
      // release.
      sessionID = reserveFolderHierarchy(folderUID);

      // The worker removes exactly the objects listed under that session, selecting every row
      // through the ChangeSet subqueries.
      deleteFolder(sessionID, folderUID);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotDeleteFolderException(ex);
    }
    finally {
      // Release runs in finally, so this session's ChangeSet rows are cleared whether the worker
      // succeeded or threw. Java lets an exception raised here replace one already propagating
      // from the worker.
      if (sessionID != null) {
	try {
	  // After a successful delete no live rows match the session, so release reports every
	  // reserved object with its old path and name and null new values. For a folder holding one
	  // subfolder and two documents, that is four records.
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotDeleteFolderException(ex);
	}
      }
    }

    // Reached only when no exception escaped, so the collection is the release result.
    return result;
  }

  /**
   * Does the actual deleting of a folder
   */
  private void deleteFolder(String sessionID, String folderUID)
  throws CannotDeleteFolderException
  {
    Connection con = null;
    // Start values for the finally block: if getConnection fails, con stays null and neither the
    // rollback nor the auto-commit restore runs.
    boolean oldAutoCommit = true;
    boolean commit = false;

    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // With auto-commit off, the five deletes below form one transaction. Each selects its rows
      // through this session's ChangeSet entries. Rows keyed to a document or folder (properties,
      // contents) are removed before the Documents and Folders rows themselves.
      con.setAutoCommit(false);

      // Delete document properties
      deleteDocumentPropertiesForAllUIDs(sessionID, con);

      // Delete document contents
      deleteDocumentContentsForAllUIDs(sessionID, con);

      // Delete documents
      deleteDocumentsForAllUIDs(sessionID, con);

      // Delete folder properties
      deleteFolderPropertiesForAllUIDs(sessionID, con);

      // Delete folders
      deleteFoldersForAllUIDs(sessionID, con);

      // Set only after all five deletes have returned, so the finally block either commits the
      // whole set or, after any failure, rolls every one of them back.
      commit = true;
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  // The connection's earlier auto-commit setting is restored before it is closed, and any
	  // SQLException from these final steps is swallowed.
	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }
  }

  /**
   * Gets all the child folders of a given folder
   */
  public Collection getChildFolders(String folderUID)
  throws CannotFindFoldersException
  {
    Collection results = new ArrayList();

    Connection con = null;
    PaginatedPreparedStatement stmt = null;
    PaginatedResultSet rs = null;

    try {
      con = connectionPool.getConnection();
   
      // parent_uid=? picks the direct children only. uniqueid!=parent_uid drops a folder stored as
      // its own parent, so a root whose parent_uid equals its own UID is not listed as a child of
      // itself. Rows are read through the paginated statement with uniqueid as the key column.
      stmt = new PaginatedPreparedStatement(con, "uniqueid, path_size, path", "Folders", "parent_uid=? AND uniqueid!=parent_uid", "uniqueid");
      stmt.setString(1, folderUID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String uid = rs.getString(1);
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
	
	// Each child gets folderUID as its parent, which the where clause guarantees equals its stored
	// parent_uid.
	results.add(new GenericMetaStoreFolder(getMetaStore(), uid, folderUID, path));
      }
    }
    catch (IOException ex) {
      throw new CannotFindFoldersException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindFoldersException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindFoldersException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  
    return results;
  }

  /**
   * Gets all the documents in the specified folder
   */
  public Collection getDocuments(String folderUID)
  throws CannotFindDocumentsException
  {
    Collection results = new ArrayList();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // Only documents whose folder_uid is this folder are returned; documents in subfolders are
      // not, and an unknown folder simply gives an empty list.
      stmt = con.prepareStatement("SELECT uniqueid, name, created, modified, expires, check_expiration FROM Documents WHERE folder_uid=?");
      stmt.setString(1, folderUID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String uid = rs.getString(1);
	String name = rs.getString(2);
	// The three JDBC timestamps are turned into plain Date objects through their millisecond
	// values, the form GenericMetaStoreDocument takes.
	Date creationTimeStamp = new Date(rs.getTimestamp(3).getTime());
	Date modificationTimeStamp = new Date(rs.getTimestamp(4).getTime());
	Date expirationTimeStamp = new Date(rs.getTimestamp(5).getTime());
	// check_expiration decides whether getExpiredDocuments can report this document at all.
	boolean checkExpiration = rs.getBoolean(6);

	MetaStoreDocument result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, creationTimeStamp, modificationTimeStamp, expirationTimeStamp, checkExpiration);
	results.add(result);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  
    return results;
  }

  /**
   * Renames a folder
   */
  public Collection renameFolder(String folderUID, String sourceFolderPath, String newName)
  throws CannotRenameFolderException
  {
    Collection result = null;
    String sessionID = null;

    try {
      // Follows the same reserve, work and release sequence as deleteFolder. Here the release
      // result pairs each reserved folder's and document's old path with the path it has after the
      // rename.
      sessionID = reserveFolderHierarchy(folderUID);

      renameFolder(sessionID, folderUID, sourceFolderPath, newName);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotRenameFolderException(ex);
    }
    finally {
      if (sessionID != null) {
	try {
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotRenameFolderException(ex);
	}
      }
    }

    return result;
  }

  /**
   * Does the actual renaming of a folder
   */
  private void renameFolder(String sessionID, String folderUID, String oldSourceFolderPath, String newName)
  throws CannotRenameFolderException
  {
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    PreparedStatement stmt = null;
    ResultSet rs = null;
    PreparedStatement stmt2 = null;

    // Calculate new source folder path
    String newSourceFolderPath = store.appendPath(store.getParentPath(oldSourceFolderPath), newName);

    // Holds the new path of the renamed folder itself: the parent part stays and only the last
    // segment becomes newName, as computed above with the store's getParentPath and appendPath.
    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // Auto-commit is off, so all path rewrites are committed together or rolled back together.
      con.setAutoCommit(false);

      // Selects only folders whose UID is listed under this session, that is, the subtree the
      // reservation captured. Documents need no update, because every query here reads a
      // document's path from the folder it points to.
      stmt = con.prepareStatement("SELECT uniqueid, path_size, path FROM Folders WHERE uniqueid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");
      // Prepared once and re-bound for every folder in the loop. It rewrites path_prefix and
      // path_digest along with the path, because both are derived from the path and are what the
      // exact lookups and subtree searches compare.
      stmt2 = con.prepareStatement("UPDATE Folders SET path_prefix=?, path_digest=?, path_size=?, path=? WHERE uniqueid=?");

      stmt.setString(1, sessionID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String uid = rs.getString(1);
	int oldPathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] bytes = new byte[oldPathSize];
	in.read(bytes, 0, oldPathSize);
	in.close();
	String oldPath = new String(bytes, "UTF8");

	// Compute the new path for this folder
	String newPath = oldPath.startsWith(oldSourceFolderPath) ? newSourceFolderPath + oldPath.substring(oldSourceFolderPath.length()) : oldPath;

	// The newPath line above replaces a leading oldSourceFolderPath with newSourceFolderPath. With
	// old "/a/b" and new "/a/c", "/a/b/x" becomes "/a/c/x" and "/a/b" itself becomes "/a/c". A
	// path that does not start with the old one is written back unchanged.
	try {
	  bytes = newPath.getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	stmt2.setString(1, computePrefix(newPath));
	stmt2.setString(2, computeDigest(newPath));
	// path_size again receives the UTF-8 byte count of the new path, so later readers size their
	// buffers to the new bytes.
	stmt2.setInt(3, bytes.length);
	stmt2.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);
	stmt2.setString(5, uid);
	int rowCount = stmt2.executeUpdate();

	// A row count other than one only logs a warning, and the loop goes on with the next folder;
	// moveFolder, by contrast, aborts and rolls back in that case.
	if (rowCount != 1) {
	  LOG.warning("renameFolder failed to update path for folder: " + uid);
	}
      }

      // Reached after every reserved folder has been processed; the finally block commits only
      // when this flag is set.
      commit = true;
    }
    catch (IOException ex) {
      throw new CannotRenameFolderException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotRenameFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotRenameFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (stmt2 != null) {
	try { stmt2.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }
  }

  /**
   * Moves a folder
   */
  public Collection moveFolder(String sourceFolderUID, String sourceFolderPath, String targetFolderUID, String targetFolderPath)
  throws CannotMoveFolderException
  {
    Collection result = null;
    String sessionID = null;

    try {
      // Reserves the source folder's subtree, not the target. The release result gives each
      // reserved object's path before and after the move.
      sessionID = reserveFolderHierarchy(sourceFolderUID);

      moveFolder(sessionID, sourceFolderUID, sourceFolderPath, targetFolderUID, targetFolderPath);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotMoveFolderException(ex);
    }
    finally {
      if (sessionID != null) {
	try {
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotMoveFolderException(ex);
	}
      }
    }

    return result; 
  }

  /**
   * Does the actual moving of a folder
   */
  private void moveFolder(String sessionID, String sourceFolderUID, String sourceFolderPath, String targetFolderUID, String targetFolderPath)
    throws CannotMoveFolderException
  {
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    PreparedStatement stmt3 = null;
    ResultSet rs = null;

    //prepare the new folder path
    String newSourceFolderPath = store.appendPath(targetFolderPath, store.getLastFolderName(sourceFolderPath));

    // The moved folder's new path, computed above with getLastFolderName and appendPath, is the
    // target path joined with the source's last segment, so the folder keeps its own name.
    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // Auto-commit is off, so the parent change and every path rewrite are committed together or
      // rolled back together.
      con.setAutoCommit(false);

      //set the parent on the source folder
      stmt1 = con.prepareStatement("UPDATE Folders SET parent_uid=? WHERE uniqueid=?");
      // Uses the same session-driven folder selection as renameFolder. The three statements are
      // prepared up front, and stmt3 is re-bound for each folder in the loop.
      stmt2 = con.prepareStatement("SELECT uniqueid, path_size, path FROM Folders WHERE uniqueid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");
      stmt3 = con.prepareStatement("UPDATE Folders SET path_prefix=?, path_digest=?, path_size=?, path=? WHERE uniqueid=?");

      // Only the moved folder's parent_uid changes. Folders deeper in the subtree keep their
      // parent links, which still point inside the moved subtree.
      stmt1.setString(1, targetFolderUID);
      stmt1.setString(2, sourceFolderUID);
      int rowCount = stmt1.executeUpdate();

      // Throwing here leaves commit false, so the finally block rolls back before any path has
      // been touched; an unknown source UID ends here.
      if (rowCount != 1) {
	throw new CannotMoveFolderException("Failed to update parent for folder " + sourceFolderUID + " " + sourceFolderPath);
      }

      stmt2.setString(1, sessionID);
      rs = stmt2.executeQuery();

      while (rs.next()) {
	String uid = rs.getString(1);
	int oldPathSize = rs.getInt(2);
	byte[] bytes = new byte[oldPathSize];
	InputStream in = rs.getBinaryStream(3);
	in.read(bytes, 0, oldPathSize);
	in.close();
	String oldPath = new String(bytes, "UTF8");

	// Compute the new path for this folder
	String newPath = oldPath.startsWith(sourceFolderPath) ? newSourceFolderPath + oldPath.substring(sourceFolderPath.length()) : oldPath;

	// The newPath line above swaps the leading sourceFolderPath for newSourceFolderPath. Moving
	// "/a/b" under "/t" gives the new path "/t/b", which turns "/a/b/x/y" into "/t/b/x/y" and
	// "/a/b" into "/t/b".
	try {
	  bytes = newPath.getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	// Prefix and digest are recomputed from the new path, so exact lookups and subtree searches
	// find the folder at its new place.
	stmt3.setString(1, computePrefix(newPath));
	stmt3.setString(2, computeDigest(newPath));
	stmt3.setInt(3, bytes.length);
	stmt3.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);
	stmt3.setString(5, uid);
	rowCount = stmt3.executeUpdate();
	
	// Any row count other than one aborts the whole move, including the parent change made before
	// the loop, because commit is still false when the exception leaves.
	if (rowCount != 1) { 
	  throw new CannotMoveFolderException("Failed to update path for folder " + uid + " " + oldPath);
	}
      }

      commit = true;
    }
    catch (IOException ex) {
      throw new CannotMoveFolderException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotMoveFolderException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotMoveFolderException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt1 != null) {
	try { stmt1.close(); } catch (SQLException ex) {}
      }
      if (stmt2 != null) {
	try { stmt2.close(); } catch (SQLException ex) {}
      }
      if (stmt3 != null) {
	try { stmt3.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }
  }

  /**
   * Moves a document
   */
  public Collection moveDocument(String documentUID, String targetFolderUID)
  throws CannotMoveDocumentException
  {
    Collection result = null;
    String sessionID = null;

    try {
      // Reserves only this document: one ChangeSet record with its current folder path and name.
      // Release later pairs that record with the path of the folder the document now points to.
      sessionID = reserveDocumentHierarchy(documentUID);

      moveDocument(sessionID, documentUID, targetFolderUID);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotMoveDocumentException(ex);
    }
    finally {
      if (sessionID != null) {
	try {
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotMoveDocumentException(ex);
	}
      }
    }

    return result;
  }

  /**
   * Does the actual moving of a document
   */
  private void moveDocument(String sessionID, String documentUID, String targetFolderUID)
  throws CannotMoveDocumentException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      // Runs a single UPDATE under the connection's own auto-commit setting; no explicit
      // transaction is opened, because only one row is changed.
      con = connectionPool.getConnection();

      // Set the target folder on the document
      stmt = con.prepareStatement("UPDATE Documents SET folder_uid=? WHERE uniqueid=?");
      
      // Only folder_uid changes. The document's path follows from the target folder, since every
      // query here reads it from the Folders join.
      stmt.setString(1, targetFolderUID);
      stmt.setString(2, documentUID);
      int rowCount = stmt.executeUpdate();
      
      // Zero or several updated rows are logged as a warning rather than thrown, so the public
      // moveDocument still returns the release records.
      if (rowCount != 1) {
	LOG.warning("moveDocument with UID: "+documentUID+" updated "+rowCount+" records.");
      }
    }
    catch (TimeoutException ex) {
      throw new CannotMoveDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotMoveDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Loads all properties for the specified folder
   */
  public Map loadFolderProperties(String folderUID)
  throws CannotLoadFolderPropertiesException
  {
    // Maps each property name to an Integer, Date or String, depending on the stored type; a
    // folder without properties gives an empty map.
    Map result = new HashMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();

      // All value columns are fetched, and property_type decides which one is read for each row,
      // so values left over in other columns are ignored.
      stmt = con.prepareStatement("SELECT name, property_type, val, intval, dateval, longval FROM FolderProperties WHERE folder_uid=?");

      stmt.setString(1, folderUID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String name = rs.getString(1);
	int type = rs.getInt(2);

	// The int and date types read intval and dateval, and the long type streams longval as UTF-8
	// text. Every other type code, including the plain string type, reads val, with NULL turned
	// into an empty string.
	switch (type) {
	case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	  result.put(name, new Integer(rs.getInt("intval")));
	  break;
	case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	  result.put(name, new Date(rs.getTimestamp("dateval").getTime()));
	  break;
	case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	  // longval is read until the end of the stream, at most LONG_PROPERTY_READ_BUFFER_SIZE
	  // characters per read, so a 2500-character value takes at least three reads.
	  StringBuffer buf = new StringBuffer();
	  try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(rs.getBinaryStream("longval"), "UTF8"));
	    char[] cbuf = new char[LONG_PROPERTY_READ_BUFFER_SIZE];
	    int read = 0;
	    
	    while ((read = in.read(cbuf, 0, cbuf.length)) != -1) {
	      buf.append(cbuf, 0, read);
	    }

	    in.close();
	  }
	  catch (IOException ex) {
	    // A read failure is only logged. The property is still stored with whatever text was
	    // gathered before the failure, possibly an empty string.
	    LOG.warning("[MetaStoreFolder] [Persistence] Cannot load long value for property " + name + " of folder " + folderUID, ex);
	  }
	  
	  result.put(name, buf.toString());
	  break;
	default:
	  Object value = rs.getString("val");
	  if (value == null) {
	    // A NULL val becomes an empty string, so callers get a non-null String for every property
	    // of this kind.
	    value = "";
	  }
	  result.put(name, value);
	}
      }
    }
    catch (TimeoutException ex) {
      throw new CannotLoadFolderPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    } 
    catch (SQLException ex) {
      // A deadlock SQLState is logged at error level before the general dump, so deadlocks stand
      // out in the log. Every SQL failure is then dumped through DBManagerUtils and rethrown
      // wrapping only the cause, without the message prefix the other methods add.
      if (DBManagerUtils.isTransactionDeadlock(ex.getSQLState())) {
	LOG.error("GenericMetaStoreFolder.loadProperties(): Database deadlock detected.", ex);
      }
      DBManagerUtils.dumpSQLExceptions(ex);
      throw new CannotLoadFolderPropertiesException(ex);
    }
    finally {
      if ( rs != null ) {
  	try {
  	  rs.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }

      if ( stmt != null ) {
  	try {
  	  stmt.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
      if ( con != null ) {
  	try {
  	  con.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
    }

    return result;
  }

  /**
   * Updates a folder property
   */
  public void updateFolderProperty(String folderUID, String name, Object value, int type)
  throws CannotUpdateFolderPropertiesException
  {
    Connection con = null;

    try {
      con = connectionPool.getConnection();
      // A two-step upsert on one connection: the UPDATE returns how many rows it changed, and zero
      // means this folder has no property of that name yet, so an INSERT follows. The first call
      // for a new name updates 0 rows and inserts 1; a second call with that name updates 1 row
      // and inserts nothing. Both run under the connection's own auto-commit setting, not in an
      // explicit transaction.
      int rowCount = updateFolderProperty(con, folderUID, name, value, type);

      if (rowCount == 0) {
	rowCount = insertFolderProperty(con, folderUID, name, value, type);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotUpdateFolderPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotUpdateFolderPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }    

  /**
   * Updates a folder property
   */
  private int updateFolderProperty(Connection con, String folderUID, String name, Object value, int type)
  throws SQLException, 
         CannotUpdateFolderPropertiesException
  {
    // The number of rows the UPDATE changed; the public caller inserts when this is zero.
    int result = 0;
    PreparedStatement stmt = null;

    try {
      // Prepare statement according to type
      switch (type) {
      // Each type sets property_type and its own value column only. The other value columns keep
      // what they held, which is not read back because loadFolderProperties picks the column named
      // by property_type.
      case SQLMetaStore.PROPERTIES_TYPE_VAL:
	stmt = con.prepareStatement("UPDATE FolderProperties SET property_type=?, val=? WHERE folder_uid=? AND name=?");
	stmt.setInt(1, type);
	// The value must match the type code: a String for the plain and long types, an Integer for
	// int, a Date for date. Any other class fails the cast with a ClassCastException, which
	// propagates unwrapped.
	stmt.setString(2, (String)value);
	stmt.setString(3, folderUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	stmt = con.prepareStatement("UPDATE FolderProperties SET property_type=?, intval=? WHERE folder_uid=? AND name=?");
	stmt.setInt(1, type);
	stmt.setInt(2, ((Integer)value).intValue());
	stmt.setString(3, folderUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	stmt = con.prepareStatement("UPDATE FolderProperties SET property_type=?, dateval=? WHERE folder_uid=? AND name=?");
	stmt.setInt(1, type);
	// Dates are written as JDBC Timestamps built from the millisecond value.
	stmt.setTimestamp(2, new Timestamp(((Date)value).getTime()));
	stmt.setString(3, folderUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	stmt = con.prepareStatement("UPDATE FolderProperties SET property_type=?, longval=? WHERE folder_uid=? AND name=?");
	stmt.setInt(1, type);

	byte[] bytes = null;
	try {
	  // Long text is written as UTF-8 bytes, with their byte count as the stream length, which is
	  // the form loadFolderProperties decodes.
	  bytes = ((String)value).getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	stmt.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
	stmt.setString(3, folderUID);
	stmt.setString(4, name);
	break;
      default:
	// An unknown type code throws before any statement is prepared, so stmt stays null and nothing
	// is executed or closed.
	throw new CannotUpdateFolderPropertiesException("Unknown type " + type + " for " + name + " on " + folderUID);
      }

      result = stmt.executeUpdate();
    }
    finally {
      // Only the statement is closed here; the connection belongs to the caller, which closes it.
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Inserts a folder property
   */
  private int insertFolderProperty(Connection con, String folderUID, String name, Object value, int type)
    throws SQLException, 
           CannotUpdateFolderPropertiesException
  {
    // The number of rows inserted, returned to the public updateFolderProperty.
    int result = 0;
    PreparedStatement stmt = null;

    try {
      // Prepare statement according to type
      switch (type) {
      // Mirrors updateFolderProperty type by type: the INSERT names folder_uid, name,
      // property_type and only the value column for this type.
      case SQLMetaStore.PROPERTIES_TYPE_VAL:
	stmt = con.prepareStatement("INSERT INTO FolderProperties(folder_uid, name, property_type, val) VALUES (?, ?, ?, ?)");
	stmt.setString(1, folderUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setString(4, (String)value);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	stmt = con.prepareStatement("INSERT INTO FolderProperties(folder_uid, name, property_type, intval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, folderUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setInt(4, ((Integer)value).intValue());
	break;
      case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	stmt = con.prepareStatement("INSERT INTO FolderProperties(folder_uid, name, property_type, dateval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, folderUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setTimestamp(4, new Timestamp(((Date)value).getTime()));
	break;
      case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	stmt = con.prepareStatement("INSERT INTO FolderProperties(folder_uid, name, property_type, longval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, folderUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);

	byte[] bytes = null;
	try {
	  bytes = ((String)value).getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	// Binds the UTF-8 bytes and their count, the same encoding the update path uses.
	stmt.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);
	break;
      default:
	throw new CannotUpdateFolderPropertiesException("Unknown type " + type + " for " + name + " on " + folderUID);
      }

      result = stmt.executeUpdate();
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Deletes a folder property
   */
  public void deleteFolderProperty(String folderUID, String name)
  throws CannotDeleteFolderPropertiesException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();
      // Removes the rows for this folder and name; an absent property changes nothing and raises
      // no error.
      stmt = con.prepareStatement("DELETE FROM FolderProperties WHERE folder_uid=? AND name=?");
      stmt.setString(1, folderUID);
      stmt.setString(2, name);

      stmt.executeUpdate();
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteFolderPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteFolderPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Deletes all folder properties
   */
  public void clearFolderProperties(String folderUID)
  throws CannotDeleteFolderPropertiesException
  {
    Connection con = null;

    try {
      con = connectionPool.getConnection();
      // Reuses deleteForAllUIDs, which binds its first argument to the one placeholder. Here that
      // argument is the folder UID rather than a session ID, so all of this folder's properties go
      // in one statement.
      deleteForAllUIDs(folderUID, con, "DELETE FROM FolderProperties WHERE folder_uid=?");
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteFolderPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteFolderPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds folders with the specified date property in the specified date range
   */
  public TreeMap retrieveFoldersByDateProperty(String sourcePath, String propertyName, Date oldest, Date newest, boolean recursive)
  throws CannotFindFoldersException
  {
    // A sorted map from each matching Date to the set of folder UIDs holding exactly that date, so
    // iteration runs from oldest to newest; no match gives an empty map.
    TreeMap results = new TreeMap();
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize source path
    sourcePath = store.normalizePath(sourcePath);

    // sourcePath has just been normalized by the store. The prefix, the digest and the Java-side
    // path check below all work from that normalized form.
    try {
      con = connectionPool.getConnection();
      StringBuffer sql = new StringBuffer();
      // Recursive mode finds folders anywhere under sourcePath through the stored 255-character
      // prefix and LIKE. Non-recursive mode finds only direct children, those whose parent has the
      // digest of sourcePath, excluding a folder stored as its own parent.
      if (recursive) {
	sql.append("SELECT dateVal, uniqueid, path_size, path FROM Folders f, FolderProperties p ");
	sql.append("WHERE path_prefix like ? ");
	sql.append("AND name=? ");
	sql.append("AND property_type=? ");
	sql.append("AND folder_uid=uniqueid ");
      }
      else {
	sql.append("SELECT dateVal, uniqueid, path_size, path FROM Folders f, FolderProperties p ");
	sql.append("WHERE parent_uid IN (SELECT uniqueid FROM Folders WHERE path_digest=?) ");
	sql.append("AND name=? ");
	sql.append("AND property_type=? ");
	sql.append("AND folder_uid=uniqueid ");
	sql.append("AND uniqueid!=parent_uid");
      }

      // Each bound is added only when given, and both are inclusive. A null oldest or newest
      // leaves that side open, and with both null every date qualifies.
      if (oldest != null) {
	sql.append(" AND dateval>=?");
      }
      
      if (newest != null) {
	sql.append(" AND dateval<=?");
      }

      if (recursive) {
	stmt = con.prepareStatement(sql.toString());
	// The trailing % makes LIKE accept every stored prefix that begins with the source's prefix;
	// "/a%" accepts "/a" and "/a/b", for example. These rows are only candidates for the path
	// check below.
	stmt.setString(1, computePrefix(sourcePath)+"%");
	stmt.setString(2, propertyName);
      }
      else {
	stmt = con.prepareStatement(sql.toString());
	stmt.setString(1, computeDigest(sourcePath));
	stmt.setString(2, propertyName);
      }

      // Parameter 3 is the same in both query shapes: only rows stored with the date type take
      // part.
      stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_DATE_VAL);

      // Optional bounds take the next free positions after the three fixed ones. With both dates
      // given, oldest is 4 and newest is 5; with only newest given, it is 4.
      int count = 4;
      if (oldest != null) {
	stmt.setTimestamp(count, new Timestamp(oldest.getTime()));
	count++;
      }
      if (newest != null) {
	stmt.setTimestamp(count, new Timestamp(newest.getTime()));
	count++;
      }

      rs = stmt.executeQuery();

      while (rs.next()) {
	Date date = new Date(rs.getTimestamp(1).getTime());
	String uid = rs.getString(2);
	int pathSize = rs.getInt(3);
	InputStream in = rs.getBinaryStream(4);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
      
	// Keeps a row only if its full path starts with sourcePath and is strictly longer. This
	// excludes the source folder itself, and rows whose 255-character prefix matched while the
	// full path does not. With source "/a", "/a/b" is kept and "/a" is dropped.
	if (path.length() > sourcePath.length() && path.startsWith(sourcePath)) {
	  Set bucket = (Set)results.get(date);
	  if (bucket == null) {
	    bucket = new HashSet();
	    // A bucket is created the first time a date is seen and is shared by later folders with
	    // the same date.
	    results.put(date, bucket);
	  }
	  bucket.add(uid);
	}
      }
    }
    catch (IOException ex) {
      throw new CannotFindFoldersException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindFoldersException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindFoldersException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
    return results;
  }

  /**
   * Finds folders with the specified numeric property in the specified range
   */
  public TreeMap retrieveFoldersByIntegerProperty(String sourcePath, String propertyName, int lowest, int highest, boolean recursive)
  throws CannotFindFoldersException
  {
    // A sorted map from each matching integer value to the UIDs holding it, in ascending order of
    // value.
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize source path
    sourcePath = store.normalizePath(sourcePath);

    try {
      con = connectionPool.getConnection();

      // Uses the same two query shapes as the date search. The range is inclusive on both ends:
      // lowest 3 and highest 5 accept 3, 4 and 5, while a lowest above highest accepts nothing.
      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT intval, uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE path_prefix like ? " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND intval>=? " +
	  "AND intval<=? " +
	  "AND folder_uid=uniqueid"
	  );

	stmt.setString(1, computePrefix(sourcePath)+"%");
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
	stmt.setInt(4, lowest);
	stmt.setInt(5, highest);
      }
      else {
	stmt = con.prepareStatement(
	  // NB: Not checking path_prefix
	  "SELECT intval, uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE parent_uid IN (SELECT uniqueid FROM Folders WHERE path_digest=?) " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND intval>=? " +
	  "AND intval<=? " +
	  "AND folder_uid=uniqueid " +
	  "AND uniqueid!=parent_uid"
	  );

	stmt.setString(1, computeDigest(sourcePath));
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
	stmt.setInt(4, lowest);
	stmt.setInt(5, highest);
      }
	
      rs = stmt.executeQuery();

      while (rs.next()) {
	Integer integerValue = new Integer(rs.getInt(1));
	String uid = rs.getString(2);
	int pathSize = rs.getInt(3);
	InputStream in = rs.getBinaryStream(4);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");

	// Applies the same full-path check as the date search: only folders strictly below sourcePath
	// pass.
	if (path.length() > sourcePath.length() && path.startsWith(sourcePath)) {
	  if (path.length() > sourcePath.length() && path.startsWith(sourcePath)) {
	    Set bucket = (Set)results.get(integerValue);
	    if (bucket == null) {
	      bucket = new HashSet();
	      results.put(integerValue, bucket);
	    }
	    bucket.add(uid);
	  }
	}
      }
	
      // Returning inside the try still runs the finally block, which closes the result set, the
      // statement and the connection.
      return results;
    }
    catch (IOException ex) {
      throw new CannotFindFoldersException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindFoldersException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindFoldersException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds folders with a specified constant numeric property
   */
  public TreeMap retrieveFoldersByIntegerProperty(String sourcePath, String propertyName, int propertyValue, boolean recursive)
  throws CannotFindFoldersException
  {
    // Holds a single key, propertyValue, whose set lists the matching folder UIDs.
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize source path
    sourcePath = store.normalizePath(sourcePath);

    try {
      con = connectionPool.getConnection();

      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE path_prefix like ? " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND intval=? " +
	  "AND folder_uid=uniqueid"
	  );
	stmt.setString(1, computePrefix(sourcePath)+"%");
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
	stmt.setInt(4, propertyValue);
      }
      else {
	stmt = con.prepareStatement(
	  // NB: Not checking path_prefix
	  "SELECT uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE parent_uid IN (SELECT uniqueid FROM Folders WHERE path_digest=?) " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND intval=? " +
	  "AND folder_uid=uniqueid " +
	  "AND uniqueid!=parent_uid"
	  );
	stmt.setString(1, computeDigest(sourcePath));
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
	stmt.setInt(4, propertyValue);
      }

      rs = stmt.executeQuery();

      // Get *the* bucket
      Set bucket = (Set)results.get(new Integer(propertyValue));
      // The one bucket is put before any row is read, so the map contains propertyValue even when
      // no folder matches, with an empty set.
      if (bucket == null) {
	bucket = new HashSet();
	results.put(new Integer(propertyValue), bucket);
      }
      
      while (rs.next()) {
	String uid = rs.getString(1);
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
	
	// The same strictly-below check on the full path runs before a UID joins the bucket.
	if (path.length() > sourcePath.length() && path.startsWith(sourcePath)) {
	  bucket.add(uid);
	}
      }
	
      return results;
    }
    catch (IOException ex) {
      throw new CannotFindFoldersException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindFoldersException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindFoldersException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds folders with the specified string property
   */
  public TreeMap retrieveFoldersByStringProperty(String sourcePath, String propertyName, String propertyValue, boolean recursive)
  throws CannotFindFoldersException
  {
    // Works like the constant-integer search, but is keyed by the string propertyValue and matches
    // val exactly.
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize source path
    sourcePath = store.normalizePath(sourcePath);
      
    try {
      con = connectionPool.getConnection();

      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE path_prefix like ? " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND val=? " +
	  "AND folder_uid=uniqueid"
	  );
	// Recursive form: candidates whose stored prefix begins with the source's prefix, restricted
	// to the plain string type with val equal to the given value.
	stmt.setString(1, computePrefix(sourcePath)+"%");
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_VAL);
	stmt.setString(4, propertyValue);
      }
      else {
	stmt = con.prepareStatement(
	  // NB: Not checking path_prefix
	  "SELECT uniqueid, path_size, path " +
	  "FROM Folders f, FolderProperties p " +
	  "WHERE parent_uid IN (SELECT uniqueid FROM Folders WHERE path_digest=?) " +
	  "AND name=? " +
	  "AND property_type=? " +
	  "AND val=? " +
	  "AND folder_uid=uniqueid " +
	  "AND uniqueid!=parent_uid"
	  );
	stmt.setString(1, computeDigest(sourcePath));
	stmt.setString(2, propertyName);
	stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_VAL);
	stmt.setString(4, propertyValue);
      }

      rs = stmt.executeQuery();

      // Get *the* bucket
      Set bucket = (Set)results.get(propertyValue);
      // The single bucket is created before reading, so a search with no hits returns a map with
      // one key and an empty set.
      if (bucket == null) {
	bucket = new HashSet();
	results.put(propertyValue, bucket);
      }

      while (rs.next()) {
	String uid = rs.getString(1);
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");

	if (path.length() > sourcePath.length() && path.startsWith(sourcePath)) {
	  bucket.add(uid);
	}
      }
	
      return results;
    }
    catch (IOException ex) {
      throw new CannotFindFoldersException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindFoldersException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindFoldersException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds documents with the specified date property in the specified date range
   */
  public TreeMap retrieveDocumentsByDateProperty(String folderPath, String propertyName, Date oldest, Date newest, boolean recursive)
  throws CannotFindDocumentsException
  {
    // A sorted map from each property Date to the UIDs of the documents holding that date.
    TreeMap results = new TreeMap();
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize folder path
    folderPath = store.normalizePath(folderPath);

    try {
      con = connectionPool.getConnection();
      StringBuffer sql = new StringBuffer();
      // Recursive mode covers documents whose folder lies anywhere under folderPath by prefix.
      // Non-recursive mode covers only documents directly in the folder whose digest equals that
      // of folderPath, which is the folder itself, not its children as in the folder searches.
      if (recursive) {
	sql.append("SELECT dateVal, d.uniqueid, path_size, path ");
	sql.append("FROM Folders f, Documents d, DocumentProperties p ");
	sql.append("WHERE folder_uid IN (SELECT uniqueid FROM Folders WHERE path_prefix like ?) ");
	sql.append("AND p.name=? ");
	sql.append("AND property_type=?");
      }
      else {
	sql.append("SELECT dateVal, d.uniqueid, path_size, path ");
	sql.append("FROM Folders f, Documents d, DocumentProperties p ");
	sql.append("WHERE path_digest=? ");
	sql.append("AND p.name=? ");
	sql.append("AND property_type=?");
      }

      if (oldest != null) {
	sql.append(" AND dateval>=?");
      }
      
      if (newest != null) {
	sql.append(" AND dateval<=?");
      }
      // The join conditions come last and carry no placeholders, so parameters 1 to 3 are the
      // fixed values and the optional bounds follow them.
      sql.append(" AND document_uid=d.uniqueid AND f.uniqueid=folder_uid");
      stmt = con.prepareStatement(sql.toString());

      if (recursive) {
	stmt.setString(1, computePrefix(folderPath)+"%");
      }
      else {
	stmt.setString(1, computeDigest(folderPath));
      }

      stmt.setString(2, propertyName);
      stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_DATE_VAL);

      // The same numbering rule as the folder date search: the bounds take positions 4 and 5, or
      // only 4 when just one is given.
      int count = 4;
      if (oldest != null) {
	stmt.setTimestamp(count, new Timestamp(oldest.getTime()));
	count++;
      }
      if (newest != null) {
	stmt.setTimestamp(count, new Timestamp(newest.getTime()));
	count++;
      }

      rs = stmt.executeQuery();

      while (rs.next()) {
	Date date = new Date(rs.getTimestamp(1).getTime());
	String documentUID = rs.getString(2);
	int pathSize = rs.getInt(3);
	InputStream in = rs.getBinaryStream(4);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
      
	// Only a startsWith check here, with no length test, so documents directly in folderPath are
	// kept. With folderPath "/a", documents in "/a" and in "/a/b" both pass.
	if (path.startsWith(folderPath)) {
	  Set bucket = (Set)results.get(date);
	  if (bucket == null) {
	    bucket = new HashSet();
	    results.put(date, bucket);
	  }
	  bucket.add(documentUID);
	}
      }
    }
    catch (IOException ex) {
      throw new CannotFindDocumentsException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
    
    return results;
  }

  /**
   * Finds documents with the specified numeric property in the specified range
   */
  public TreeMap retrieveDocumentsByIntegerProperty(String folderPath, String propertyName, int lowest, int highest, boolean recursive)
  throws CannotFindDocumentsException
  {
    // A sorted map from each integer value to the UIDs of the documents holding it.
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize folder path
    folderPath = store.normalizePath(folderPath);

    try {
      con = connectionPool.getConnection();
      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT intval, d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE folder_uid IN (SELECT uniqueid FROM Folders WHERE path_prefix like ?) " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND intval>=?  " +
	  "AND intval<=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computePrefix(folderPath)+"%");
      }
      else {
	stmt = con.prepareStatement(
	  "SELECT intval, d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE path_digest=? " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND intval>=?  " +
	  "AND intval<=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computeDigest(folderPath));
      }

      // Parameters 2 to 5 are bound the same way for both query shapes, after the shape-specific
      // first parameter.
      stmt.setString(2, propertyName);
      stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
      stmt.setInt(4, lowest);
      stmt.setInt(5, highest);

      rs = stmt.executeQuery();

      while (rs.next()) {
	Integer integerValue = new Integer(rs.getInt(1));
	String documentUID = rs.getString(2);
	int pathSize = rs.getInt(3);
	InputStream in = rs.getBinaryStream(4);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");

	// The same startsWith check as the document date search: documents in folderPath itself are
	// included.
	if (path.startsWith(folderPath)) {
	  Set bucket = (Set)results.get(integerValue);
	  if (bucket == null) {
	    bucket = new HashSet();
	    results.put(integerValue, bucket);
	  }
	  bucket.add(documentUID);	  
	}
      }

      return results;
    }
    catch (IOException ex) {
      throw new CannotFindDocumentsException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds documents with a specified constant numeric property
   */
  public TreeMap retrieveDocumentsByIntegerProperty(String folderPath, String propertyName, int propertyValue, boolean recursive)
  throws CannotFindDocumentsException
  {
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize folder path
    folderPath = store.normalizePath(folderPath);

    try {
      con = connectionPool.getConnection();
      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE folder_uid IN (SELECT uniqueid FROM Folders WHERE path_prefix like ?) " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND intval=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computePrefix(folderPath)+"%");
      }
      else {
	stmt = con.prepareStatement(
	  "SELECT d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE path_digest=? " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND intval=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computeDigest(folderPath));
      }
      stmt.setString(2, propertyName);
      stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_INT_VAL);
      stmt.setInt(4, propertyValue);

      rs = stmt.executeQuery();

      // Get *the* bucket
      Set bucket = (Set)results.get(new Integer(propertyValue));
      // Created before the loop, so the result holds propertyValue as its single key even with no
      // hits.
      if (bucket == null) {
	bucket = new HashSet();
	results.put(new Integer(propertyValue), bucket);
      }
      
      while (rs.next()) {
	String documentUID = rs.getString(1);
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
	
	if (path.startsWith(folderPath)) {
	  bucket.add(documentUID);
	}
      }

      return results;
    }
    catch (IOException ex) {
      throw new CannotFindDocumentsException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Finds documents with the specified string property
   */
  public TreeMap retrieveDocumentsByStringProperty(String folderPath, String propertyName, String propertyValue, boolean recursive)
  throws CannotFindDocumentsException
  {
    TreeMap results = new TreeMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize folder path
    folderPath = store.normalizePath(folderPath);

    try {
      con = connectionPool.getConnection();
      if (recursive) {
	stmt = con.prepareStatement(
	  "SELECT d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE folder_uid IN (SELECT uniqueid FROM Folders WHERE path_prefix like ?) " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND val=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computePrefix(folderPath)+"%");
      }
      else {
	stmt = con.prepareStatement(
	  "SELECT d.uniqueid, path_size, path " +
	  "FROM Folders f, Documents d, DocumentProperties p " +
	  "WHERE path_digest=? " +
	  "AND p.name=? " +
	  "AND property_type=? " +
	  "AND val=? " +
	  "AND document_uid=d.uniqueid AND f.uniqueid=folder_uid"
	  );
	stmt.setString(1, computeDigest(folderPath));
      }
      stmt.setString(2, propertyName);
      stmt.setInt(3, SQLMetaStore.PROPERTIES_TYPE_VAL);
      // val is compared exactly against propertyValue, with property_type restricted to the plain
      // string type, so long text properties are not searched.
      stmt.setString(4, propertyValue);

      rs = stmt.executeQuery();

      // Get *the* bucket
      Set bucket = (Set)results.get(propertyValue);
      if (bucket == null) {
	bucket = new HashSet();
	results.put(propertyValue, bucket);
      }

      while (rs.next()) {
	String documentUID = rs.getString(1);
	int pathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");

	if (path.startsWith(folderPath)) {
	  bucket.add(documentUID);
	}
      }
	
      return results;
    }
    catch (IOException ex) {
      throw new CannotFindDocumentsException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

   /**
    * Buckets documents by modification time into a sorted map from Date to document UIDs, with no
    * property table involved. Recursive mode covers folders under folderPath by prefix; otherwise
    * only the folder with that exact digest is searched. Optional inclusive bounds apply to the
    * modified column.
    */
   public TreeMap retrieveDocumentsByDateModified(String folderPath, Date oldest, Date newest, boolean recursive)
  throws CannotFindDocumentsException
  {
    TreeMap results = new TreeMap();
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Sanitize folder path
    folderPath = store.normalizePath(folderPath);

    try {
      con = connectionPool.getConnection();
      StringBuffer sql = new StringBuffer();
      if (recursive) {
	sql.append("SELECT modified, d.uniqueid, path_size, path ");
	sql.append("FROM Folders f, Documents d ");
	sql.append("WHERE folder_uid IN (SELECT uniqueid FROM Folders WHERE path_prefix like ?)");
      }
      else {
	sql.append("SELECT modified, d.uniqueid, path_size, path ");
	sql.append("FROM Folders f, Documents d ");
	sql.append("WHERE path_digest=?");
      }

      if (oldest != null) {
	sql.append(" AND modified>=?");
      }
      
      if (newest != null) {
	sql.append(" AND modified<=?");
      }
      // Joins each document to its folder so that the folder's path can be read back and checked.
      sql.append(" AND f.uniqueid=folder_uid");
      stmt = con.prepareStatement(sql.toString());

      if (recursive) {
	stmt.setString(1, computePrefix(folderPath)+"%");
      }
      else {
	stmt.setString(1, computeDigest(folderPath));
      }

      // Only one fixed placeholder precedes the bounds, so they start at position 2: with both
      // given they are 2 and 3, and newest alone is 2.
      int count = 2;
      if (oldest != null) {
	stmt.setTimestamp(count, new Timestamp(oldest.getTime()));
	count++;
      }
      if (newest != null) {
	stmt.setTimestamp(count, new Timestamp(newest.getTime()));
      }

      rs = stmt.executeQuery();

      while (rs.next()) {
	Date date = new Date(rs.getTimestamp(1).getTime());
	String documentUID = rs.getString(2);
	int pathSize = rs.getInt(3);
	InputStream in = rs.getBinaryStream(4);
	byte[] buf = new byte[pathSize];
	in.read(buf, 0, pathSize);
	in.close();
	String path = new String(buf, "UTF8");
      
	// Prefix matches are narrowed to documents whose folder path starts with folderPath.
	if (path.startsWith(folderPath)) {
	  Set bucket = (Set)results.get(date);
	  if (bucket == null) {
	    bucket = new HashSet();
	    results.put(date, bucket);
	  }
	  bucket.add(documentUID);
	}
      }
    }
    catch (IOException ex) {
      throw new CannotFindDocumentsException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
    
    return results;
  }

  /**
   * Creates a new document
   */
  public MetaStoreDocument createDocument(String folderUID, String name)
  throws CannotCreateDocumentException
  {
    MetaStoreDocument result = null;

    // The UID is generated here, not supplied by the caller as in createFolder and the
    // six-argument createDocument.
    String uid = UniqueIDFactory.makeUID();

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();

      // created, modified and expires are filled by the SQL date function that DBManagerUtils
      // returns for this connection, so the stored times come from the database. Only
      // check_expiration is bound, with the default of false.
      stmt = con.prepareStatement("INSERT INTO Documents(uniqueid, folder_uid, name, created, modified, expires, check_expiration) VALUES (?, ?, ?, " + DBManagerUtils.getDateFunction(con) + ", " + DBManagerUtils.getDateFunction(con) + ", " + DBManagerUtils.getDateFunction(con) + ", ?)");
      stmt.setString(1, uid);
      stmt.setString(2, folderUID);
      stmt.setString(3, name);
      stmt.setBoolean(4, DEFAULT_CHECK_EXPIRATION);
      // The returned document uses this JVM time for all three dates, so it can differ slightly
      // from the times the database stored.
      Date creationDate = new Date();
      int rowCount = stmt.executeUpdate();

      // Any row count other than one is treated as a creation failure.
      if (rowCount != 1) {
	throw new CannotCreateDocumentException("Database operation resulted in " + rowCount + " row(s).");
      }
      else {
	result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, creationDate, creationDate, creationDate, DEFAULT_CHECK_EXPIRATION);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotCreateDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      // Check for constraint violation
      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
	// Constraint violations become DocumentAlreadyExistsException, as in createFolder.
	throw new DocumentAlreadyExistsException("Database constraint violated: " + ex.getMessage(), ex);
      }
      else {
	throw new CannotCreateDocumentException("Problem with DB: " + ex.getMessage(), ex);
      }
    }
    finally {
      if ( stmt != null ) {
  	try {
  	  stmt.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
      if ( con != null ) {
  	try {
  	  con.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
    }
    
    return result;
  }

  /**
   * Creates a new document
   */
  public MetaStoreDocument createDocument(String uid, String folderUID, String name, Date dateCreated, Date dateModified, int expires)
  throws CannotCreateDocumentException
  {
    MetaStoreDocument result = null;
    // expires counts minutes since the epoch and is turned into milliseconds: 2 becomes 120000 ms.
    // The cast to long is applied before multiplying, so large minute counts do not overflow int
    // arithmetic.
    Date dateExpires = new Date((long)expires * 60000L);

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();

      stmt = con.prepareStatement("INSERT INTO Documents(uniqueid, folder_uid, name, created, modified, expires, check_expiration) VALUES (?, ?, ?, ?, ?, ?, ?)");
      stmt.setString(1, uid);
      stmt.setString(2, folderUID);
      stmt.setString(3, name);
      // All three times are stored exactly as passed, unlike the two-argument createDocument,
      // which uses the database clock.
      stmt.setTimestamp(4, new Timestamp(dateCreated.getTime()));
      stmt.setTimestamp(5, new Timestamp(dateModified.getTime()));
      stmt.setTimestamp(6, new Timestamp(dateExpires.getTime()));
      // Any nonzero expires turns expiry checking on. A value of 0 stores the epoch instant with
      // checking off, so getExpiredDocuments skips the document.
      stmt.setBoolean(7, expires != 0);
      int rowCount = stmt.executeUpdate();

      if (rowCount != 1) {
	throw new CannotCreateDocumentException("Database operation resulted in " + rowCount + " row(s).");
      }
      else {
	// The returned document carries the same values that were written.
	result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, dateCreated, dateModified, dateExpires, expires != 0);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotCreateDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      // Check for constraint violation
      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
	throw new DocumentAlreadyExistsException("Database constraint violated: " + ex.getMessage(), ex);
      }
      else {
	throw new CannotCreateDocumentException("Problem with DB: " + ex.getMessage(), ex);
      }
    }
    finally {
      if ( stmt != null ) {
  	try {
  	  stmt.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
      if ( con != null ) {
  	try {
  	  con.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
    }
    
    return result;
  }

  /**
   * Gets a document with the given UID
   */
  public MetaStoreDocument getDocumentByUID(String uid)
  throws CannotLoadDocumentException
  {
    MetaStoreDocument result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      stmt = con.prepareStatement("SELECT folder_uid, name, created, modified, expires, check_expiration FROM Documents WHERE uniqueid=?");
      stmt.setString(1, uid);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	// An unknown UID raises DocumentNotFoundException, so a normal return carries a document.
	throw new DocumentNotFoundException("No document with UID " + uid);
      }
      
      String folderUID = rs.getString(1);
      String name = rs.getString(2);
      // The three timestamps become Date objects through their millisecond values.
      Date creationTimeStamp = new Date(rs.getTimestamp(3).getTime());
      Date modificationTimeStamp = new Date(rs.getTimestamp(4).getTime());
      Date expirationTimeStamp = new Date(rs.getTimestamp(5).getTime());
      boolean checkExpiration = rs.getBoolean(6);

      result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, creationTimeStamp, modificationTimeStamp, expirationTimeStamp, checkExpiration);
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Gets a document with the given name in the given folder
   */
  public MetaStoreDocument getDocumentByName(String folderUID, String name)
  throws CannotLoadDocumentException
  {
    MetaStoreDocument result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // Looks the document up by folder and name together; if several rows matched, only the first
      // would be used.
      stmt = con.prepareStatement("SELECT uniqueid, created, modified, expires, check_expiration FROM Documents WHERE folder_uid=? AND name=?");
      stmt.setString(1, folderUID);
      stmt.setString(2, name);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	throw new DocumentNotFoundException("No document with name " + name + " in folder with UID " + folderUID);
      }
      
      String uid = rs.getString(1);
      Date creationTimeStamp = new Date(rs.getTimestamp(2).getTime());
      Date modificationTimeStamp = new Date(rs.getTimestamp(3).getTime());
      Date expirationTimeStamp = new Date(rs.getTimestamp(4).getTime());
      boolean checkExpiration = rs.getBoolean(5);

      result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, creationTimeStamp, modificationTimeStamp, expirationTimeStamp, checkExpiration);
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Gets a document with the given name at the given path
   */
  public MetaStoreDocument getDocumentByPathAndName(String path, String name)
  throws CannotLoadDocumentException
  {
    MetaStoreDocument result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // NB: Not checking path prefix
      stmt = con.prepareStatement("SELECT Documents.uniqueid, Folders.uniqueid, created, modified, expires, check_expiration FROM Folders, Documents WHERE Folders.uniqueid=folder_uid AND path_digest=? AND name=?");
      // The folder is identified by the digest of the path exactly as given, without
      // normalization, so the path must equal the stored one. The join supplies the folder's UID
      // along with the document row.
      stmt.setString(1, computeDigest(path));
      stmt.setString(2, name);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	throw new DocumentNotFoundException("No document with name " + name + " in folder \"" + path + "\"");
      }
      
      String uid = rs.getString(1);
      String folderUID = rs.getString(2);
      Date creationTimeStamp = new Date(rs.getTimestamp(3).getTime());
      Date modificationTimeStamp = new Date(rs.getTimestamp(4).getTime());
      Date expirationTimeStamp = new Date(rs.getTimestamp(5).getTime());
      boolean checkExpiration = rs.getBoolean(6);

      result = new GenericMetaStoreDocument(getMetaStore(), uid, folderUID, name, creationTimeStamp, modificationTimeStamp, expirationTimeStamp, checkExpiration);
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Save changes to the given <code>GenericMetaStoreDocument</code>
   */
  public void updateDocument(GenericMetaStoreDocument document)
  throws CannotUpdateDocumentException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();
      // modified is set by the database's date function. Only expires and check_expiration come
      // from the document object; name, folder and creation time are not touched.
      stmt = con.prepareStatement("UPDATE Documents SET modified=" + DBManagerUtils.getDateFunction(con) + ", expires=?, check_expiration=? WHERE uniqueid=?");
      stmt.setTimestamp(1, new Timestamp(document.getDateExpires().getTime()));
      stmt.setBoolean(2, document.getCheckExpiration());
      stmt.setString(3, document.getUID());
      stmt.executeUpdate();
    }
    catch (TimeoutException ex) {
      throw new CannotUpdateDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotUpdateDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Save changes to the given <code>MetaStoreDocument</code> by its uid
   */
  public void updateDocument(String uid, Date dateCreated, Date dateModified, int expires)
  throws CannotUpdateDocumentException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();
      // Overwrites all three times and the expiry flag from the arguments, with modified taken as
      // given rather than from the database clock.
      stmt = con.prepareStatement("UPDATE Documents SET created=?, modified=?, expires=?, check_expiration=? WHERE uniqueid=?");
      stmt.setTimestamp(1, new Timestamp(dateCreated.getTime()));
      stmt.setTimestamp(2, new Timestamp(dateModified.getTime()));
      // The same minute-to-millisecond conversion as the six-argument createDocument: expires 2
      // stores 120000 ms after the epoch, and 0 also turns check_expiration off below.
      stmt.setTimestamp(3, new Timestamp((long)expires * 60000L));
      stmt.setBoolean(4, expires != 0);
      stmt.setString(5, uid);
      stmt.executeUpdate();
    }
    catch (TimeoutException ex) {
      throw new CannotUpdateDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotUpdateDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Renames a document
   */
  public Collection renameDocument(String documentUID, String newName)
  throws CannotRenameDocumentException
  {
    Collection result = null;
    String sessionID = null;

    try {
      // A document rename reserves just this document. The release records show the old name
      // beside the new one read from the live row.
      sessionID = reserveDocumentHierarchy(documentUID);

      renameDocument(sessionID, documentUID, newName);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotRenameDocumentException(ex);
    }
    finally {
      if (sessionID != null) {
	try {
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotRenameDocumentException(ex);
	}
      }
    }

    return result;
  }

  /**
   * Does the actual renaming of a document
   */
  private void renameDocument(String sessionID, String documentUID, String newName)
  throws CannotRenameDocumentException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      // Only the name column changes, in a single statement under the connection's own auto-commit
      // setting.
      con = connectionPool.getConnection();
      stmt = con.prepareStatement("UPDATE Documents SET name=? WHERE uniqueid=?");
      stmt.setString(1, newName);
      stmt.setString(2, documentUID);
      int rowCount = stmt.executeUpdate();

      // Zero or several rows only log a warning, so the public method still returns the release
      // records.
      if (rowCount != 1) {
	LOG.warning("renameDocument with UID: "+documentUID+" updated "+rowCount+" records.");
      }
    }
    catch (TimeoutException ex) {
      throw new CannotRenameDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotRenameDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Deletes a document
   */
  public Collection deleteDocument(String documentUID)
  throws CannotDeleteDocumentException
  {
    Collection result = null;
    String sessionID = null;

    try {
      // Reserves only this document, so the worker's session-based deletes reach this one UID.
      sessionID = reserveDocumentHierarchy(documentUID);

      deleteDocument(sessionID, documentUID);
    }
    catch (CannotReserveHierarchyException ex) {
      throw new CannotDeleteDocumentException(ex);
    }
    finally {
      if (sessionID != null) {
	try {
	  // After deletion the document row is gone, so release reports the reserved record with its
	  // old path and name and null new values.
	  result = releaseHierarchy(sessionID);
	}
	catch (CannotReleaseHierarchyException ex) {
	  throw new CannotDeleteDocumentException(ex);
	}
      }
    }

    return result;
  }

  /**
   * Does the actual deleting of a document
   */
  private void deleteDocument(String sessionID, String documentUID)
  throws CannotDeleteDocumentException
  {
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // One transaction covers the properties, the contents and the Documents row; the finally
      // block commits only if all three deletes ran.
      con.setAutoCommit(false);

      // Delete document properties
      deleteDocumentPropertiesForAllUIDs(sessionID, con);

      // Delete document contents
      deleteDocumentContentsForAllUIDs(sessionID, con);

      // Delete documents
      deleteDocumentsForAllUIDs(sessionID, con);

      commit = true;
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteDocumentException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteDocumentException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }
  }

  /**
   * Get all the expired documents
   */
  public Collection getExpiredDocuments()
  throws CannotFindDocumentsException
  {
    Collection results = new ArrayList();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // A document counts as expired when its check flag is set and its expires time is at or
      // before now, read from the JVM clock. Only UIDs are returned, not document objects.
      stmt = con.prepareStatement("SELECT uniqueid FROM Documents WHERE check_expiration=? AND expires<=?");
      stmt.setBoolean(1, true);
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      rs = stmt.executeQuery();

      while (rs.next()) {
	results.add(rs.getString(1));
      }
    }
    catch (TimeoutException ex) {
      throw new CannotFindDocumentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotFindDocumentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return results;
  }

  /**
   * Removes all change set sessions that have expired
   */
  public void cleanExpiredSessions()
  {
    Connection con = null;
    PreparedStatement stmt = null;
    
    try {
      con = connectionPool.getConnection();
      // Removes ChangeSet rows whose session expiration, written by createChangeSet from the
      // ChangeSet object, has passed by the JVM clock. Rows of a reservation that was never
      // released are among those removed once they expire.
      stmt = con.prepareStatement("DELETE FROM ChangeSet where expires<=?");
      stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      
      int deletedRows = stmt.executeUpdate();
      // Logs only when rows were removed. Connection and SQL failures are logged at debug level
      // and not rethrown, so callers see no error.
      if (deletedRows != 0) {
	LOG.info("Cleaned Expired ChangeRecords from the ChangeSet table");
      }
    }
    catch (TimeoutException ex) {
      LOG.debug("Cannot connect to DB: " + ex.getMessage());
    }
    catch (SQLException ex) {
      LOG.debug("Problem with DB: " + ex.getMessage());
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }    
  }

  /**
   * Loads the contents for the given document
   */
  public DocumentContents loadDocumentContents(String documentUID, int streamingThreshold)
  throws CannotLoadDocumentContentsException
  {
    DocumentContents result = null;
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // Reads only the type and size; the content bytes are left to the contents object built
      // below, which receives the pool.
      stmt = con.prepareStatement("SELECT document_type, document_size FROM DocumentContents WHERE document_uid=?");

      stmt.setString(1, documentUID);
      rs = stmt.executeQuery();

      // Defaults for a document with no contents row: an empty type and size 0. A NULL type is
      // also turned into an empty string.
      String type = "";
      int size = 0;

      if (rs.next()) {
        type = rs.getString(1);
	size = rs.getInt(2);
	if ( type == null ) {
	  type = "";
	}
      }

      // Chooses the in-memory form when the threshold is non-negative and the size does not exceed
      // it, and the streaming form otherwise. Threshold 4096 with size 1000 gives
      // ByteArrayDocumentContents, size 5000 gives StreamingDocumentContent, and any negative
      // threshold always streams.
      if (streamingThreshold >= 0 && size <= streamingThreshold) {
	result = new ByteArrayDocumentContents(documentUID, type, size, getConnectionPool());
      }
      else {
	result = new StreamingDocumentContent(documentUID, type, size, getConnectionPool());
      }
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentContentsException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadDocumentContentsException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Loads all properties for the specified document
   */
  public Map loadDocumentProperties(String documentUID)
  throws CannotLoadDocumentPropertiesException
  {
    // Applies the same type-driven decoding as loadFolderProperties to the DocumentProperties rows
    // of one document.
    Map result = new HashMap();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      stmt = con.prepareStatement("SELECT name, property_type, val, intval, dateval, longval FROM DocumentProperties WHERE document_uid=?");

      stmt.setString(1, documentUID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String name = rs.getString(1);
	int type = rs.getInt(2);

	// The int, date and long types read their own columns. Any other code, the plain string type
	// included, reads val, with NULL mapped to an empty string.
	switch (type) {
	case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	  result.put(name, new Integer(rs.getInt("intval")));
	  break;
	case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	  result.put(name, new Date(rs.getTimestamp("dateval").getTime()));
	  break;
	case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	  // longval is streamed as UTF-8, at most 1024 characters per read, until the end of the
	  // stream.
	  StringBuffer buf = new StringBuffer();
	  try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(rs.getBinaryStream("longval"), "UTF8"));
	    char[] cbuf = new char[LONG_PROPERTY_READ_BUFFER_SIZE];
	    int read = 0;
	    
	    while ((read = in.read(cbuf, 0, cbuf.length)) != -1) {
	      buf.append(cbuf, 0, read);
	    }

	    in.close();
	  }
	  catch (IOException ex) {
	    // A read failure is logged, and the property keeps the text read so far.
	    LOG.warning("[MetaStoreDocument] [Persistence] Cannot load long value for property " + name + " of document " + documentUID, ex);
	  }
	  
	  result.put(name, buf.toString());
	  break;
	default:
	  Object value = rs.getString("val");
	  if (value == null) {
	    value = "";
	  }
	  result.put(name, value);
	}
      }
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    } 
    catch (SQLException ex) {
      // Deadlocks get an extra error log entry. Every SQL failure is then dumped and rethrown
      // wrapping only the cause.
      if (DBManagerUtils.isTransactionDeadlock(ex.getSQLState())) {
	LOG.error("GenericMetaStoreDocument.loadProperties(): Database deadlock detected.", ex);
      }
      DBManagerUtils.dumpSQLExceptions(ex);
      throw new CannotLoadDocumentPropertiesException(ex);
    }
    finally {
      if ( rs != null ) {
  	try {
  	  rs.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }

      if ( stmt != null ) {
  	try {
  	  stmt.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
      if ( con != null ) {
  	try {
  	  con.close();
  	}
  	catch ( SQLException e )
  	{
  	  // ignore this
  	}
      }
    }

    return result;
  }

  /**
   * Updates a document property
   */
  public void updateDocumentProperty(String documentUID, String name, Object value, int type)
  throws CannotUpdateDocumentPropertiesException
  {
    Connection con = null;

    try {
      con = connectionPool.getConnection();

      // Tries the UPDATE first. Zero changed rows means the property does not yet exist for this
      // document, so it is inserted on the same connection.
      int rowCount = updateDocumentProperty(con, documentUID, name, value, type);

      if (rowCount == 0) {
	rowCount = insertDocumentProperty(con, documentUID, name, value, type);
      }
    }
    catch (TimeoutException ex) {
      throw new CannotUpdateDocumentPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotUpdateDocumentPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }    

  /**
   * Updates a document property
   */
  private int updateDocumentProperty(Connection con, String documentUID, String name, Object value, int type)
  throws SQLException, 
         CannotUpdateDocumentPropertiesException
  {
    int result = 0;
    PreparedStatement stmt = null;

    try {
      // Prepare statement according to type
      switch (type) {
      // Each type writes property_type and its own value column. The loader picks the column by
      // type, so values left in other columns are not read.
      case SQLMetaStore.PROPERTIES_TYPE_VAL:
	stmt = con.prepareStatement("UPDATE DocumentProperties SET property_type=?, val=? WHERE document_uid=? AND name=?");
	stmt.setInt(1, type);
	// value must be a String for the plain and long types, an Integer for int and a Date for date;
	// anything else makes the cast throw ClassCastException.
	stmt.setString(2, (String)value);
	stmt.setString(3, documentUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	stmt = con.prepareStatement("UPDATE DocumentProperties SET property_type=?, intval=? WHERE document_uid=? AND name=?");
	stmt.setInt(1, type);
	stmt.setInt(2, ((Integer)value).intValue());
	stmt.setString(3, documentUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	stmt = con.prepareStatement("UPDATE DocumentProperties SET property_type=?, dateval=? WHERE document_uid=? AND name=?");
	stmt.setInt(1, type);
	stmt.setTimestamp(2, new Timestamp(((Date)value).getTime()));
	stmt.setString(3, documentUID);
	stmt.setString(4, name);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	stmt = con.prepareStatement("UPDATE DocumentProperties SET property_type=?, longval=? WHERE document_uid=? AND name=?");
	stmt.setInt(1, type);

	byte[] bytes = null;
	try {
	  // Long text is stored as UTF-8 bytes, with their byte count as the stream length.
	  bytes = ((String)value).getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}
	
	stmt.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
	stmt.setString(3, documentUID);
	stmt.setString(4, name);
	break;
      default:
	// An unknown type code throws before anything is executed.
	throw new CannotUpdateDocumentPropertiesException("Unknown type " + type + " for " + name + " on " + documentUID);
      }

      result = stmt.executeUpdate();
    }
    finally {
      // The connection stays open for the caller, which may still run the insert on it.
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Inserts a document property
   */
  private int insertDocumentProperty(Connection con, String documentUID, String name, Object value, int type)
    throws SQLException, 
           CannotUpdateDocumentPropertiesException
  {
    int result = 0;
    PreparedStatement stmt = null;

    try {
      // Prepare statement according to type
      switch (type) {
      // The INSERT names only the value column for this type, matching what the update helper
      // writes.
      case SQLMetaStore.PROPERTIES_TYPE_VAL:
	stmt = con.prepareStatement("INSERT INTO DocumentProperties(document_uid, name, property_type, val) VALUES (?, ?, ?, ?)");
	stmt.setString(1, documentUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setString(4, (String)value);
	break;
      case SQLMetaStore.PROPERTIES_TYPE_INT_VAL:
	stmt = con.prepareStatement("INSERT INTO DocumentProperties(document_uid, name, property_type, intval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, documentUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setInt(4, ((Integer)value).intValue());
	break;
      case SQLMetaStore.PROPERTIES_TYPE_DATE_VAL:
	stmt = con.prepareStatement("INSERT INTO DocumentProperties(document_uid, name, property_type, dateval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, documentUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);
	stmt.setTimestamp(4, new Timestamp(((Date)value).getTime()));
	break;
      case SQLMetaStore.PROPERTIES_TYPE_LONG_VAL:
	stmt = con.prepareStatement("INSERT INTO DocumentProperties(document_uid, name, property_type, longval) VALUES (?, ?, ?, ?)");
	stmt.setString(1, documentUID);
	stmt.setString(2, name);
	stmt.setInt(3, type);

	byte[] bytes = null;
	try {
	  bytes = ((String)value).getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	stmt.setBinaryStream(4, new ByteArrayInputStream(bytes), bytes.length);
	break;
      default:
	throw new CannotUpdateDocumentPropertiesException("Unknown type " + type + " for " + name + " on " + documentUID);
      }

      result = stmt.executeUpdate();
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Deletes a document property
   */
  public void deleteDocumentProperty(String documentUID, String name)
  throws CannotDeleteDocumentPropertiesException
  {
    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = connectionPool.getConnection();
      // An absent property deletes nothing and raises no error.
      stmt = con.prepareStatement("DELETE FROM DocumentProperties WHERE document_uid=? AND name=?");
      stmt.setString(1, documentUID);
      stmt.setString(2, name);

      stmt.executeUpdate();
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteDocumentPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteDocumentPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Deletes all document properties
   */
  public void clearDocumentProperties(String documentUID)
  throws CannotDeleteDocumentPropertiesException
  {
    Connection con = null;

    try {
      con = connectionPool.getConnection();
      // deleteForAllUIDs binds the document UID to its single placeholder here, removing every
      // property of the document in one statement.
      deleteForAllUIDs(documentUID, con, "DELETE FROM DocumentProperties WHERE document_uid=?");
    }
    catch (TimeoutException ex) {
      throw new CannotDeleteDocumentPropertiesException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotDeleteDocumentPropertiesException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Gets the modification date for the given document
   */
  public Date getModifiedDateForDocument(String documentUID)
  throws CannotLoadDocumentModifiedTimeException
  {
    Date result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      // Reads only the modified column, without building a document object.
      stmt = con.prepareStatement("SELECT modified FROM Documents WHERE uniqueid=?");
      stmt.setString(1, documentUID);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	// A missing document is reported as CannotLoadDocumentModifiedTimeException rather than
	// DocumentNotFoundException.
	throw new CannotLoadDocumentModifiedTimeException("No such document \"" + documentUID + "\"");
      }
   
      result = new Date(rs.getTimestamp(1).getTime());
    }
    catch (TimeoutException ex) {
      throw new CannotLoadDocumentModifiedTimeException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotLoadDocumentModifiedTimeException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try { con.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Deletes document properties for all UIDs in a hierarchy
   */
  private int deleteDocumentPropertiesForAllUIDs(String sessionID, Connection con)
  throws SQLException
  {
    // Runs on the caller's connection and inside its transaction; the returned count is the number
    // of property rows removed for the UIDs listed under this session.
    final int result;

    // Delete document properties
    result = deleteForAllUIDs(sessionID, con, "DELETE FROM DocumentProperties WHERE document_uid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");
    
    return result;
  }

  /**
   * Deletes document contents for all UIDs in a hierarchy
   */
  private int deleteDocumentContentsForAllUIDs(String sessionID, Connection con)
  throws SQLException
  {
    // Removes the DocumentContents rows of every document UID the session lists, on the caller's
    // connection.
    final int result;

    // Delete document contents
    result = deleteForAllUIDs(sessionID, con, "DELETE FROM DocumentContents WHERE document_uid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");

    return result;
  }

  /**
   * Deletes documents for all UIDs in a hierarchy
   */
  private int deleteDocumentsForAllUIDs(String sessionID, Connection con)
  throws SQLException
  {
    // Removes the Documents rows themselves; both callers run it after the properties and contents
    // deletes.
    final int result;

    // Delete documents
    result = deleteForAllUIDs(sessionID, con, "DELETE FROM Documents WHERE uniqueid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");

    return result;
  }

  /**
   * Deletes folder properties for all UIDs in a hierarchy
   */
  private int deleteFolderPropertiesForAllUIDs(String sessionID, Connection con)
  throws SQLException
  {
    // Removes the properties of every folder UID the session lists; only the private deleteFolder
    // calls it.
    final int result;

    // Delete folder properties
    result = deleteForAllUIDs(sessionID, con, "DELETE FROM FolderProperties WHERE folder_uid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");

    return result;
  }

  /**
   * Deletes folders for all UIDs in a hierarchy
   */
  private int deleteFoldersForAllUIDs(String sessionID, Connection con)
  throws SQLException
  {
    // Removes the Folders rows of the reserved subtree, the last step of deleteFolder.
    final int result;

    // Delete folders
    result = deleteForAllUIDs(sessionID, con, "DELETE FROM Folders WHERE uniqueid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?)");

    return result;
  }

  /**
   * Generic deleter for all UIDs in a hierarchy
   */
  private int deleteForAllUIDs(String sessionID, Connection con, String sql)
  throws SQLException
  {
    // The row count from executeUpdate, passed back to the wrappers.
    int result = 0;
    PreparedStatement stmt = null;

    try {
      // The SQL must contain exactly one placeholder, which receives the first argument: a session
      // ID for the subquery forms, a plain UID for the clear methods. Only the statement is closed
      // here. The connection and its transaction stay with the caller, and a SQLException
      // propagates so the caller can roll back.
      stmt = con.prepareStatement(sql);
      stmt.setString(1, sessionID);
      result = stmt.executeUpdate();
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Reserves a hierarchy (for use with folder deleting, moving, and renaming)
   */
  private String reserveFolderHierarchy(String folderUID)
  throws CannotReserveHierarchyException
  {
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    PreparedStatement stmt = null;
    ResultSet rs = null;
    // A fresh ChangeSet supplies the session ID and the expiration written with every record; its
    // session ID is what this method returns.
    ChangeSet changeSet = new ChangeSet();

    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // With auto-commit off, the lookups and both batches of inserts commit together, and any
      // failure rolls back so no partial reservation remains in ChangeSet.
      con.setAutoCommit(false);

      // Find this folder
      stmt = con.prepareStatement("SELECT path_prefix, path_size, path FROM Folders WHERE uniqueid=?");
      // First reads the folder's own stored prefix and full path: the prefix seeds the subtree
      // query, and the path feeds the exact descendant test.
      stmt.setString(1, folderUID);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	// An unknown UID aborts the reservation with nothing written.
	throw new CannotReserveHierarchyException("No folder with UID " + folderUID);
      }
      
      String pathPrefix = rs.getString(1);
      int pathSize = rs.getInt(2);
      InputStream in = rs.getBinaryStream(3);
      byte[] buf = new byte[pathSize];
      in.read(buf, 0, pathSize);
      in.close();
      String path = new String(buf, "UTF8");

      // Close these
      rs.close(); rs = null;
      // Closed and nulled before reuse, so the finally block closes only the statement and result
      // set that are current.
      stmt.close(); stmt = null;

      // Find all folders contained in this one
      stmt = con.prepareStatement("SELECT uniqueid, path_size, path FROM Folders WHERE path_prefix LIKE ?");
      // The folder's stored prefix plus % returns the folder itself and every row whose prefix
      // starts the same way. Paths longer than 255 characters share truncated prefixes, so
      // isPathOrDescendant below makes the final choice.
      stmt.setString(1, pathPrefix+"%");
      rs = stmt.executeQuery();
      
      while (rs.next()) {
	String uid = rs.getString(1);
	int oldPathSize = rs.getInt(2);
	in = rs.getBinaryStream(3);
	buf = new byte[oldPathSize];
	in.read(buf, 0, oldPathSize);
	in.close();
	String oldPath = new String(buf, "UTF8");

	// Check oldPath
	if (isPathOrDescendant(path, oldPath)) {
	  // Keeps the folder itself together with everything deeper. Rows that the prefix LIKE
	  // returned only because their leading characters agree, such as siblings with a longer
	  // name, are dropped here.
	  changeSet.add(new ChangeRecord(uid, oldPath, null, null, null));
	}
      }

      // Close these
      rs.close(); rs = null;
      stmt.close(); stmt = null;

      // Folder records are inserted before the document query because that query selects folders
      // through this session's ChangeSet rows, which it can see on the same connection before
      // commit.
      createChangeSet(con, changeSet);
      // Emptied so that the second createChangeSet inserts only the document records. The document
      // query and the return value both read getSessionID from this same object.
      changeSet.clear();
      
      // Find all documents in the reserved folders
      stmt = con.prepareStatement("SELECT d.uniqueid, name, path_size, path FROM Folders f, Documents d WHERE f.uniqueid IN (SELECT object_uid FROM ChangeSet WHERE session_id=?) AND d.folder_uid=f.uniqueid");
      // Lists the documents in any reserved folder with their current name and their folder's
      // path.
      stmt.setString(1, changeSet.getSessionID());
      rs = stmt.executeQuery();
      
      while (rs.next()) {
	String uid = rs.getString(1);
	String oldName = rs.getString(2);
	int oldPathSize = rs.getInt(3);
	in = rs.getBinaryStream(4);
	buf = new byte[oldPathSize];
	in.read(buf, 0, oldPathSize);
	in.close();
	String oldPath = new String(buf, "UTF8");

	// Check oldPath
	if (oldPath.startsWith(path)) {
	  // Only documents whose folder path starts with the reserved folder's path are recorded, with
	  // that path and the current name as old values.
	  changeSet.add(new ChangeRecord(uid, oldPath, oldName, null, null));
	}
      }

      // The second batch: document records under the same session.
      createChangeSet(con, changeSet);

      commit = true;
    }
    catch (IOException ex) {
      throw new CannotReserveHierarchyException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotReserveHierarchyException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotReserveHierarchyException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }

    // Reached only when no exception escaped the try block; the session ID then names the folder
    // and document rows just written.
    return changeSet.getSessionID();
  }

  /**
   * Reserves a hierarchy (for use with document deleting, moving, and renaming)
   */
  private String reserveDocumentHierarchy(String documentUID)
  throws CannotReserveHierarchyException
  {
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    PreparedStatement stmt = null;
    ResultSet rs = null;
    ChangeSet changeSet = new ChangeSet();

    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // One transaction wraps the lookup and the single insert.
      con.setAutoCommit(false);

      // Find this document
      stmt = con.prepareStatement("SELECT name, path_size, path FROM Folders f, Documents d WHERE d.uniqueid=? AND f.uniqueid=d.folder_uid");
      // The join with Folders gives the document's current name together with its folder's path,
      // which serves as the document's path.
      stmt.setString(1, documentUID);
      rs = stmt.executeQuery();

      if ( ! rs.next()) {
	// A document with no matching folder row is not found either, because the inner join requires
	// both rows.
	throw new CannotReserveHierarchyException("No document with UID " + documentUID);
      }
      
      String oldName = rs.getString(1);
      int pathSize = rs.getInt(2);
      InputStream in = rs.getBinaryStream(3);
      byte[] buf = new byte[pathSize];
      in.read(buf, 0, pathSize);
      in.close();
      String oldPath = new String(buf, "UTF8");

      // One ChangeRecord only: a document operation reserves just the document, not its folder.
      changeSet.add(new ChangeRecord(documentUID, oldPath, oldName, null, null));

      createChangeSet(con, changeSet);

      commit = true;
    }
    catch (IOException ex) {
      throw new CannotReserveHierarchyException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotReserveHierarchyException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotReserveHierarchyException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }

    return changeSet.getSessionID();
  }

  /**
   * Releases a hierarchy
   */
  private Collection releaseHierarchy(String sessionID)
  throws CannotReleaseHierarchyException
  {
    // Collects document records first, then folder records; each holds old values from ChangeSet
    // and new values from the live rows.
    Collection result = new ArrayList();
    Connection con = null;
    boolean oldAutoCommit = true;
    boolean commit = false;

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      con = connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      // The reads and the final delete of the session rows share one transaction.
      con.setAutoCommit(false);

      // First for documents
      stmt = con.prepareStatement("SELECT object_uid, old_path_size, old_path, old_name, path_size, path, name FROM ChangeSet, Folders f, Documents d WHERE session_id=? AND object_uid=d.uniqueid AND f.uniqueid=d.folder_uid");
      // Joins each reserved UID to a live document and its current folder. old_path and old_name
      // come from the reservation; path and name come from the rows as they are now.
      stmt.setString(1, sessionID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String documentUID = rs.getString(1);

	int oldPathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[oldPathSize];
	in.read(buf, 0, oldPathSize);
	in.close();
	String oldPath = new String(buf, "UTF8");

	String oldName = rs.getString(4);

	int newPathSize = rs.getInt(5);
	in = rs.getBinaryStream(6);
	buf = new byte[newPathSize];
	in.read(buf, 0, newPathSize);
	in.close();
	String newPath = new String(buf, "UTF8");

	String newName = rs.getString(7);

	// For a move, newPath is the target folder's path; for a rename, newName is the new name.
	result.add(new ChangeRecord(documentUID, oldPath, oldName, newPath, newName));
      }

      // Close these
      rs.close(); rs = null;
      stmt.close(); stmt = null;

      // Then for folders
      stmt = con.prepareStatement("SELECT object_uid, old_path_size, old_path, path_size, path FROM ChangeSet, Folders WHERE session_id=? AND object_uid=uniqueid");
      // Folder UIDs are matched against live Folders rows, giving the old path stored at
      // reservation and the current path; names stay null for folders.
      stmt.setString(1, sessionID);
      rs = stmt.executeQuery();

      while (rs.next()) {
	String folderUID = rs.getString(1);

	int oldPathSize = rs.getInt(2);
	InputStream in = rs.getBinaryStream(3);
	byte[] buf = new byte[oldPathSize];
	in.read(buf, 0, oldPathSize);
	in.close();
	String oldPath = new String(buf, "UTF8");

	int newPathSize = rs.getInt(4);
	in = rs.getBinaryStream(5);
	buf = new byte[newPathSize];
	in.read(buf, 0, newPathSize);
	in.close();
	String newPath = new String(buf, "UTF8");

	result.add(new ChangeRecord(folderUID, oldPath, null, newPath, null));
      }

      // Nothing found for existing documents or folders?
      if (result.isEmpty()) {
	// Close these
	rs.close(); rs = null;
	// Reached only when no reserved UID matched a live document or folder, as after a delete. The
	// reserved records are then returned as they were, with null new path and name.
	stmt.close(); stmt = null;

	// Then report the reserved records as they were
	stmt = con.prepareStatement("SELECT object_uid, old_path_size, old_path, old_name FROM ChangeSet WHERE session_id=?");
	stmt.setString(1, sessionID);
	rs = stmt.executeQuery();

	while (rs.next()) {
	  String documentUID = rs.getString(1);

	  int oldPathSize = rs.getInt(2);
	  InputStream in = rs.getBinaryStream(3);
	  byte[] buf = new byte[oldPathSize];
	  in.read(buf, 0, oldPathSize);
	  in.close();
	  String oldPath = new String(buf, "UTF8");

	  String oldName = rs.getString(4);

	  result.add(new ChangeRecord(documentUID, oldPath, oldName, null, null));
	}
      }

      // Close these
      rs.close(); rs = null;
      // Closes whichever result set is still open, the folder query's or the fallback's, before
      // the final delete.
      stmt.close(); stmt = null;

      // Finally, clear change sets for this session out
      stmt = con.prepareStatement("DELETE FROM ChangeSet WHERE session_id=?");
      stmt.setString(1, sessionID);
      // Removes every ChangeSet row of this session. Zero removed rows, for example when they were
      // already cleaned as expired, is only logged at debug level.
      int rowCount = stmt.executeUpdate();

      if (rowCount == 0) {
	LOG.debug("Couldn't clear session " + sessionID);
      }

      commit = true;
    }
    catch (IOException ex) {
      throw new CannotReleaseHierarchyException("Cannot get path information from DB: " + ex.getMessage(), ex);
    }
    catch (TimeoutException ex) {
      throw new CannotReleaseHierarchyException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      throw new CannotReleaseHierarchyException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
	try { rs.close(); } catch (SQLException ex) {}
      }
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
      if (con != null) {
	try {
	  if (commit) {
	    con.commit();
	  }
	  else {
	    con.rollback();
	  }

	  con.setAutoCommit(oldAutoCommit);
	  con.close();
	}
	catch (SQLException ex) {}
      }
    }

    return result;
  }

  /**
   * Creates a change set
   */
  private void createChangeSet(Connection con, ChangeSet changeSet)
  throws SQLException,
         CannotReserveHierarchyException
  {
    PreparedStatement stmt = null;

    try {
      // One INSERT per record, each prepared, executed and closed in turn; all rows share the
      // ChangeSet's session ID and expiration.
      for (Iterator i = changeSet.iterator(); i.hasNext(); ) {
	ChangeRecord changeRecord = (ChangeRecord)i.next();
	
	byte[] buf = null;
	try {
	  // Old paths are stored the same way as Folders.path: UTF-8 bytes in old_path, with their
	  // byte count in old_path_size, which releaseHierarchy uses to size its buffer.
	  buf = changeRecord.getOldPath().getBytes("UTF8");
	}
	catch (UnsupportedEncodingException ex) {
	  LOG.error("Unable to get bytes for long text property", ex);
	}

	stmt = con.prepareStatement("INSERT INTO ChangeSet(object_uid, session_id, expires, old_name, old_path_size, old_path) VALUES (?, ?, ?, ?, ?, ?)");
	stmt.setString(1, changeRecord.getObjectUID());
	stmt.setString(2, changeSet.getSessionID());
	stmt.setTimestamp(3, new Timestamp(changeSet.getSessionExpiration().getTime()));
	// old_name is null for folder records and holds the document name for document records.
	stmt.setString(4, changeRecord.getOldName());
	stmt.setInt(5, buf.length);
	stmt.setBinaryStream(6, new ByteArrayInputStream(buf), buf.length);
	int rowCount = stmt.executeUpdate();

	// A row count other than one aborts the reservation, and the caller's rollback then removes
	// any records already inserted.
	if (rowCount != 1) {
	  throw new CannotReserveHierarchyException("Database operation resulted in " + rowCount + " row(s).");
	}
	// Closed and nulled on each round, so the finally block closes only a statement left open by
	// an exception.
	stmt.close(); stmt = null;
      }
    }
    finally {
      if (stmt != null) {
	try { stmt.close(); } catch (SQLException ex) {}
      }
    }
  }

  /**
   * Computes the MD5-based digest for the given path
   */
  private String computeDigest(String path)
  {
    // Equal strings give equal digests, so a digest lookup finds a folder only through the exact
    // path text it was stored with; "/a" and "/a/" hash differently, for example.
    return DigestUtils.getMD5(path);
  }

  /**
   * Tells whether candidate is the given path itself or a path below it
   */
  private boolean isPathOrDescendant(String path, String candidate)
  {
    // Accepts candidate when it starts with path and one of three holds: it is the same length,
    // path ends with a slash, or the next character is a slash. With path "/docs", "/docs" and
    // "/docs/x" pass while "/docs2/x" fails on its '2'. With path "/docs/", any candidate starting
    // with "/docs/" passes.
    return candidate.startsWith(path)
      && (candidate.length() == path.length() || path.endsWith("/") || candidate.charAt(path.length()) == '/');
  }

  /**
   * Computes the prefix (at most 255 characters) for the given path
   */
  private String computePrefix(String path)
  {
    // Keeps the first 255 characters: a 10-character path is returned whole and a 300-character
    // one is cut to 255. Two long paths that share their first 255 characters get the same prefix,
    // which is why callers re-check the full path.
    return path.substring(0, Math.min(path.length(), 255));
  }
}
