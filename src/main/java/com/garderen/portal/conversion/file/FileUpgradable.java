/*
 * Contract for upgraders: rewrite the given file for the target Version, reporting failure as
 * FileUpgradeException.
 */
package com.garderen.portal.conversion.file;

import com.garderen.portal.conversion.Version;

import java.io.File;

public abstract interface FileUpgradable
{
  public abstract void upgrade(File file, Version version)
    throws FileUpgradeException;
}
