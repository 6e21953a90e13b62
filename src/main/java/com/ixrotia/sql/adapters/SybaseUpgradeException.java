/*
 * Upgrade failure raised while generating Sybase copy scripts.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.UpgradeException;

public class SybaseUpgradeException
  extends UpgradeException
{
  public SybaseUpgradeException(String message)
  {
    super(message);
  }
}
