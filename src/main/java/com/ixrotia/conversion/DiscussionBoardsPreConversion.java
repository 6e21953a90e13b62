/*
 * Collapses per-user snapshot rows in the discussion board tables on one subsystem's database.
 * When dbrdUserSnapshot still has a UserSnapshotUID column, it drops references to that table,
 * rewrites UserSnapshotUID in dbrdTopic and dbrdMessage to the matching UserID, then keeps only
 * the highest snapshot per user. Settings come from name/value pairs on the command line or
 * through setParameter. SQL failures are logged and reported as a false return.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

public class DiscussionBoardsPreConversion implements Upgradable
{
  private static final LogWrapper LOG = new LogWrapper(DiscussionBoardsPreConversion.class, "com.ixrotia.conversion");
  /**
   * setParameter and printUsage compare against the same literal names rather than these
   * constants.
   */
  public static final String VERSION = "version";
  public static final String SUBSYSTEM = "subsystem";
  private String subSystemName;
  private String versionEFS;

  public DiscussionBoardsPreConversion()
  {
    initializeDefaults();
  }

  /**
   * Reads args as name/value pairs, so {"subsystem", "forums", "version", "5.0"} sets both fields;
   * an odd count would index past the end, which main rules out first.
   */
  public DiscussionBoardsPreConversion(String[] args)
  {
    this();
    int len = args.length;
    for (int i = 0; i < len; i += 2)
      setParameter(args[i], args[(i + 1)]);
  }

  public static void main(String[] args)
  {
    int errorCode = 0;
    try {
      int max = args.length;
      if (max == 0)
      {
        DiscussionBoardsPreConversion preConversion = new DiscussionBoardsPreConversion();
        if (!preConversion.upgrade()) errorCode = -1;
      }
      else
      {
        // Integer division detects an odd count: for 3 arguments, 3 / 2 * 2 is 2, not 3, so usage
        // is printed and the exit code stays 0.
        if ((args[0].equals("-?")) || (max / 2 * 2 != max))
        {
          printUsage();
        }
        else
        {
          DiscussionBoardsPreConversion preConversion = new DiscussionBoardsPreConversion(args);
          if (!preConversion.upgrade()) errorCode = -1;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      errorCode = -1;
    }
    // A false return from upgrade or an escaping exception gives -1; otherwise the exit code is 0.
    System.exit(errorCode);
  }

  private void initializeDefaults() {
    this.versionEFS = "4.1";
    this.subSystemName = "default";
  }

  public boolean upgrade() throws UpgradeException
  {
    // Passes the stored version as fromVersion; the two-argument form does not read either
    // argument.
    return upgrade("", this.versionEFS);
  }

  public void setParameter(String name, String value) {
    // Null names or values and unknown names leave the defaults unchanged.
    if ((name == null) || (value == null)) return;
    if (name.equals("version"))
      this.versionEFS = value;
    else if (name.equals("subsystem"))
      this.subSystemName = value;
  }

  public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException
  {
    Connection conn;
    try
    {
      conn = UpgradeUtils.getSpecificConnection(this.subSystemName);
    }
    catch (SQLException e) {
      LOG.error("Failure getting Connection during upgrade of DiscussionBoards", e);
      // No connection was obtained here, so there is nothing to close.
      return false;
    }
    try
    {
      SQLConnection sqlc = SQLConnectionManager.getSQLConnection(conn);

      if (sqlc.columnExists("dbrdUserSnapshot", "UserSnapshotUID"))
      {
        try
        {
          // Runs before the updates so that references to dbrdUserSnapshot are dropped before its
          // rows are rewritten or deleted.
          sqlc.dropTableReferences(Collections.singletonList("dbrdUserSnapshot"));
          Statement st = conn.createStatement();
          try
          {
            // Both remaps must run while every snapshot row still exists: with snapshots 10 and 12
            // for user 5, a topic on snapshot 10 gets 5 before row 10 is deleted below.
            st.executeUpdate("UPDATE dbrdTopic SET UserSnapshotUID = (SELECT UserID FROM dbrdUserSnapshot WHERE dbrdUserSnapshot.UserSnapshotUID = dbrdTopic.UserSnapshotUID)");
            st.executeUpdate("UPDATE dbrdMessage SET UserSnapshotUID = (SELECT UserID FROM dbrdUserSnapshot WHERE dbrdUserSnapshot.UserSnapshotUID = dbrdMessage.UserSnapshotUID)");
            // Keeps one row per UserID, the one with the largest UserSnapshotUID, such as 12 in
            // the example above.
            st.executeUpdate("DELETE FROM dbrdUserSnapshot WHERE UserSnapshotUID NOT IN (SELECT MAX(UserSnapshotUID) FROM dbrdUserSnapshot GROUP BY UserID)");
          } finally {
            try {
              st.close();
            }
            catch (SQLException e) {
            }
          }
        } catch (SQLException e) {
          LOG.error("Failure during data upgrade of DiscussionBoards", e);
          return false;
        }

      }
      else
      {
        LOG.info("Column UserSnapshotUID does not exist in table dbrdUserSnapshot, so no upgrade necessary");
      }

    }
    catch (SQLException e)
    {
      LOG.error("Failure getting SQLConnection or varifying column during upgrade of DiscussionBoards", e);
      return false;
    } finally {
      try {
        // Runs on every path, including the early false returns, so the connection is closed
        // exactly once.
        conn.close();
      }
      catch (SQLException e)
      {
      }
    }

    return true;
  }

  private static void printUsage()
  {
    System.out.println("usage: DiscussionBoardsPreConversion [[name value] ...]");
    System.out.println("where name is one of the following");
    System.out.println("\t" + "version" + " (see " + Upgradable.class.getName() + " JavaDoc)");
    System.out.println("\t" + "subsystem" + " (what database to use)");
  }
}
