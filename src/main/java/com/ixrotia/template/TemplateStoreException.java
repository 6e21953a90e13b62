/*
 * Checked exception carrying an optional message and no cause.
 */
package com.ixrotia.template;

public class TemplateStoreException extends Exception
{
  public TemplateStoreException()
  {
  }

  public TemplateStoreException(String error)
  {
    super(error);
  }
}
