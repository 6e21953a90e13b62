package com.ixrotia.sql.adapters;

import com.ixrotia.sql.UpgradeException;

/**
 * Thrown when a column type conversion for copying rows is refused.
 */
public class DB2UpgradeException extends UpgradeException {
  /**
   * Creates a new DB2UpgradeException with the given error message.
     * @param message message
   */
  public DB2UpgradeException( String message ) {
    super( message );
  }
}
