/*
 * Exception an Upgradable's upgrade method may throw on failure.
 */
package com.ixrotia.sql.schema.conversions;

public class UpgradeException extends Exception {
  
  public UpgradeException() {
    super();
  }

  public UpgradeException(String e) {
    super(e);
  }
}
