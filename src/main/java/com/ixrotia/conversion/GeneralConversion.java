/*
 * Runs three cleanup passes, on the "default", "metastore" and "sqluser" connections, each using a
 * database-specific conversion adapter chosen from the SQLConnection type and falling back to
 * GenericConversion. The passes are independent: an SQLException in one is logged, leaves its flag
 * unset, and the next pass still runs. The result is true only when all three flags are true.
 */
package com.ixrotia.conversion;

import com.ixrotia.conversion.adapters.DB2Conversion;
import com.ixrotia.conversion.adapters.GenericConversion;
import com.ixrotia.conversion.adapters.MSSQLServerConversion;
import com.ixrotia.conversion.adapters.OracleConversion;
import com.ixrotia.conversion.adapters.SybaseConversion;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.DB2Connection;
import com.ixrotia.sql.adapters.MSSQLServerConnection;
import com.ixrotia.sql.adapters.OracleConnection;
import com.ixrotia.sql.adapters.SybaseConnection;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;

public class GeneralConversion
  implements Upgradable
{
  private static final LogWrapper LOG = new LogWrapper(GeneralConversion.class, "com.ixrotia.conversion");
  /**
   * Reused by all three passes and closed in each finally but never reset to null, so if the next
   * connection cannot be obtained, finally closes the previous, already-closed connection again,
   * which JDBC treats as a no-op.
   */
  Connection conn = null;
  /**
   * Each flag is set only by its own pass and is left as it was if that pass throws.
   */
  boolean defaultCleaningSuccess = false;
  boolean metastoreCleaningSuccess = false;
  boolean userCleaningSuccess = false;

  public boolean upgrade(String toVersion, String fromVersion)
    throws UpgradeException
  {
    try
    {
      this.conn = UpgradeUtils.getSpecificConnection("default");
      // The generic adapter stays in use when no branch below matches the connection type.
      GenericConversion cc = new GenericConversion(this.conn);
      SQLConnection sqlc = SQLConnectionManager.getSQLConnection(this.conn);
      // The checks run in this order and the first match wins.
      if ((sqlc instanceof OracleConnection))
        cc = new OracleConversion(this.conn);
      else if ((sqlc instanceof MSSQLServerConnection))
        cc = new MSSQLServerConversion(this.conn);
      else if ((sqlc instanceof DB2Connection))
        cc = new DB2Conversion(this.conn);
      else if ((sqlc instanceof SybaseConnection))
        cc = new SybaseConversion(this.conn);
      // Only the default-subsystem tables are cleaned on this connection; the other passes call
      // their own cleaning methods.
      this.defaultCleaningSuccess = cc.cleanDefaultTables();
    } catch (SQLException sqle) {
      LOG.error("GeneralConversion.upgrade conversion failed.", sqle);
    } finally {
      if (this.conn != null) {
        try {
          this.conn.close();
        } catch (SQLException e) {
        }
      }
    }
    try {
      this.conn = UpgradeUtils.getSpecificConnection("metastore");
      GenericConversion cc = new GenericConversion(this.conn);
      SQLConnection sqlc = SQLConnectionManager.getSQLConnection(this.conn);
      if ((sqlc instanceof OracleConnection))
        cc = new OracleConversion(this.conn);
      else if ((sqlc instanceof MSSQLServerConnection))
        cc = new MSSQLServerConversion(this.conn);
      else if ((sqlc instanceof DB2Connection))
        cc = new DB2Conversion(this.conn);
      else if ((sqlc instanceof SybaseConnection))
        cc = new SybaseConversion(this.conn);
      this.metastoreCleaningSuccess = cc.cleanMetastoreTables();
    } catch (SQLException sqle) {
      LOG.error("GeneralConversion.upgrade conversion failed.", sqle);
    } finally {
      if (this.conn != null) {
        try {
          this.conn.close();
        } catch (SQLException e) {
        }
      }
    }
    try {
      this.conn = UpgradeUtils.getSpecificConnection("sqluser");
      GenericConversion cc = new GenericConversion(this.conn);
      SQLConnection sqlc = SQLConnectionManager.getSQLConnection(this.conn);
      if ((sqlc instanceof OracleConnection))
        cc = new OracleConversion(this.conn);
      else if ((sqlc instanceof MSSQLServerConnection))
        cc = new MSSQLServerConversion(this.conn);
      else if ((sqlc instanceof DB2Connection))
        cc = new DB2Conversion(this.conn);
      else if ((sqlc instanceof SybaseConnection))
        cc = new SybaseConversion(this.conn);
      this.userCleaningSuccess = cc.cleanUserTables();
    } catch (SQLException sqle) {
      LOG.error("GeneralConversion.upgrade conversion failed.", sqle);
    } finally {
      if (this.conn != null) {
        try {
          this.conn.close();
        } catch (SQLException e) {
        }
      }
    }
    // If only the metastore pass throws, this returns false even though the other two passes
    // succeeded.
    return (this.defaultCleaningSuccess) && (this.metastoreCleaningSuccess) && (this.userCleaningSuccess);
  }

  /**
   * No parameters are used, so every name and value is ignored.
   */
  public void setParameter(String name, String value)
  {
  }
}
