/*
 * Failure that upgraders declare; each constructor hands its optional message and nested cause to
 * WrapperException as given.
 */
package com.garderen.portal.conversion.file;

import com.ixrotia.common.internal.WrapperException;

public class FileUpgradeException extends WrapperException
{
  public FileUpgradeException()
  {
  }

  public FileUpgradeException(String message)
  {
    super(message);
  }

  public FileUpgradeException(Throwable nestedException)
  {
    super(nestedException);
  }

  public FileUpgradeException(String s, Throwable nestedException)
  {
    super(s, nestedException);
  }
}
