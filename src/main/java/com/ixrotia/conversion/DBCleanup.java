/*
 * Deletes orphaned and obsolete rows from module and document tables as an upgrade step. upgrade
 * opens the "default" connection and creates one statement. It runs each SQL string in sqlStrs in
 * array order and logs the row count of each. A failing statement is logged and makes the result
 * false, but the statements after it still run, so the cleanup can finish only partly done. main
 * starts system initialization before building the object, then runs upgrade and turns its result
 * into the process exit code.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DBCleanup implements Upgradable
{
  private static final LogWrapper LOG;
  
  /**
   * Removes a page's module entries when PMSModuleEntries has no unlocked row for that page, with
   * locked 'N' or 'n' counting as unlocked. For example, a page whose only PMSModuleEntries row
   * has locked 'Y' counts as having none, so all its entries are deleted.
   */
  private static final String UMSModuleEntriesSql = "DELETE FROM UMSModuleEntries WHERE pageID IN ( SELECT a.pageID FROM UMSModuleEntries a WHERE NOT EXISTS (SELECT b.pageID FROM PMSModuleEntries b WHERE a.pageID = b.pageID AND b.locked IN ('N','n')))";
  
  private static final String UserModuleSetsSql = "DELETE FROM UserModuleSets WHERE pageID IN (SELECT a.pageID FROM UserModuleSets a WHERE NOT EXISTS (SELECT b.pageID from PMSModuleEntries b WHERE a.pageID = b.pageID AND b.locked IN ('N','n')))";
  
  /**
   * Drops documents by name alone, whatever folder they are in.
   */
  private static final String DocumentsSql1 = "DELETE FROM Documents WHERE name IN ('user_locale', 'My Pages User Data Document')";
  
  private static final String FolderPropertiesSql = "DELETE FROM FolderProperties WHERE folder_uid IN (SELECT a.folder_uid FROM FolderProperties a WHERE NOT EXISTS (SELECT b.uniqueid FROM Folders b WHERE a.folder_uid = b.uniqueid))";
  
  private static final String DocumentsSql2 = "DELETE FROM Documents WHERE folder_uid IN (SELECT a.folder_uid FROM Documents a WHERE NOT EXISTS (SELECT b.uniqueid FROM Folders b WHERE a.folder_uid = b.uniqueid))";
  
  private static final String DocumentContentsSql = "DELETE FROM DocumentContents WHERE document_uid IN (SELECT a.document_uid FROM DocumentContents a WHERE NOT EXISTS (SELECT b.uniqueid FROM Documents b WHERE a.document_uid = b.uniqueid))";
  
  private static final String DocumentPropertiesSql = "DELETE FROM DocumentProperties WHERE document_uid IN (SELECT a.document_uid FROM DocumentProperties a WHERE NOT EXISTS (SELECT b.uniqueid FROM Documents b WHERE a.document_uid = b.uniqueid))";
  
  /**
   * The order of these statements matters. Documents whose folder no longer exists are deleted
   * before the contents and properties checks run, so the last two statements also sweep up rows
   * orphaned by the earlier document deletes in this same run.
   */
  private static final String[] sqlStrs = { "DELETE FROM UMSModuleEntries WHERE pageID IN ( SELECT a.pageID FROM UMSModuleEntries a WHERE NOT EXISTS (SELECT b.pageID FROM PMSModuleEntries b WHERE a.pageID = b.pageID AND b.locked IN ('N','n')))", "DELETE FROM UserModuleSets WHERE pageID IN (SELECT a.pageID FROM UserModuleSets a WHERE NOT EXISTS (SELECT b.pageID from PMSModuleEntries b WHERE a.pageID = b.pageID AND b.locked IN ('N','n')))", "DELETE FROM Documents WHERE name IN ('user_locale', 'My Pages User Data Document')", "DELETE FROM FolderProperties WHERE folder_uid IN (SELECT a.folder_uid FROM FolderProperties a WHERE NOT EXISTS (SELECT b.uniqueid FROM Folders b WHERE a.folder_uid = b.uniqueid))", "DELETE FROM Documents WHERE folder_uid IN (SELECT a.folder_uid FROM Documents a WHERE NOT EXISTS (SELECT b.uniqueid FROM Folders b WHERE a.folder_uid = b.uniqueid))", "DELETE FROM DocumentContents WHERE document_uid IN (SELECT a.document_uid FROM DocumentContents a WHERE NOT EXISTS (SELECT b.uniqueid FROM Documents b WHERE a.document_uid = b.uniqueid))", "DELETE FROM DocumentProperties WHERE document_uid IN (SELECT a.document_uid FROM DocumentProperties a WHERE NOT EXISTS (SELECT b.uniqueid FROM Documents b WHERE a.document_uid = b.uniqueid))" };
  
  public boolean upgrade(String toVersion, String fromVersion)
  {
    Connection con = null;
    Statement statement = null;
    boolean rc = true;
    LOG.info("DBCleanup starting....");
    try
    {
      // Without a connection no statement runs, and upgrade returns false at once.
      con = UpgradeUtils.getSpecificConnection("default");
    }
    catch (SQLException ex1)
    {
      LOG.error("DBCleanup Aborted. Failed to obtain a database connection: ", ex1);
      return false;
    }
    try
    {
      statement = con.createStatement();
      int delcnt = 0;
      int e = sqlStrs!=null?sqlStrs.length:0;
      // Each statement has its own try block, so one failure only sets rc to false and the loop
      // goes on with the next string.
      for (int ssi = 0; ssi < e; ssi++)
        try
        {
          LOG.info("Executing sql: " + sqlStrs[ssi]);
          delcnt = statement.executeUpdate(sqlStrs[ssi]);
          LOG.info("Deleted " + delcnt + " rows.");
        }
        catch (SQLException ex11)
        {
          LOG.error("Failed to execute sql: ", ex11);
          rc = false;
        }
    }
    catch (SQLException ex2)
    {
      LOG.error("DBCleanup Aborted. Failed to create a statement: ", ex2);
      rc = false;
    }
    // The final status is logged before closing. A failure to close the statement or the
    // connection below is only logged and never changes rc.
    LOG.info("DBCleanup finished " + (rc ? "SUCCESSFULLY." : "with ERROR."));
    if (statement != null) {
      try
      {
        statement.close();
      }
      catch (SQLException ex3)
      {
        LOG.error("Error closing statement: ", ex3);
      }
    }
    if (con != null) {
      try
      {
        con.close();
      }
      catch (SQLException ex4)
      {
        LOG.error("Error closing database connection: ", ex4);
      }
    }
    return rc;
  }
  
  /**
   * Parameters are ignored; this step takes no configuration.
   */
  public void setParameter(String parameter, String value) {}
  
  public static void main(String[] args)
  {
    SystemManager.startSystemInitialization();
    try
    {
      // If waiting fails, the error is printed and the cleanup still goes ahead.
      SystemManager.getSystemManager().waitForInitialization();
    }
    catch (Exception ex)
    {
      System.out.println("Exception occurred during system initialization: " + ex);
    }
    DBCleanup dbc = new DBCleanup();
    // Exits with status 0 when upgrade succeeded and 1 otherwise.
    System.exit(dbc.upgrade("7.0", "7.3") ? 0 : 1);
  }
  
	public DBCleanup() {}

	static {
		// LOG is assigned in this static initializer, which runs before any method of the class
		// can log.
		LOG = new LogWrapper(DBCleanup.class,
				"com.ixrotia.conversion");
	}
}
