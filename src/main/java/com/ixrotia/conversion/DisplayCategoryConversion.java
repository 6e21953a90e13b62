/*
 * Delegates the upgrade to DisplayCategoryManager's 7.0 upgrade and returns true when it
 * completes, ignoring versions and parameters.
 */
package com.ixrotia.conversion;

import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.sql.schema.conversions.Upgradable;

public class DisplayCategoryConversion
  implements Upgradable
{
  public boolean upgrade(String toVersion, String fromVersion)
  {
    DisplayCategoryManager.getInstance().upgradeTo7_0();
    return true;
  }

  public void setParameter(String name, String value)
  {
  }
}
